package com.alteto.meip.mms.test;

import com.alteto.meip.mms.Main;
import com.alteto.meip.mms.util.Cfg;
import com.cmcc.mm7.vasp.conf.MM7Config;
import mmsc.MMSCStandIn;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 测试公用: 以 MMS_conf.xml 为底生成测试配置, 清理测试数据库, 执行SQL.
 * <li>每个测试类在自己的JVM中运行(见 pom.xml), 服务的静态状态不会带到别的测试类.
 */
public class TestServer {

    /**
     * 生成测试配置并由 Main 读入: 缓冲区目录改到 target/test-buffer/[tag]/, 再按 "路径", "值" 成对覆盖
     */
    public static Cfg config(String tag, String... overrides) throws Exception {
        // The base configuration is read from the working directory on every call, so each tag
        // starts from the same unchanged file.
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("MMS_conf.xml"));
        NodeList paths = doc.getElementsByTagName("filepath");
        for (int i = 0; i < paths.getLength(); i++) {
            Node n = paths.item(i);
            // Each tag gets its own buffer directories, so buffered files left by one test class
            // are not read by another.
            n.setTextContent(n.getTextContent().replace("./buffer/", "target/test-buffer/" + tag + "/"));
        }
        // Overrides come in pairs of path and value; an odd number of arguments throws when it
        // looks for the missing value.
        for (int i = 0; i < overrides.length; i += 2) {
            Element e = doc.getDocumentElement();
            // The path is walked from the root element. Where several children share a name the
            // last one is used, and a missing element is created and appended.
            for (String name : overrides[i].split("/")) {
                Element found = null;
                for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (n instanceof Element && n.getNodeName().equals(name)) found = (Element) n;
                }
                if (found == null) {
                    found = doc.createElement(name);
                    e.appendChild(found);
                }
                e = found;
            }
            // setTextContent replaces everything below the final element with the given text.
            e.setTextContent(overrides[i + 1]);
        }
        File file = new File("target/test-conf-" + tag + ".xml");
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(file));
        // The path is stored in the meip.conf system property, and child JVMs started in
        // RestartTest are given it from there.
        System.setProperty("meip.conf", file.getPath());
        Main.readConfig();
        return Main.getCfg();
    }

    /**
     * 在本JVM中启动MMSC替身和服务(与 Main.main 相同的组装): 测试配置, 清空的数据库,
     * 企业 cw (企业代码 00001) 与功能号 10 (应用号 12)
     */
    public static MMSCStandIn startServer(String tag, long reportDelay, String... overrides) throws Exception {
        // The database is emptied after config, so connect uses the test configuration's database
        // settings.
        config(tag, overrides);
        cleanDatabase();
        sql("INSERT INTO ENTERPRISE VALUES ('cw','00001')", "INSERT INTO FUNC_APPNUMBER VALUES (10,'12')");
        MMSCStandIn mmsc = new MMSCStandIn(new MM7Config(Main.getCfg().get("comm/mm7/MM7_CONFIG_XML", "")), reportDelay);
        mmsc.start();
        new Main();
        return mmsc;
    }

    public static Connection connect() throws Exception {
        // If Main has not read a configuration yet, the settings come from the base file.
        Cfg cfg = Main.getCfg() != null ? Main.getCfg() : new Cfg("MMS_conf.xml", false);
        return DriverManager.getConnection(cfg.get("database/url", ""), cfg.get("database/user", ""),
                cfg.get("database/password", ""));
    }

    /**
     * 删除全部当期表, 清空常设表
     */
    public static void cleanDatabase() throws Exception {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            List tables = new ArrayList();
            ResultSet rs = conn.getMetaData().getTables(conn.getCatalog(), null, "%", new String[] { "TABLE" });
            while (rs.next()) tables.add(rs.getString("TABLE_NAME"));
            for (int i = 0; i < tables.size(); i++) {
                String t = (String) tables.get(i);
                // Period tables are dropped entirely, while every other table is kept and only
                // emptied.
                st.execute((t.matches("MMS[A-Z]*_\\d{6}") ? "DROP TABLE " : "DELETE FROM ") + t);
            }
        }
    }

    public static void sql(String... statements) throws Exception {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            for (String s : statements) st.execute(s);
        }
    }

    /**
     * @return 查询结果的各行, 每行的列以 "|" 连接
     */
    public static List rows(String query) throws Exception {
        List rows = new ArrayList();
        try (Connection conn = connect(); Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(query)) {
            int n = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                StringBuffer sb = new StringBuffer();
                // A SQL NULL is appended as the text "null".
                for (int i = 1; i <= n; i++) sb.append(i > 1 ? "|" : "").append(rs.getString(i));
                rows.add(sb.toString());
            }
        }
        return rows;
    }

    /**
     * 等待查询结果等于 expected, 最多 seconds 秒; 返回最后一次的结果
     */
    public static List waitRows(String query, List expected, int seconds) throws Exception {
        List rows = rows(query);
        // Queries about four times a second for up to the given number of seconds, and stops early
        // once the rows equal the expected list.
        for (int i = 0; i < seconds * 4 && !rows.equals(expected); i++) {
            Thread.sleep(250);
            rows = rows(query);
        }
        return rows;
    }
}
