/*
 * Tests delivery and read reports end to end against a server started for the "report"
 * configuration together with an MMSCStandIn. send submits a message through the RMI client and
 * waits until it is stored in MMSS_. The first test then checks that both receivers end with
 * matched reports in MMSST_ and MMSRPT_ and that the wait buffer is empty. The second feeds a
 * report for an unknown message straight into MMSReceiver, and the third has the MMSC send a read
 * reply.
 */
package com.alteto.meip.mms.thread;

import com.alteto.meip.mms.buffer.BufferManager;
import com.alteto.meip.mms.client.MMSContent;
import com.alteto.meip.mms.client.MMSMessage;
import com.alteto.meip.mms.client.MMSMessageClient;
import com.alteto.meip.mms.client.MMSUtil;
import com.alteto.meip.mms.comm.mm7.MMSReceiver;
import com.alteto.meip.mms.test.TestServer;
import com.cmcc.mm7.vasp.message.MM7DeliveryReportReq;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import junit.framework.TestCase;
import mmsc.MMSCStandIn;

/**
 * 状态报告: MMSC的报告与等待报告的彩信匹配, 记入 MMSST_ 和 MMSRPT_
 */
public class ReportTest extends TestCase {

    /**
     * Static, so the server and MMSC are started once, in the first setUp, and shared by every
     * test here; no tearDown stops them.
     */
    private static MMSCStandIn mmsc;

    protected void setUp() throws Exception {
        if (mmsc == null) {
            mmsc = TestServer.startServer("report", 1000);
        }
    }

    /**
     * 经RMI发一条彩信, 等它记入 MMSS_
     */
    static void send(String subject, String... receivers) throws Exception {
        MMSMessage msg = new MMSMessage();
        msg.setSender("cw", "admin", 10);
        msg.setSubject(subject);
        MMSContent content = new MMSContent();
        content.setContent("x".getBytes());
        content.setContentId("text1");
        msg.addContent(content);
        for (int i = 0; i < receivers.length; i++) msg.addToReceiver(receivers[i]);
        // A return value of 0 from the client's send is what the test requires before looking at
        // the database.
        assertEquals(0, new MMSMessageClient("127.0.0.1", 8810, "user", "password").send(msg));
        String mmss = MMSUtil.getTableName("MMSS_");
        // The subject is spliced into the SQL, so it must hold no quote; each test uses its own
        // subject, because two matching rows would give ["1","1"] and fail.
        assertEquals(Arrays.asList("1"), TestServer.waitRows("select 1 from " + mmss + " where FSUBJECT='" + subject + "'",
                Arrays.asList("1"), 10));
    }

    public void testReportsAreMatchedAndRecorded() throws Exception {
        send("报告", "13900000001", "13900000002");
        String mmsst = MMSUtil.getTableName("MMSST_");
        List expected = Arrays.asList("13900000001|1|10", "13900000002|1|10");
        // The query has no filter, so these two receivers must be the only rows in MMSST_ of this
        // configuration.
        assertEquals(expected, TestServer.waitRows("select FMOBILE,FREC_TYPE,FMSTATUS from " + mmsst
                + " order by FMOBILE", expected, 15));
        expected = Arrays.asList("13900000001|10|1", "13900000002|10|1");
        // Reports are joined to the sent rows on message id and mobile; matching state 1 is what a
        // matched report carries here.
        assertEquals(expected, TestServer.waitRows("select R.FMOBILE,R.FSTATUS,R.FMATCHING_STATE from "
                + MMSUtil.getTableName("MMSRPT_") + " R, " + mmsst + " S where R.FMSGID=S.FMSGID and R.FMOBILE=S.FMOBILE"
                + " order by R.FMOBILE", expected, 5));
        // Once both reports are matched, no message may still be waiting in the buffer.
        assertEquals(0, BufferManager.getInstance().getWaitForReportBuffer().getMmsSendSize());
    }

    public void testReportForNothingSentIsNotMatched() throws Exception {
        MM7DeliveryReportReq req = new MM7DeliveryReportReq();
        req.setTransactionID("t1");
        req.setMessageID("nosuchmessage");
        req.setRecipient("+8613900000009");
        req.setSender("04220");
        req.setMMStatus(2);
        req.setTimeStamp(new Date());
        // The report is passed to the receiver directly, without HTTP, and answered with 1000 even
        // though nothing matches it.
        assertEquals(1000, new MMSReceiver().doDeliveryReport(req).getStatusCode());
        // The recipient was given as +8613900000009 but is stored without the +86; matching state
        // 2 marks the report that matched nothing, as against 1 above.
        List expected = Arrays.asList("13900000009|-10|2");
        assertEquals(expected, TestServer.waitRows("select FMOBILE,FSTATUS,FMATCHING_STATE from "
                + MMSUtil.getTableName("MMSRPT_") + " where FMSGID='nosuchmessage'", expected, 10));
    }

    public void testReadReplyIsAnswered() throws Exception {
        assertEquals(1000, mmsc.readReply("13900000001", "anymessage"));
    }
}
