// A stand-in for the operator's MM7 VASP library, written for this project (see stubs/mmsc for the MMSC stand-in).
package com.cmcc.mm7.vasp.conf;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * MM7 settings read from an XML file such as config/mm7Config.xml:
 * MMSC/Host, MMSC/Port, MMSC/Path (where submits are posted), VASP/Host,
 * VASP/Port (where the receiver listens) and TimeOut (ms).
 */
public class MM7Config {

    private final String mmscHost;
    private final int mmscPort;
    private final String mmscPath;
    private final String listenHost;
    private final int listenPort;
    private final int timeOut;
    private String connConfigName;

    /**
     * Reads the file; a missing file or key is an error.
     */
    public MM7Config(String fileName) {
        Element root;
        try {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(fileName))
                    .getDocumentElement();
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot read MM7 config '" + fileName + "': " + e, e);
        }
        mmscHost = get(root, fileName, "MMSC/Host");
        mmscPort = Integer.parseInt(get(root, fileName, "MMSC/Port"));
        String path = get(root, fileName, "MMSC/Path");
        mmscPath = path.startsWith("/") ? path : "/" + path;
        listenHost = get(root, fileName, "VASP/Host");
        listenPort = Integer.parseInt(get(root, fileName, "VASP/Port"));
        timeOut = Integer.parseInt(get(root, fileName, "TimeOut"));
    }

    /** The trimmed text of the element at the path below the root. */
    private static String get(Element root, String fileName, String path) {
        Element e = root;
        for (String name : path.split("/")) {
            Element found = null;
            for (Node n = e.getFirstChild(); n != null && found == null; n = n.getNextSibling()) {
                if (n instanceof Element && n.getNodeName().equals(name)) {
                    found = (Element) n;
                }
            }
            if (found == null) {
                throw new IllegalArgumentException("MM7 config '" + fileName + "' has no " + path);
            }
            e = found;
        }
        return e.getTextContent().trim();
    }

    /** Keeps the name of the connection config (the file is not read). */
    public void setConnConfigName(String connConfigName) {
        this.connConfigName = connConfigName;
    }

    public String getConnConfigName() {
        return connConfigName;
    }

    public String getMmscHost() {
        return mmscHost;
    }

    public int getMmscPort() {
        return mmscPort;
    }

    public String getMmscPath() {
        return mmscPath;
    }

    /** Where submits are posted, e.g. http://127.0.0.1:8811/mms. */
    public String getMmscURL() {
        return "http://" + mmscHost + ":" + mmscPort + mmscPath;
    }

    /** The host the VASP's receiver listens on. */
    public String getListenHost() {
        return listenHost;
    }

    /** The port the VASP's receiver listens on. */
    public int getListenPort() {
        return listenPort;
    }

    /** Where the MMSC posts deliveries and reports, e.g. http://127.0.0.1:8812/. */
    public String getVaspURL() {
        return "http://" + listenHost + ":" + listenPort + "/";
    }

    /** Connect and read time-out in ms. */
    public int getTimeOut() {
        return timeOut;
    }
}
