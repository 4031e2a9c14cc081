// A stand-in for the operator's MM7 VASP library, written for this project (see stubs/mmsc for the MMSC stand-in).
package com.cmcc.mm7.vasp.service;

import java.io.IOException;

import com.cmcc.mm7.vasp.conf.MM7Config;
import com.cmcc.mm7.vasp.message.MM7RSRes;
import com.cmcc.mm7.vasp.message.MM7SubmitReq;

/**
 * Posts SubmitReq messages to the MMSC named in the config.
 */
public class MM7Sender {

    /** Status of a send that could not reach the MMSC or timed out. */
    public static final int CONNECT_FAILED = -102;
    /** Status of a send whose answer was no MM7 answer. */
    public static final int BAD_ANSWER = -103;

    private final MM7Config config;

    public MM7Sender(MM7Config config) throws Exception {
        if (config == null) {
            throw new IllegalArgumentException("no MM7 config");
        }
        this.config = config;
    }

    /**
     * Posts the request and returns the MMSC's answer: an MM7SubmitRes, or
     * an MM7RSRes for an error answer; CONNECT_FAILED (-102) when the MMSC
     * cannot be reached in time, BAD_ANSWER (-103) for an unreadable answer.
     */
    public MM7RSRes send(MM7SubmitReq req) {
        try {
            Object answer = MM7Soap.post(config.getMmscURL(), req, config.getTimeOut());
            if (answer instanceof MM7RSRes) {
                return (MM7RSRes) answer;
            }
            return failure(req, BAD_ANSWER, "unexpected answer " + answer.getClass().getSimpleName());
        } catch (IOException e) {
            return failure(req, CONNECT_FAILED, "cannot reach MMSC at " + config.getMmscURL() + ": " + e);
        } catch (RuntimeException e) {
            return failure(req, BAD_ANSWER, e.getMessage());
        }
    }

    private static MM7RSRes failure(MM7SubmitReq req, int code, String text) {
        MM7RSRes res = new MM7RSRes();
        res.setTransactionID(req.getTransactionID());
        res.setStatusCode(code);
        res.setStatusText(text);
        return res;
    }
}
