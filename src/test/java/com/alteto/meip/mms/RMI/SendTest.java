package com.alteto.meip.mms.RMI;

import com.alteto.meip.mms.buffer.BufferManager;
import com.alteto.meip.mms.client.MMSContent;
import com.alteto.meip.mms.client.MMSException;
import com.alteto.meip.mms.client.MMSMessage;
import com.alteto.meip.mms.client.MMSMessageClient;
import com.alteto.meip.mms.client.MMSUtil;
import com.alteto.meip.mms.test.TestServer;
import com.cmcc.mm7.vasp.message.MM7SubmitReq;

import java.util.Arrays;
import java.util.List;

import junit.framework.TestCase;
import mmsc.MMSCStandIn;

/**
 * 发送: 应用经RMI交来的彩信被记录, 拆分并提交到MMSC
 */
public class SendTest extends TestCase {

    private static MMSCStandIn mmsc;

    protected void setUp() throws Exception {
        if (mmsc == null) {
            // 状态报告延后到测试之后, 彩信留在等待报告缓冲区
            mmsc = TestServer.startServer("send", 600000);
        }
    }

    private static MMSMessage message(String eid, String subject) throws Exception {
        MMSMessage msg = new MMSMessage();
        msg.setSender(eid, "admin", 10);
        msg.setSubject(subject);
        MMSContent content = new MMSContent();
        content.setType(10);
        content.setContentId("text1");
        content.setContent("测试".getBytes("UTF-8"));
        msg.addContent(content);
        return msg;
    }

    private static int send(MMSMessage msg) throws Exception {
        return new MMSMessageClient("127.0.0.1", 8810, "user", "password").send(msg);
    }

    /**
     * The To list has 12 numbers plus one repeat, then 3 Cc and 2 Bcc, giving 17 distinct
     * receivers. At no more than 10 per submit, 17 receivers need exactly 2 submits, and FSCOUNT
     * must read 17.
     */
    public void testMessageIsRecordedSplitAndSubmitted() throws Exception {
        MMSMessage msg = message("cw", "群发");
        for (int i = 0; i < 12; i++) msg.addToReceiver("139000000" + (10 + i));
        msg.addToReceiver("13900000010"); // 重复的接收者只发一次
        for (int i = 0; i < 3; i++) msg.addCcReceiver("138000000" + (10 + i));
        for (int i = 0; i < 2; i++) msg.addBccReceiver("137000000" + (10 + i));
        assertEquals(0, send(msg));

        String mmss = MMSUtil.getTableName("MMSS_");
        // Recording happens asynchronously after send returns, so this polls for up to 10 seconds.
        List rows = TestServer.waitRows("select FFROM_CODE,FSCOUNT,FSUBJECT from " + mmss, Arrays.asList("042200000112|17|群发"), 10);
        assertEquals(Arrays.asList("042200000112|17|群发"), rows);
        assertEquals(Arrays.asList("1|text1|10|测试"), TestServer.rows("select C.FNUMBER,C.FCONTENTID,C.FTYPE,C.FCONTENT from "
                + MMSUtil.getTableName("MMSC_") + " C, " + mmss + " S where C.FMMSS_ID=S.FMMSS_ID"));

        // Polls for up to 10 seconds (40 × 250 ms) until both split parts reach the
        // wait-for-report buffer.
        for (int i = 0; i < 40 && BufferManager.getInstance().getWaitForReportBuffer().getMmsSendSize() < 2; i++) {
            Thread.sleep(250);
        }
        assertEquals(2, BufferManager.getInstance().getWaitForReportBuffer().getMmsSendSize());
        List<MM7SubmitReq> submits = mmsc.getSubmits();
        int parts = 0, receivers = 0;
        for (int i = 0; i < submits.size(); i++) {
            MM7SubmitReq submit = submits.get(i);
            if (!"群发".equals(submit.getSubject())) continue;
            parts++;
            int n = size(submit.getTo()) + size(submit.getCc()) + size(submit.getBcc());
            assertTrue(n <= 10);
            receivers += n;
            assertEquals("042200000112", submit.getSenderAddress());
        }
        assertEquals(2, parts);
        assertEquals(17, receivers);
    }

    private static int size(List list) {
        return list == null ? 0 : list.size();
    }

    /**
     * An empty enterprise id and an unknown one are each refused with their own description,
     * thrown to the client as MMSException.
     */
    public void testEnterpriseMustBeGivenAndKnown() throws Exception {
        try {
            send(message("", "无企业"));
            fail();
        } catch (MMSException e) {
            assertEquals("企业ID不能为空", e.getDesc());
        }
        try {
            send(message("nobody", "未知企业"));
            fail();
        } catch (MMSException e) {
            assertEquals("企业不存在", e.getDesc());
        }
    }

    /**
     * send still returns 0; the MMSC's refusal arrives later. Each receiver is then stored with
     * FREC_TYPE 1 for To and 2 for Cc, and with status -2.
     */
    public void testSubmitRefusedByMMSCIsRecordedAsFailed() throws Exception {
        MMSMessage msg = message("cw", "拒绝");
        msg.addToReceiver("abc");
        msg.addCcReceiver("xyz");
        assertEquals(0, send(msg));
        String mmsst = MMSUtil.getTableName("MMSST_");
        List expected = Arrays.asList("abc|1|-2", "xyz|2|-2");
        assertEquals(expected, TestServer.waitRows("select FMOBILE,FREC_TYPE,FMSTATUS from " + mmsst
                + " where FMOBILE in ('abc','xyz') order by FMOBILE", expected, 15));
    }
}
