/*
 * Tests how the wait-for-report buffer and report matching behave around the report time-out. The
 * first test races a thread that matches reports through find against saveForTimeOut on the main
 * thread, and requires each receiver to be counted exactly once, either as matched or as a row in
 * MMSST_. The second runs the server with a short maxtime and checks that the rows first appear
 * with status 2 and are later updated in place to 10.
 */
package com.alteto.meip.mms.thread;

import com.alteto.meip.mms.DB.DatabaseManager;
import com.alteto.meip.mms.buffer.dbbuffer.WaitForReportBuffer;
import com.alteto.meip.mms.client.MMSMessage;
import com.alteto.meip.mms.client.MMSUtil;
import com.alteto.meip.mms.client.ReportInfo;
import com.alteto.meip.mms.test.TestServer;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import junit.framework.TestCase;

/**
 * 等待报告超时: 接收者先以状态2记入 MMSST_, 之后到达的报告更新这些记录
 */
public class LateReportTest extends TestCase {

    public void testReportRacingTheTimeOutIsCountedOnce() throws Exception {
        TestServer.config("latereport");
        DatabaseManager.init();
        // Ten rounds give the race more chances to interleave; each round uses its own id, so rows
        // from earlier rounds are not counted.
        for (int round = 0; round < 10; round++) {
            final String id = "race" + round;
            final WaitForReportBuffer buffer = new WaitForReportBuffer();
            buffer.setMaxTime(-1);
            MMSMessage msg = new MMSMessage();
            msg.setId(id);
            msg.setSender("cw", "admin", 10);
            msg.setTime(new Date());
            // The receivers are 13900000000 to 13900000999, the same numbers the report thread
            // uses below.
            for (int i = 0; i < 1000; i++) msg.addToReceiver(String.valueOf(13900000000L + i));
            buffer.add(id, msg);
            // A one-element array lets the lambda count; only the report thread writes it, and the
            // join below makes its final value visible here.
            final int[] found = new int[1];
            Thread reports = new Thread(() -> {
                for (int i = 0; i < 1000; i++) {
                    ReportInfo report = new ReportInfo();
                    report.setMessageId(id);
                    report.setMobile(String.valueOf(13900000000L + i));
                    report.setDoneTime(new Timestamp(System.currentTimeMillis()));
                    if (buffer.find(report) != null) found[0]++;
                }
            });
            // The reports start first, so find and saveForTimeOut run at the same time on the same
            // buffer.
            reports.start();
            buffer.saveForTimeOut();
            reports.join();
            List rows = TestServer.rows("select count(*) from " + MMSUtil.getTableName("MMSST_") + " where FMMSS_ID='" + id + "'");
            // Every receiver must be either matched or saved, never both or neither: for example,
            // if 400 reports were matched before the save, exactly 600 rows must exist for this
            // id.
            assertEquals(1000, found[0] + Integer.parseInt((String) rows.get(0)));
        }
    }

    public void testLateReportUpdatesTimedOutRows() throws Exception {
        // Overrides buffer/waitforreportbuffer/maxtime for this server, so receivers reach the
        // time-out before their reports are answered.
        TestServer.startServer("latereport", 6000, "buffer/waitforreportbuffer/maxtime", "1000");
        ReportTest.send("迟到", "13900000001", "13900000002");
        String query = "select FMOBILE,FMSTATUS from " + MMSUtil.getTableName("MMSST_") + " order by FMOBILE";
        List timedOut = Arrays.asList("13900000001|2", "13900000002|2");
        // Each row comes back as its column values joined with "|"; status 2 marks the receivers
        // recorded by the time-out.
        assertEquals(timedOut, TestServer.waitRows(query, timedOut, 5));
        List delivered = Arrays.asList("13900000001|10", "13900000002|10");
        // The query has no filter, so still getting exactly two rows shows that the late reports
        // changed the existing rows rather than adding new ones.
        assertEquals(delivered, TestServer.waitRows(query, delivered, 15));
    }
}
