package com.alteto.meip.mms.thread;

import com.alteto.meip.mms.client.MMSUtil;
import com.alteto.meip.mms.test.TestServer;

import java.util.Arrays;
import java.util.List;

import junit.framework.TestCase;

/**
 * 等待报告超时: 接收者先以状态2记入 MMSST_, 之后到达的报告更新这些记录
 */
public class LateReportTest extends TestCase {

    public void testLateReportUpdatesTimedOutRows() throws Exception {
        TestServer.startServer("latereport", 6000, "buffer/waitforreportbuffer/maxtime", "1000");
        ReportTest.send("迟到", "13900000001", "13900000002");
        String query = "select FMOBILE,FMSTATUS from " + MMSUtil.getTableName("MMSST_") + " order by FMOBILE";
        List timedOut = Arrays.asList("13900000001|2", "13900000002|2");
        assertEquals(timedOut, TestServer.waitRows(query, timedOut, 5));
        List delivered = Arrays.asList("13900000001|10", "13900000002|10");
        assertEquals(delivered, TestServer.waitRows(query, delivered, 15));
    }
}
