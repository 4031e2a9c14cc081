// A stand-in for the operator's MM7 VASP library, written for this project (see stubs/mmsc for the MMSC stand-in).
package com.cmcc.mm7.vasp.service;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.cmcc.mm7.vasp.conf.MM7Config;
import com.cmcc.mm7.vasp.message.MM7DeliverReq;
import com.cmcc.mm7.vasp.message.MM7DeliverRes;
import com.cmcc.mm7.vasp.message.MM7DeliveryReportReq;
import com.cmcc.mm7.vasp.message.MM7DeliveryReportRes;
import com.cmcc.mm7.vasp.message.MM7RSReq;
import com.cmcc.mm7.vasp.message.MM7ReadReplyReq;
import com.cmcc.mm7.vasp.message.MM7ReadReplyRes;
import com.cmcc.mm7.vasp.message.MM7VASPRes;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Listens on the VASP host and port of the config for the MMSC's
 * DeliverReq, DeliveryReportReq and ReadReplyReq, hands each to the matching
 * do... method and answers with what it returns. Subclasses override the
 * do... methods; the defaults answer 1000.
 */
public class MM7Receiver {

    private MM7Config config;
    private HttpServer server;
    private ExecutorService pool;

    public void setConfig(MM7Config config) {
        this.config = config;
    }

    /** Starts listening (on threads of its own) and returns. */
    public synchronized void start() {
        if (server != null) {
            return;
        }
        InetSocketAddress address = new InetSocketAddress(config.getListenHost(), config.getListenPort());
        try {
            server = HttpServer.create(address, 0);
        } catch (IOException e) {
            throw new UncheckedIOException("MM7Receiver cannot listen on " + address, e);
        }
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "MM7Receiver");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Stops listening; requests in progress are cut off. */
    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            pool.shutdownNow();
            server = null;
        }
    }

    public MM7VASPRes doDeliver(MM7DeliverReq req) {
        return success(new MM7DeliverRes(), req);
    }

    public MM7VASPRes doDeliveryReport(MM7DeliveryReportReq req) {
        return success(new MM7DeliveryReportRes(), req);
    }

    public MM7VASPRes doReadReply(MM7ReadReplyReq req) {
        return success(new MM7ReadReplyRes(), req);
    }

    private static MM7VASPRes success(MM7VASPRes res, MM7RSReq req) {
        res.setTransactionID(req.getTransactionID());
        res.setStatusCode(1000);
        return res;
    }

    private void handle(HttpExchange ex) throws IOException {
        Object req;
        try {
            req = MM7Soap.read(ex.getRequestBody().readAllBytes());
        } catch (IllegalArgumentException e) {
            MM7Soap.reply(ex, error(4004, "Validation error: " + e.getMessage()));
            return;
        }
        MM7VASPRes res;
        try {
            if (req instanceof MM7DeliverReq) {
                res = doDeliver((MM7DeliverReq) req);
            } else if (req instanceof MM7DeliveryReportReq) {
                res = doDeliveryReport((MM7DeliveryReportReq) req);
            } else if (req instanceof MM7ReadReplyReq) {
                res = doReadReply((MM7ReadReplyReq) req);
            } else {
                res = error(4003, "Unsupported operation " + req.getClass().getSimpleName());
            }
        } catch (RuntimeException e) {
            res = error(3000, "Server error: " + e);
        }
        if (res == null) {
            res = error(3000, "Server error: no answer");
        }
        if (res.getTransactionID() == null && req instanceof MM7RSReq) {
            res.setTransactionID(((MM7RSReq) req).getTransactionID());
        }
        MM7Soap.reply(ex, res);
    }

    private static MM7VASPRes error(int code, String text) {
        MM7VASPRes res = new MM7VASPRes();
        res.setStatusCode(code);
        res.setStatusText(text);
        return res;
    }
}
