package com.alteto.meip.mms.comm.mm7;

import com.alteto.meip.mms.Main;
import com.alteto.meip.mms.buffer.BufferManager;
import com.alteto.meip.mms.client.MMSContent;
import com.alteto.meip.mms.client.MMSMessage;
import com.alteto.meip.mms.client.ReportInfo;
import com.alteto.meip.mms.comm.CommManager;
import com.alteto.meip.mms.test.TestServer;
import com.alteto.meip.mms.thread.ResourceThread;
import com.cmcc.mm7.vasp.common.MMConstants;
import com.cmcc.mm7.vasp.common.MMContent;
import com.cmcc.mm7.vasp.conf.MM7Config;
import com.cmcc.mm7.vasp.message.MM7DeliveryReportReq;
import com.cmcc.mm7.vasp.message.MM7SubmitReq;
import com.cmcc.mm7.vasp.message.MM7SubmitRes;
import com.cmcc.mm7.vasp.message.MM7VASPRes;

import java.util.Arrays;
import java.util.Date;

import junit.framework.TestCase;
import mmsc.MMSCStandIn;

/**
 * MM7: 提交经 Mm7Util 和 MM7Sender 到MMSC替身; 上行彩信与状态报告经 MMSReceiver 进入接收缓冲区
 */
public class Mm7Test extends TestCase {

    /**
     * Static, so the setup below runs once for all tests in this class.
     */
    private static MMSCStandIn mmsc;

    /**
     * Buffers and CommManager are set up after ResourceThread.refresh has loaded the enterprise
     * and function rows inserted just before.
     */
    protected void setUp() throws Exception {
        if (mmsc == null) {
            TestServer.config("mm7");
            TestServer.cleanDatabase();
            TestServer.sql("INSERT INTO ENTERPRISE VALUES ('cw','00001')", "INSERT INTO FUNC_APPNUMBER VALUES (10,'12')");
            ResourceThread.refresh();
            BufferManager.getInstance().init();
            CommManager.init();
            mmsc = new MMSCStandIn(new MM7Config(Main.getCfg().get("comm/mm7/MM7_CONFIG_XML", "")), 600000);
            mmsc.start();
        }
    }

    /**
     * Each call builds a new send thread bound to the MM7 manager, and the tests call its send
     * directly.
     */
    private static CommSendThread sender() {
        CommSendThread t = new CommSendThread();
        t.setManager(CommManager.mm7Manager);
        return t;
    }

    public void testSubmitReachesMMSCAndFailsWhenItIsDown() throws Exception {
        MMSMessage msg = new MMSMessage();
        msg.setMsgId("1000001");
        msg.setFromCode("042200000112");
        msg.setSubject("主题");
        msg.addToReceiver("13900000001");
        msg.addBccReceiver("13900000002");
        MMSContent text = new MMSContent();
        text.setType(10);
        text.setContentId("a.txt");
        text.setContent("你好".getBytes("UTF-8"));
        msg.addContent(text);
        MM7SubmitRes res = sender().send(Mm7Util.changeToMM7SubmitReq(msg));
        assertEquals(1000, res.getStatusCode());
        assertTrue(res.getMessageID().length() > 0);

        MM7SubmitReq got = mmsc.getSubmits().get(mmsc.getSubmits().size() - 1);
        assertEquals("1000001", got.getTransactionID());
        assertEquals("042200000112", got.getSenderAddress());
        assertEquals("04220", got.getVASID());
        // Only the To receiver is checked here.
        assertEquals(Arrays.asList("13900000001"), got.getTo());
        MMContent part = got.getContent().getSubContents().get(0);
        assertEquals(MMConstants.ContentType.TEXT, part.getContentType());
        assertEquals("你好", new String(part.getContent(), "UTF-8"));

        mmsc.stop();
        try {
            assertNull(sender().send(Mm7Util.changeToMM7SubmitReq(msg)));
        } finally {
            mmsc.start();
        }
    }

    /**
     * Polls the receive buffer for up to 5 seconds (20 × 250 ms) and returns null if nothing
     * arrives.
     */
    private static MMSMessage fetchReceived() throws Exception {
        for (int i = 0; i < 20; i++) {
            MMSMessage msg = BufferManager.getInstance().getRecieveBuffer().fetch();
            if (msg != null) return msg;
            Thread.sleep(250);
        }
        return null;
    }

    public void testDeliverIsParsedIntoAnUplinkMessage() throws Exception {
        // The "+86" prefix must be stripped from the sender. The recipient address is expected to
        // resolve through the rows inserted in setUp to enterprise cw and function 10, with the
        // trailing "99" kept as the suffix.
        assertEquals(1000, mmsc.deliver("+8613900000001", "04220000011299", "上行", "你好"));
        MMSMessage msg = fetchReceived();
        assertEquals("13900000001", msg.getFromCode());
        assertEquals("cw", msg.getSender().getEid());
        assertEquals("12", msg.getSender().getAppNumber());
        assertEquals(10, msg.getSender().getFuncid());
        assertEquals("99", msg.getSender().getSuffix());
        assertEquals(0, msg.getSender().getPatterned());
        assertEquals("上行", msg.getSubject());
        assertEquals(Arrays.asList("04220000011299"), msg.getToList());
        MMSContent content = msg.getContent(0);
        assertEquals(10, content.getType());
        assertEquals("你好", new String(content.getContent(), "UTF-8"));

        // 86 前缀同样去掉; 不属于本服务号码的接收地址没有企业
        assertEquals(1000, mmsc.deliver("8613900000002", "10086", "上行2", "x"));
        msg = fetchReceived();
        assertEquals("13900000002", msg.getFromCode());
        // For an address that resolves to no enterprise, the message still arrives, with eid "eid"
        // and function 0.
        assertEquals("eid", msg.getSender().getEid());
        assertEquals(0, msg.getSender().getFuncid());
    }

    public void testDeliveryReportRecipientIsNormalised() throws Exception {
        // The "+86" and "0086" prefixes are removed, a plain number is unchanged, and an empty
        // recipient is replaced by the request's sender.
        String[][] cases = { { "+8613900000009", "13900000009" }, { "008613900000008", "13900000008" },
                { "13900000007", "13900000007" }, { "", "04220" } };
        for (int i = 0; i < cases.length; i++) {
            MM7DeliveryReportReq req = new MM7DeliveryReportReq();
            req.setTransactionID("t" + i);
            req.setMessageID("m" + i);
            req.setRecipient(cases[i][0]);
            req.setSender("04220");
            req.setMMStatus(1);
            req.setTimeStamp(new Date());
            MM7VASPRes res = new MMSReceiver().doDeliveryReport(req);
            assertEquals(1000, res.getStatusCode());
        }
        for (int i = 0; i < cases.length; i++) {
            ReportInfo report = null;
            for (int k = 0; k < 20 && report == null; k++) {
                // The reports are read in the order they were sent, so the buffer is expected to
                // hand them out first in, first out.
                report = BufferManager.getInstance().getReportBuffer().fetch();
                if (report == null) Thread.sleep(250);
            }
            assertEquals("m" + i, report.getMessageId());
            assertEquals(cases[i][1], report.getMobile());
            assertEquals(1, report.getState());
        }
    }
}
