/*
 * Tests uplink messages that the MMSC delivers, which are stored in MMSR_ and MMSRC_ and fetched
 * by the application over RMI, either by enterprise or by pattern. Each message must be handed out
 * once, only to its own enterprise. Further tests run inserts concurrently with clearBuffer on a
 * ReceiveBufferForPattern and check that the function id must be positive.
 */
package com.alteto.meip.mms.thread;

import com.alteto.meip.mms.RMI.MMSService;
import com.alteto.meip.mms.buffer.mdbuffer.ReceiveBufferForPattern;
import com.alteto.meip.mms.client.MMSException;
import com.alteto.meip.mms.client.MMSMessage;
import com.alteto.meip.mms.client.MMSUtil;
import com.alteto.meip.mms.test.TestServer;

import java.rmi.Naming;
import java.util.Arrays;
import java.util.List;

import junit.framework.TestCase;
import mmsc.MMSCStandIn;

/**
 * 上行彩信: MMSC送来的彩信记入 MMSR_ 与 MMSRC_, 应用经RMI取一次
 */
public class UplinkTest extends TestCase {

    private static MMSCStandIn mmsc;

    protected void setUp() throws Exception {
        if (mmsc == null) {
            mmsc = TestServer.startServer("uplink", 600000);
        }
    }

    private static MMSService service() throws Exception {
        // A fresh RMI lookup of MMSService on port 8810 is made on each call.
        return (MMSService) Naming.lookup("rmi://127.0.0.1:8810/MMSService");
    }

    private static MMSMessage[] waitFor(MMSService service, String pattern) throws Exception {
        MMSMessage[] msgs = null;
        // The loop polls at most 40 times, 250 ms apart (about 10 s), stops at the first non-null
        // result and returns null if nothing arrived.
        for (int i = 0; i < 40 && msgs == null; i++) {
            Thread.sleep(250);
            // 别的企业取不到, 也取不走
            if (pattern == null) assertNull(service.receive("other", 10, null));
            msgs = pattern == null ? service.receive("cw", 10, null) : service.recvByPatternFun("cw", pattern, 10);
        }
        return msgs;
    }

    public void testUplinkIsRecordedAndReceivedOnce() throws Exception {
        assertEquals(1000, mmsc.deliver("+8613900000001", "042200000112", "上行", "你好"));
        MMSMessage[] msgs = waitFor(service(), null);
        assertEquals(1, msgs.length);
        // The sender's +86 prefix is stripped before the number is stored as FromCode.
        assertEquals("13900000001", msgs[0].getFromCode());
        assertEquals("上行", msgs[0].getSubject());
        // A second receive gives null, so the first one took the message out of the buffer.
        assertNull(service().receive("cw", 10, null));

        List expected = Arrays.asList("cw|13900000001|上行|你好");
        // The id returned over RMI is the FMMSR_ID key, linking the MMSR_ row with its text in
        // MMSRC_.
        assertEquals(expected, TestServer.rows("select R.FEID,R.FUP_NUM,R.FSUBJECT,C.FCONTENT from "
                + MMSUtil.getTableName("MMSR_") + " R, " + MMSUtil.getTableName("MMSRC_")
                + " C where R.FMMSR_ID=C.FMMSR_ID and R.FMMSR_ID='" + msgs[0].getId() + "'"));
    }

    public void testUplinkByPatternIsReceivedOnce() throws Exception {
        // Pattern mode is switched on only for this test; the finally block below reapplies the
        // plain configuration so later tests run without it.
        TestServer.config("uplink", "business/isABCPattern", "true");
        try {
            // 服务号码 + 企业代码 + 模式 2 + 应用号
            assertEquals(1000, mmsc.deliver("13900000003", "0422000001212", "模式", "B"));
            // A different pattern number gets nothing.
            assertNull(service().recvByPatternFun("cw", "1", 10));
            MMSMessage[] msgs = waitFor(service(), "2");
            assertEquals(1, msgs.length);
            assertEquals("模式", msgs[0].getSubject());
            // The pattern recorded on the sender is the one the message was delivered under.
            assertEquals(2, msgs[0].getSender().getPatterned());
            assertNull(service().recvByPatternFun("cw", "2", 10));
        } finally {
            TestServer.config("uplink");
        }
    }

    public void testPatternBufferTakesMessagesWhileItIsCleared() throws Exception {
        final ReceiveBufferForPattern buffer = new ReceiveBufferForPattern();
        buffer.init();
        Thread inserter = new Thread(() -> {
            for (int i = 0; i < 2000; i++) {
                MMSMessage msg = new MMSMessage();
                msg.setSender("cw", "u1", 0);
                // Distinct app numbers a0 to a1999 keep the inserted messages apart.
                msg.getSender().setAppNumber("a" + i);
                buffer.insert(msg);
            }
        });
        inserter.start();
        while (inserter.isAlive()) buffer.clearBuffer();
    }

    public void testFuncidMustBePositive() throws Exception {
        try {
            // A function id of 0 is rejected with an MMSException, just as -1 is below.
            service().receive("cw", 0, null);
            fail();
        } catch (MMSException e) {
        }
        try {
            service().recvByPatternFun("cw", "1", -1);
            fail();
        } catch (MMSException e) {
        }
    }
}
