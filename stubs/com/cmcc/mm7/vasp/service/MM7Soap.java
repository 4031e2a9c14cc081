// A stand-in for the operator's MM7 VASP library, written for this project (see stubs/mmsc for the MMSC stand-in).
package com.cmcc.mm7.vasp.service;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.cmcc.mm7.vasp.common.MMContent;
import com.cmcc.mm7.vasp.common.MMContentType;
import com.cmcc.mm7.vasp.message.MM7DeliverReq;
import com.cmcc.mm7.vasp.message.MM7DeliverRes;
import com.cmcc.mm7.vasp.message.MM7DeliveryReportReq;
import com.cmcc.mm7.vasp.message.MM7DeliveryReportRes;
import com.cmcc.mm7.vasp.message.MM7RSReq;
import com.cmcc.mm7.vasp.message.MM7RSRes;
import com.cmcc.mm7.vasp.message.MM7ReadReplyReq;
import com.cmcc.mm7.vasp.message.MM7ReadReplyRes;
import com.cmcc.mm7.vasp.message.MM7SubmitReq;
import com.cmcc.mm7.vasp.message.MM7SubmitRes;
import com.cmcc.mm7.vasp.message.MM7VASPRes;
import com.sun.net.httpserver.HttpExchange;

/**
 * MM7 messages as SOAP XML over HTTP, used by both the VASP side and the MMSC
 * stand-in. The TransactionID travels in the SOAP header, the request or
 * answer (SubmitReq, SubmitRsp, DeliverReq, ...) in the body; error answers
 * are SOAP faults holding an RSErrorRsp or VASPErrorRsp. Contents are
 * embedded as nested Content elements (type, id, charset as attributes),
 * the bytes of each single part base64-encoded.
 */
public final class MM7Soap {

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String MM7 = "http://www.3gpp.org/ftp/Specs/archive/23_series/23.140/schema/REL-5-MM7-1-0";
    public static final String VERSION = "5.3.0";

    private static final String[] PRIORITIES = {"Low", "Normal", "High"};
    private static final String[] CHARGED_PARTIES = {"Sender", "Recipient", "Both", "Neither", "ThirdParty"};
    private static final String[] REPORT_STATUSES = {"Expired", "Retrieved", "Rejected", "Deferred", "Indeterminate",
            "Forwarded"};
    private static final String[] READ_STATUSES = {"Indeterminate", "Read", "Deleted"};

    private MM7Soap() {
    }

    // ---------------------------------------------------------------- HTTP

    /**
     * Posts the message and returns the parsed answer. An I/O failure or
     * time-out throws IOException; an answer that is no MM7 message throws
     * IllegalArgumentException.
     */
    public static Object post(String url, Object message, int timeOutMs) throws IOException {
        byte[] body = write(message);
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        try {
            con.setConnectTimeout(timeOutMs);
            con.setReadTimeout(timeOutMs);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setFixedLengthStreamingMode(body.length);
            con.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
            con.setRequestProperty("SOAPAction", "\"\"");
            try (OutputStream out = con.getOutputStream()) {
                out.write(body);
            }
            int code = con.getResponseCode();
            byte[] answer;
            try (InputStream in = code >= 400 ? con.getErrorStream() : con.getInputStream()) {
                answer = in == null ? new byte[0] : in.readAllBytes();
            }
            try {
                return read(answer);
            } catch (IllegalArgumentException e) {
                throw new IllegalArgumentException("HTTP " + code + " from " + url + ": " + e.getMessage(), e);
            }
        } finally {
            con.disconnect();
        }
    }

    /** Sends the answer on the exchange: HTTP 500 for a fault, else 200. */
    public static void reply(HttpExchange ex, Object answer) throws IOException {
        byte[] body = write(answer);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        ex.sendResponseHeaders(isFault(answer) ? 500 : 200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** True for the plain error answers, sent as SOAP faults. */
    public static boolean isFault(Object answer) {
        return answer.getClass() == MM7RSRes.class || answer.getClass() == MM7VASPRes.class;
    }

    // ---------------------------------------------------------------- writing

    /** The SOAP envelope of an MM7 request or answer, as UTF-8 bytes. */
    public static byte[] write(Object m) {
        Document doc = newBuilder().newDocument();
        Element env = doc.createElementNS(ENV, "env:Envelope");
        env.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:mm7", MM7);
        doc.appendChild(env);
        Element header = add(env, ENV, "env:Header", null);
        Element soapBody = add(env, ENV, "env:Body", null);
        String transactionID;
        if (m instanceof MM7SubmitReq) {
            MM7SubmitReq r = (MM7SubmitReq) m;
            transactionID = r.getTransactionID();
            Element b = add(soapBody, "SubmitReq");
            add(b, "MM7Version", VERSION);
            Element id = add(b, "SenderIdentification");
            add(id, "VASPID", r.getVASPID());
            add(id, "VASID", r.getVASID());
            add(id, "SenderAddress", r.getSenderAddress());
            addRecipients(b, r.getTo(), r.getCc(), r.getBcc());
            add(b, "ServiceCode", r.getServiceCode());
            add(b, "LinkedID", r.getLinkedID());
            add(b, "DeliveryReport", String.valueOf(r.getDeliveryReport()));
            add(b, "Priority", name(PRIORITIES, r.getPriority()));
            add(b, "Subject", r.getSubject());
            add(b, "ChargedParty", name(CHARGED_PARTIES, r.getChargedParty()));
            add(b, "ChargedPartyID", r.getChargedPartyID());
            addContent(b, r.getContent());
        } else if (m instanceof MM7RSRes) {
            MM7RSRes r = (MM7RSRes) m;
            transactionID = r.getTransactionID();
            Element b = isFault(m) ? addFault(soapBody, r.getStatusCode(), r.getStatusText(), "RSErrorRsp")
                    : add(soapBody, "SubmitRsp");
            add(b, "MM7Version", r.getMM7Version() != null ? r.getMM7Version() : VERSION);
            String details = m instanceof MM7SubmitRes ? ((MM7SubmitRes) m).getStatusDetail() : null;
            addStatus(b, r.getStatusCode(), r.getStatusText(), details);
            if (m instanceof MM7SubmitRes) {
                add(b, "MessageID", ((MM7SubmitRes) m).getMessageID());
            }
        } else if (m instanceof MM7VASPRes) {
            MM7VASPRes r = (MM7VASPRes) m;
            transactionID = r.getTransactionID();
            String name = m instanceof MM7DeliverRes ? "DeliverRsp"
                    : m instanceof MM7DeliveryReportRes ? "DeliveryReportRsp"
                    : m instanceof MM7ReadReplyRes ? "ReadReplyRsp" : null;
            Element b = name == null ? addFault(soapBody, r.getStatusCode(), r.getStatusText(), "VASPErrorRsp")
                    : add(soapBody, name);
            add(b, "MM7Version", r.getMM7Version() != null ? r.getMM7Version() : VERSION);
            addStatus(b, r.getStatusCode(), r.getStatusText(), null);
        } else if (m instanceof MM7RSReq) {
            MM7RSReq r = (MM7RSReq) m;
            transactionID = r.getTransactionID();
            Element b = add(soapBody, m.getClass().getSimpleName().substring(3));
            add(b, "MM7Version", r.getMM7Version() != null ? r.getMM7Version() : VERSION);
            add(b, "MMSRelayServerID", r.getMMSRelayServerID());
            if (m instanceof MM7DeliverReq) {
                MM7DeliverReq d = (MM7DeliverReq) m;
                add(b, "LinkedID", d.getLinkedID());
                addAddress(b, "Sender", d.getSender());
                addRecipients(b, d.getTo(), d.getCc(), d.getBcc());
                add(b, "TimeStamp", date(d.getTimeStamp()));
                add(b, "ReplyChargingID", d.getReplyChargingID());
                add(b, "Priority", name(PRIORITIES, d.getPriority()));
                add(b, "Subject", d.getSubject());
                addContent(b, d.getContent());
            } else if (m instanceof MM7DeliveryReportReq) {
                MM7DeliveryReportReq d = (MM7DeliveryReportReq) m;
                add(b, "MessageID", d.getMessageID());
                addAddress(b, "Recipient", d.getRecipient());
                addAddress(b, "Sender", d.getSender());
                add(b, "TimeStamp", date(d.getTimeStamp()));
                add(b, "MMStatus", name(REPORT_STATUSES, d.getMMStatus()));
                add(b, "StatusText", d.getStatusText());
            } else {
                MM7ReadReplyReq d = (MM7ReadReplyReq) m;
                add(b, "MessageID", d.getMessageID());
                addAddress(b, "Recipient", d.getRecipient());
                addAddress(b, "Sender", d.getSender());
                add(b, "TimeStamp", date(d.getTimeStamp()));
                add(b, "MMStatus", name(READ_STATUSES, d.getMMStatus()));
                add(b, "StatusText", d.getStatusText());
            }
        } else {
            throw new IllegalArgumentException("not an MM7 message: " + m);
        }
        if (transactionID != null) {
            Element t = add(header, MM7, "mm7:TransactionID", transactionID);
            t.setAttributeNS(ENV, "env:mustUnderstand", "1");
        }
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            t.transform(new DOMSource(doc), new StreamResult(out));
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException("cannot write MM7 XML", e);
        }
    }

    /** Adds a child element, with the text if it is not null. */
    private static Element add(Element parent, String ns, String qname, String text) {
        Element e = parent.getOwnerDocument().createElementNS(ns, qname);
        if (text != null) {
            e.setTextContent(text);
        }
        parent.appendChild(e);
        return e;
    }

    /** Adds an empty MM7 element. */
    private static Element add(Element parent, String name) {
        return add(parent, MM7, "mm7:" + name, null);
    }

    /** Adds an MM7 element with the text, if the text is not null. */
    private static void add(Element parent, String name, String text) {
        if (text != null) {
            add(parent, MM7, "mm7:" + name, text);
        }
    }

    private static void addAddress(Element parent, String name, String address) {
        if (address != null) {
            add(add(parent, name), "Number", address);
        }
    }

    private static void addRecipients(Element parent, List<String> to, List<String> cc, List<String> bcc) {
        Element recipients = add(parent, "Recipients");
        String[] names = {"To", "Cc", "Bcc"};
        List<?>[] lists = {to, cc, bcc};
        for (int i = 0; i < names.length; i++) {
            if (!lists[i].isEmpty()) {
                Element e = add(recipients, names[i]);
                for (Object address : lists[i]) {
                    add(e, "Number", String.valueOf(address));
                }
            }
        }
    }

    private static void addStatus(Element parent, int code, String text, String details) {
        Element status = add(parent, "Status");
        add(status, "StatusCode", String.valueOf(code));
        add(status, "StatusText", text);
        add(status, "Details", details);
    }

    /** The SOAP fault code for an MM7 status: 3xxx are server errors, the others client errors. */
    private static String fault(int code) {
        return code >= 3000 && code < 4000 ? "env:Server" : "env:Client";
    }

    /** Adds env:Fault with the detail element of the given name, and returns that element. */
    private static Element addFault(Element soapBody, int code, String text, String detailName) {
        Element fault = add(soapBody, ENV, "env:Fault", null);
        add(fault, null, "faultcode", fault(code));
        add(fault, null, "faultstring", text != null ? text : "error");
        return add(add(fault, null, "detail", null), detailName);
    }

    private static void addContent(Element parent, MMContent c) {
        if (c != null) {
            parent.appendChild(contentElement(parent.getOwnerDocument(), c));
        }
    }

    /**
     * A Content element; the presentation part of a multipart content comes
     * first, marked presentation="true" (and part="false" if it is not one
     * of the sub contents).
     */
    private static Element contentElement(Document doc, MMContent c) {
        Element e = doc.createElementNS(MM7, "mm7:Content");
        if (c.getContentType() != null) {
            e.setAttribute("type", c.getContentType().toString());
        }
        if (c.getContentID() != null) {
            e.setAttribute("id", c.getContentID());
        }
        if (c.getCharset() != null) {
            e.setAttribute("charset", c.getCharset());
        }
        if (c.isMultipart()) {
            MMContent p = c.getPresentionContent();
            if (p != null) {
                Element pe = contentElement(doc, p);
                pe.setAttribute("presentation", "true");
                if (!c.getSubContents().contains(p)) {
                    pe.setAttribute("part", "false");
                }
                e.appendChild(pe);
            }
            for (MMContent sub : c.getSubContents()) {
                if (sub != p) {
                    e.appendChild(contentElement(doc, sub));
                }
            }
        } else if (c.getContent() != null) {
            e.setTextContent(Base64.getMimeEncoder().encodeToString(c.getContent()));
        }
        return e;
    }

    private static String date(Date d) {
        return d == null ? null
                : DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(d.toInstant().atZone(ZoneId.systemDefault()));
    }

    private static String name(String[] names, int value) {
        return value >= 0 && value < names.length ? names[value] : String.valueOf(value);
    }

    // ---------------------------------------------------------------- reading

    /**
     * Parses a SOAP envelope into the MM7 message it holds; throws
     * IllegalArgumentException for anything else.
     */
    public static Object read(byte[] xml) {
        try {
            return parse(xml);
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("bad MM7 message: " + e, e);
        }
    }

    private static Object parse(byte[] xml) {
        Element env;
        try {
            env = newBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
        } catch (Exception e) {
            throw new IllegalArgumentException("not XML: " + e.getMessage(), e);
        }
        String transactionID = trimmed(child(env, "Header"), "TransactionID");
        Element b = first(child(env, "Body"));
        if (b == null || !"Envelope".equals(env.getLocalName())) {
            throw new IllegalArgumentException("not a SOAP envelope with a body");
        }
        if ("Fault".equals(b.getLocalName())) {
            b = first(child(b, "detail"));
            if (b == null) {
                throw new IllegalArgumentException("SOAP fault without detail");
            }
        }
        String name = b.getLocalName();
        Element status = child(b, "Status");
        switch (name) {
        case "SubmitReq": {
            MM7SubmitReq r = new MM7SubmitReq();
            r.setTransactionID(transactionID);
            Element id = child(b, "SenderIdentification");
            r.setVASPID(text(id, "VASPID"));
            r.setVASID(text(id, "VASID"));
            r.setSenderAddress(address(child(id, "SenderAddress")));
            Element recipients = child(b, "Recipients");
            r.setTo(numbers(child(recipients, "To")));
            r.setCc(numbers(child(recipients, "Cc")));
            r.setBcc(numbers(child(recipients, "Bcc")));
            r.setServiceCode(text(b, "ServiceCode"));
            r.setLinkedID(text(b, "LinkedID"));
            r.setDeliveryReport("true".equalsIgnoreCase(trimmed(b, "DeliveryReport")));
            r.setPriority((byte) value(PRIORITIES, trimmed(b, "Priority"), 1));
            r.setSubject(text(b, "Subject"));
            r.setChargedParty((byte) value(CHARGED_PARTIES, trimmed(b, "ChargedParty"), 0));
            r.setChargedPartyID(text(b, "ChargedPartyID"));
            r.setContent(content(child(b, "Content")));
            return r;
        }
        case "SubmitRsp":
        case "RSErrorRsp": {
            MM7RSRes r = name.equals("SubmitRsp") ? new MM7SubmitRes() : new MM7RSRes();
            r.setTransactionID(transactionID);
            r.setMM7Version(text(b, "MM7Version"));
            r.setStatusCode(code(status));
            r.setStatusText(text(status, "StatusText"));
            if (r instanceof MM7SubmitRes) {
                ((MM7SubmitRes) r).setStatusDetail(text(status, "Details"));
                ((MM7SubmitRes) r).setMessageID(text(b, "MessageID"));
            }
            return r;
        }
        case "DeliverRsp":
        case "DeliveryReportRsp":
        case "ReadReplyRsp":
        case "VASPErrorRsp": {
            MM7VASPRes r = name.equals("DeliverRsp") ? new MM7DeliverRes()
                    : name.equals("DeliveryReportRsp") ? new MM7DeliveryReportRes()
                    : name.equals("ReadReplyRsp") ? new MM7ReadReplyRes() : new MM7VASPRes();
            r.setTransactionID(transactionID);
            r.setMM7Version(text(b, "MM7Version"));
            r.setStatusCode(code(status));
            r.setStatusText(text(status, "StatusText"));
            return r;
        }
        case "DeliverReq": {
            MM7DeliverReq r = new MM7DeliverReq();
            readCommon(r, b, transactionID);
            r.setLinkedID(text(b, "LinkedID"));
            Element recipients = child(b, "Recipients");
            r.setTo(numbers(child(recipients, "To")));
            r.setCc(numbers(child(recipients, "Cc")));
            r.setBcc(numbers(child(recipients, "Bcc")));
            r.setReplyChargingID(text(b, "ReplyChargingID"));
            r.setPriority((byte) value(PRIORITIES, trimmed(b, "Priority"), 1));
            r.setSubject(text(b, "Subject"));
            r.setContent(content(child(b, "Content")));
            return r;
        }
        case "DeliveryReportReq": {
            MM7DeliveryReportReq r = new MM7DeliveryReportReq();
            readCommon(r, b, transactionID);
            r.setMessageID(text(b, "MessageID"));
            r.setRecipient(address(child(b, "Recipient")));
            r.setMMStatus(value(REPORT_STATUSES, trimmed(b, "MMStatus"), -1));
            r.setStatusText(text(b, "StatusText"));
            return r;
        }
        case "ReadReplyReq": {
            MM7ReadReplyReq r = new MM7ReadReplyReq();
            readCommon(r, b, transactionID);
            r.setMessageID(text(b, "MessageID"));
            r.setRecipient(address(child(b, "Recipient")));
            r.setMMStatus(value(READ_STATUSES, trimmed(b, "MMStatus"), -1));
            r.setStatusText(text(b, "StatusText"));
            return r;
        }
        default:
            throw new IllegalArgumentException("unknown MM7 message " + name);
        }
    }

    private static void readCommon(MM7RSReq r, Element b, String transactionID) {
        r.setTransactionID(transactionID);
        r.setMM7Version(text(b, "MM7Version"));
        r.setMMSRelayServerID(text(b, "MMSRelayServerID"));
        r.setSender(address(child(b, "Sender")));
        String stamp = trimmed(b, "TimeStamp");
        r.setTimeStamp(stamp == null ? null : Date.from(OffsetDateTime.parse(stamp).toInstant()));
    }

    private static MMContent content(Element e) {
        if (e == null) {
            return null;
        }
        String type = attribute(e, "type");
        List<Element> parts = children(e, "Content");
        boolean multipart = !parts.isEmpty()
                || (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/"));
        MMContent c = multipart ? new MMContent()
                : MMContent.createFromBytes(Base64.getMimeDecoder().decode(e.getTextContent().trim()));
        if (type != null) {
            c.setContentType(new MMContentType(type));
        }
        c.setContentID(attribute(e, "id"));
        c.setCharset(attribute(e, "charset"));
        for (Element part : parts) {
            MMContent sub = content(part);
            if ("true".equals(part.getAttribute("presentation"))) {
                c.setPresentionContent(sub);
            }
            if (!"false".equals(part.getAttribute("part"))) {
                c.addSubContent(sub);
            }
        }
        return c;
    }

    private static int code(Element status) {
        String code = trimmed(status, "StatusCode");
        if (code == null) {
            throw new IllegalArgumentException("answer without StatusCode");
        }
        return Integer.parseInt(code);
    }

    /** The index of the name in the table, or the number written, or the default when absent. */
    private static int value(String[] names, String text, int def) {
        if (text == null) {
            return def;
        }
        for (int i = 0; i < names.length; i++) {
            if (names[i].equalsIgnoreCase(text)) {
                return i;
            }
        }
        return Integer.parseInt(text);
    }

    /** An address: the text of its first child element (Number, ShortCode, ...) or its own text. */
    private static String address(Element e) {
        if (e == null) {
            return null;
        }
        Element inner = first(e);
        return (inner != null ? inner : e).getTextContent().trim();
    }

    private static List<String> numbers(Element e) {
        List<String> list = new ArrayList<String>();
        for (Node n = e == null ? null : e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                list.add(n.getTextContent().trim());
            }
        }
        return list;
    }

    private static String attribute(Element e, String name) {
        String value = e.getAttribute(name);
        return value.isEmpty() ? null : value;
    }

    /** The text of the named child as written, or null. */
    private static String text(Element parent, String localName) {
        Element e = child(parent, localName);
        return e == null ? null : e.getTextContent();
    }

    /** The trimmed text of the named child, or null. */
    private static String trimmed(Element parent, String localName) {
        String text = text(parent, localName);
        return text == null ? null : text.trim();
    }

    /** The first child element with the local name, or null. */
    private static Element child(Element parent, String localName) {
        List<Element> list = children(parent, localName);
        return list.isEmpty() ? null : list.get(0);
    }

    private static List<Element> children(Element parent, String localName) {
        List<Element> list = new ArrayList<Element>();
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
                list.add((Element) n);
            }
        }
        return list;
    }

    private static Element first(Element parent) {
        return child(parent, null);
    }

    private static DocumentBuilder newBuilder() {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            return f.newDocumentBuilder();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
