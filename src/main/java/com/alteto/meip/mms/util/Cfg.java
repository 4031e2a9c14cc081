/*
 * Reads an XML file once and looks up values by slash-separated element paths under the root, with
 * typed getters that fall back to a default.
 */
package com.alteto.meip.mms.util;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * XML配置文件: 以根元素之下的元素名路径(如 database/url)取值.
 */
public class Cfg {

    private Element root;

    /**
     * @param fileName 配置文件
     * @param create   保留参数
     */
    public Cfg(String fileName, boolean create) throws Exception {
        root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(fileName))
                .getDocumentElement();
    }

    /**
     * @return 路径对应元素的文本(去掉首尾空白), 元素不存在时为 def
     */
    public String get(String path, String def) {
        Element e = root;
        String[] names = path.split("/");
        // A step with no matching child element leaves e null and ends the loop, so a/b with no a
        // element gives def.
        for (int i = 0; i < names.length && e != null; i++) {
            Element found = null;
            for (Node n = e.getFirstChild(); n != null && found == null; n = n.getNextSibling()) {
                if (n instanceof Element && n.getNodeName().equals(names[i])) {
                    found = (Element) n;
                }
            }
            e = found;
        }
        return e == null ? def : e.getTextContent().trim();
    }

    public int getInt(String path, int def) {
        try {
            // A missing element gives def as text, which parses back to def; non-numeric text such
            // as 12a also gives def.
            return Integer.parseInt(get(path, String.valueOf(def)));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public long getLong(String path, long def) {
        try {
            return Long.parseLong(get(path, String.valueOf(def)));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public boolean getBoolean(String path, boolean def) {
        String value = get(path, null);
        // Only true or yes in any case, or exactly 1, counts as true; any other present value,
        // such as 0, gives false rather than def.
        return value == null ? def : value.equalsIgnoreCase("true") || value.equals("1") || value.equalsIgnoreCase("yes");
    }
}
