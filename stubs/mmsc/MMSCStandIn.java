// A stand-in for the operator's MMSC server, written for this project: it talks MM7 SOAP over HTTP to the VASP.
package mmsc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import com.cmcc.mm7.vasp.common.MMConstants;
import com.cmcc.mm7.vasp.common.MMContent;
import com.cmcc.mm7.vasp.conf.MM7Config;
import com.cmcc.mm7.vasp.message.MM7DeliverReq;
import com.cmcc.mm7.vasp.message.MM7DeliveryReportReq;
import com.cmcc.mm7.vasp.message.MM7RSReq;
import com.cmcc.mm7.vasp.message.MM7RSRes;
import com.cmcc.mm7.vasp.message.MM7ReadReplyReq;
import com.cmcc.mm7.vasp.message.MM7SubmitReq;
import com.cmcc.mm7.vasp.message.MM7SubmitRes;
import com.cmcc.mm7.vasp.message.MM7VASPRes;
import com.cmcc.mm7.vasp.service.MM7Sender;
import com.cmcc.mm7.vasp.service.MM7Soap;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * A plain MMSC for tests. It listens on the MMSC address of the MM7 config
 * for SubmitReq: a submit with no recipient, or with a recipient that is not
 * a phone number (digits, optionally after +86 or 86), is refused with 4004;
 * others are accepted with 1000 and a fresh MessageID and, when they ask for
 * a delivery report, get one DeliveryReportReq (MMStatus 1, Retrieved) per
 * recipient posted to the VASP address after the report delay. On command it
 * posts a DeliverReq (an uplink message) or a ReadReplyReq to the VASP.
 *
 * <pre>
 * java -cp CLASSES mmsc.MMSCStandIn [config [reportDelayMs]]   serve; commands on stdin:
 *     deliver FROM_PHONE TO_ADDRESS TEXT...
 *     readreply FROM_PHONE MESSAGE_ID
 *     quit
 * java -cp CLASSES mmsc.MMSCStandIn config deliver|readreply ARGS...   post once and exit
 * </pre>
 */
public class MMSCStandIn {

    /** The MMSRelayServerID this MMSC gives. */
    public static final String SERVER_ID = "MMSC-StandIn";

    private final MM7Config cfg;
    private final long reportDelayMs;
    private final List<MM7SubmitReq> submits = Collections.synchronizedList(new ArrayList<MM7SubmitReq>());
    /** The sender address of each accepted submit, by MessageID. */
    private final Map<String, String> senders = new ConcurrentHashMap<String, String>();
    private final AtomicLong lastId = new AtomicLong();
    private HttpServer server;
    private ExecutorService pool;
    private ScheduledExecutorService timer;

    public MMSCStandIn(MM7Config cfg, long reportDelayMs) {
        this.cfg = cfg;
        this.reportDelayMs = reportDelayMs;
    }

    /** Starts listening on the MMSC host, port and path of the config, and returns. */
    public synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        ThreadFactory daemons = r -> {
            Thread t = new Thread(r, "MMSCStandIn");
            t.setDaemon(true);
            return t;
        };
        server = HttpServer.create(new InetSocketAddress(cfg.getMmscHost(), cfg.getMmscPort()), 0);
        pool = Executors.newCachedThreadPool(daemons);
        timer = Executors.newSingleThreadScheduledExecutor(daemons);
        server.setExecutor(pool);
        server.createContext(cfg.getMmscPath(), this::handle);
        server.start();
    }

    /** Stops listening; delivery reports not yet sent are dropped. */
    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            pool.shutdownNow();
            timer.shutdownNow();
            server = null;
        }
    }

    /** The submits accepted so far (status 1000), in order. */
    public List<MM7SubmitReq> getSubmits() {
        synchronized (submits) {
            return new ArrayList<MM7SubmitReq>(submits);
        }
    }

    /**
     * Posts a DeliverReq from the phone to the address, holding a
     * multipart/mixed content with one UTF-8 text part, and returns the
     * VASP's status code (-102 if the VASP cannot be reached).
     */
    public int deliver(String from, String to, String subject, String text) {
        MM7DeliverReq req = new MM7DeliverReq();
        fill(req, from);
        req.setLinkedID(nextId());
        req.setTo(Collections.singletonList(to));
        req.setSubject(subject);
        MMContent part = MMContent.createFromBytes(text.getBytes(StandardCharsets.UTF_8));
        part.setContentType(MMConstants.ContentType.TEXT);
        part.setContentID("1.txt");
        part.setCharset("UTF-8");
        MMContent content = new MMContent();
        content.setContentType(MMConstants.ContentType.MULTIPART_MIXED);
        content.setContentID("mmsc" + req.getTransactionID());
        content.addSubContent(part);
        req.setContent(content);
        return post(req, "DELIVER from=" + from + " to=" + to + " text=" + text);
    }

    /**
     * Posts a ReadReplyReq (MMStatus 1, Read) telling that the phone read the
     * message; the Recipient is the sender of that submit, if known. Returns
     * the VASP's status code (-102 if the VASP cannot be reached).
     */
    public int readReply(String from, String messageID) {
        MM7ReadReplyReq req = new MM7ReadReplyReq();
        fill(req, from);
        req.setMessageID(messageID);
        req.setRecipient(senders.get(messageID));
        req.setMMStatus(1);
        req.setStatusText("Read");
        return post(req, "READREPLY MessageID=" + messageID + " from=" + from);
    }

    /** A new id, unique and increasing: 16 digits, ms since 1970 then a counter. */
    private String nextId() {
        return String.valueOf(lastId.updateAndGet(v -> Math.max(v + 1, System.currentTimeMillis() * 1000)));
    }

    private void fill(MM7RSReq req, String sender) {
        req.setTransactionID(nextId());
        req.setMM7Version(MM7Soap.VERSION);
        req.setMMSRelayServerID(SERVER_ID);
        req.setSender(sender);
        req.setTimeStamp(new Date());
    }

    /** Posts the request to the VASP, prints the line with the answer and returns its status. */
    private int post(MM7RSReq req, String line) {
        int status;
        String text;
        try {
            Object answer = MM7Soap.post(cfg.getVaspURL(), req, cfg.getTimeOut());
            if (answer instanceof MM7VASPRes) {
                status = ((MM7VASPRes) answer).getStatusCode();
                text = ((MM7VASPRes) answer).getStatusText();
            } else {
                status = MM7Sender.BAD_ANSWER;
                text = "unexpected answer " + answer.getClass().getSimpleName();
            }
        } catch (IOException e) {
            status = MM7Sender.CONNECT_FAILED;
            text = "cannot reach VASP at " + cfg.getVaspURL() + ": " + e;
        } catch (RuntimeException e) {
            status = MM7Sender.BAD_ANSWER;
            text = e.getMessage();
        }
        System.out.println(line + " txn=" + req.getTransactionID() + " -> " + status
                + (text == null ? "" : " " + text));
        return status;
    }

    private void handle(HttpExchange ex) throws IOException {
        Object req;
        try {
            req = MM7Soap.read(ex.getRequestBody().readAllBytes());
        } catch (IllegalArgumentException e) {
            System.out.println("BAD REQUEST " + e.getMessage() + " -> 4004");
            MM7Soap.reply(ex, error(null, 4004, "Validation error", e.getMessage()));
            return;
        }
        if (!(req instanceof MM7SubmitReq)) {
            String name = req.getClass().getSimpleName();
            System.out.println("UNSUPPORTED " + name + " -> 4003");
            MM7Soap.reply(ex, error(null, 4003, "Unsupported operation", name));
            return;
        }
        MM7SubmitReq submit = (MM7SubmitReq) req;
        List<String> recipients = recipients(submit);
        String problem = recipients.isEmpty() ? "no recipient" : null;
        for (String r : recipients) {
            if (problem == null && (r == null || !r.matches("(\\+86|86)?[0-9]+"))) {
                problem = "recipient '" + r + "' is not a phone number";
            }
        }
        String line = "SUBMIT txn=" + submit.getTransactionID() + " from=" + submit.getSenderAddress()
                + " to=" + submit.getTo() + " cc=" + submit.getCc() + " bcc=" + submit.getBcc()
                + " subject=" + submit.getSubject() + " content=" + describe(submit.getContent(), null);
        if (problem != null) {
            System.out.println(line + " -> 4004 " + problem);
            MM7Soap.reply(ex, error(submit.getTransactionID(), 4004, "Validation error", problem));
            return;
        }
        String messageID = nextId();
        submits.add(submit);
        if (submit.getSenderAddress() != null) {
            senders.put(messageID, submit.getSenderAddress());
        }
        System.out.println(line + " -> 1000 MessageID=" + messageID);
        MM7SubmitRes res = new MM7SubmitRes();
        res.setTransactionID(submit.getTransactionID());
        res.setMM7Version(MM7Soap.VERSION);
        res.setStatusCode(1000);
        res.setStatusText("Success");
        res.setMessageID(messageID);
        MM7Soap.reply(ex, res);
        if (submit.getDeliveryReport()) {
            timer.schedule(() -> report(submit, messageID), reportDelayMs, TimeUnit.MILLISECONDS);
        }
    }

    /** Posts one DeliveryReportReq (Retrieved) per recipient of the submit. */
    private void report(MM7SubmitReq submit, String messageID) {
        for (String recipient : recipients(submit)) {
            MM7DeliveryReportReq req = new MM7DeliveryReportReq();
            fill(req, submit.getSenderAddress());
            req.setMessageID(messageID);
            req.setRecipient(recipient);
            req.setMMStatus(1);
            req.setStatusText("Retrieved");
            post(req, "REPORT MessageID=" + messageID + " recipient=" + recipient + " MMStatus=1");
        }
    }

    private static List<String> recipients(MM7SubmitReq submit) {
        List<String> all = new ArrayList<String>(submit.getTo());
        all.addAll(submit.getCc());
        all.addAll(submit.getBcc());
        return all;
    }

    private static MM7RSRes error(String transactionID, int code, String text, String details) {
        MM7RSRes res = new MM7RSRes();
        res.setTransactionID(transactionID);
        res.setMM7Version(MM7Soap.VERSION);
        res.setStatusCode(code);
        res.setStatusText(text + ": " + details);
        return res;
    }

    /** Type, id and charset of a content, with its parts in order; the presentation part is marked. */
    private static String describe(MMContent c, MMContent parent) {
        if (c == null) {
            return "none";
        }
        StringBuilder sb = new StringBuilder().append(c.getContentType()).append(" id=").append(c.getContentID());
        if (c.getCharset() != null) {
            sb.append(" charset=").append(c.getCharset());
        }
        if (parent != null && parent.getPresentionContent() == c) {
            sb.append(" (presentation)");
        }
        if (c.isMultipart()) {
            List<String> parts = new ArrayList<String>();
            if (c.getPresentionContent() != null && !c.getSubContents().contains(c.getPresentionContent())) {
                parts.add(describe(c.getPresentionContent(), c) + " (not a part)");
            }
            for (MMContent sub : c.getSubContents()) {
                parts.add(describe(sub, c));
            }
            sb.append(" ").append(parts);
        } else {
            sb.append(" ").append(c.getContent() == null ? 0 : c.getContent().length).append(" bytes");
        }
        return sb.toString();
    }

    /** Runs one command line (deliver, readreply); returns false for an unknown one. */
    private boolean command(String line) {
        String[] w = line.trim().split("\\s+", 4);
        if (w[0].equals("deliver") && w.length == 4) {
            deliver(w[1], w[2], w[3], w[3]);
        } else if (w[0].equals("readreply") && w.length == 3) {
            readReply(w[1], w[2]);
        } else {
            return line.trim().isEmpty();
        }
        return true;
    }

    public static void main(String[] args) throws Exception {
        MM7Config cfg = new MM7Config(args.length > 0 ? args[0] : "config/mm7Config.xml");
        if (args.length > 1 && (args[1].equals("deliver") || args[1].equals("readreply"))) {
            String line = String.join(" ", Arrays.asList(args).subList(1, args.length));
            if (!new MMSCStandIn(cfg, 0).command(line)) {
                System.out.println("usage: deliver FROM_PHONE TO_ADDRESS TEXT... | readreply FROM_PHONE MESSAGE_ID");
                System.exit(2);
            }
            return;
        }
        long delay = args.length > 1 ? Long.parseLong(args[1]) : 2000;
        MMSCStandIn mmsc = new MMSCStandIn(cfg, delay);
        mmsc.start();
        System.out.println("MMSC stand-in: submits to " + cfg.getMmscURL() + ", reports after " + delay
                + " ms and deliveries to " + cfg.getVaspURL());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (line.trim().equals("quit")) {
                mmsc.stop();
                return;
            }
            if (!mmsc.command(line)) {
                System.out.println("commands: deliver FROM_PHONE TO_ADDRESS TEXT... | readreply FROM_PHONE MESSAGE_ID"
                        + " | quit");
            }
        }
        // stdin closed (e.g. started in the background): go on serving until killed
    }
}
