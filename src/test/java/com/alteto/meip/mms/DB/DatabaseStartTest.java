/*
 * Tests the database side of service startup: creating this period's and next period's record
 * tables, and writing rows for a sent message and its contents. Each test first rebuilds the
 * "dbstart" configuration and empties the database through TestServer. The tests then call
 * DatabaseManager, the per-table append methods or MMSDB, and read the results back as "|"-joined
 * rows. One test runs no SQL and only formats timestamps from eight threads at once.
 */
package com.alteto.meip.mms.DB;

import com.alteto.meip.mms.client.MMSContent;
import com.alteto.meip.mms.client.MMSMessage;
import com.alteto.meip.mms.client.MMSUtil;
import com.alteto.meip.mms.test.TestServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import junit.framework.TestCase;

/**
 * 服务启动的数据库部分: 建当期与下期的记录表; 发送彩信的记录
 */
public class DatabaseStartTest extends TestCase {

    /**
     * Keeps only the names that match the period-table pattern, which is the same pattern
     * TestServer.cleanDatabase drops, so permanent tables are ignored.
     */
    private List periodTables() throws Exception {
        List names = new ArrayList();
        List rows = TestServer.rows("show tables");
        for (int i = 0; i < rows.size(); i++) {
            if (((String) rows.get(i)).matches("MMS[A-Z]*_\\d{6}")) names.add(rows.get(i));
        }
        return names;
    }

    /**
     * The second init must leave the period tables exactly as they were, so creating tables at
     * startup may not fail on, or duplicate, tables that already exist.
     */
    public void testInitCreatesThisAndNextPeriodTablesOnce() throws Exception {
        TestServer.config("dbstart");
        TestServer.cleanDatabase();
        DatabaseManager.init();
        List expected = new ArrayList(Arrays.asList(MMSUtil.getAllTableName()));
        expected.addAll(Arrays.asList(MMSUtil.getNextAllTableName()));
        List tables = periodTables();
        // Twelve period tables in all; containsAll then checks that every name from both period
        // lists is among them.
        assertEquals(12, tables.size());
        assertTrue(tables.containsAll(expected));
        assertTrue(MMSUtil.getTableName("MMSS_").endsWith("01"));

        // 第二次启动时表已存在, 不再建表
        DatabaseManager.init();
        assertEquals(tables, periodTables());
    }

    /**
     * No connection is passed in, so each append opens and commits its own. The test checks that a
     * failing call commits nothing.
     */
    public void testFailedInsertWithoutCallersConnectionLeavesNoRows() throws Exception {
        TestServer.config("dbstart");
        TestServer.cleanDatabase();
        DatabaseManager.init();
        MMSContent good = new MMSContent();
        good.setContentId("part0");
        good.setContent("内容".getBytes("UTF-8"));
        // The second MMSContent has neither id nor content set, and every call with this list is
        // expected to throw.
        List contents = Arrays.asList(good, new MMSContent());
        for (int i = 0; i < 2; i++) {
            try {
                if (i == 0) MMSRCDB.append(contents, "r1", null);
                else SSTMMSCDB.append(contents, "s1", null);
                fail();
            } catch (Exception e) {
            }
        }
        try {
            // The second number is far longer than a mobile number, and this call is also expected
            // to throw.
            SSTMMSTDB.append(Arrays.asList("13900000001", "139000000021390000000213900000002139000000021"), "s1",
                    new java.sql.Timestamp(System.currentTimeMillis()), null);
            fail();
        } catch (Exception e) {
        }
        // A single row "0|0|0" means the received-contents table and both sensitive tables are all
        // empty after the three failed calls.
        assertEquals(Arrays.asList("0|0|0"), TestServer.rows("select (select count(*) from " + MMSUtil.getTableName("MMSRC_")
                + "), (select count(*) from sensitive_mmsc), (select count(*) from sensitive_mmst)"));
    }

    /**
     * Eight threads each format the timestamp for a different day 20000 times; any result that
     * differs from the expected string is collected, so shared formatter state would show up as a
     * non-empty list.
     */
    public void testTimestampsFormattedByManyThreadsAtOnce() throws Exception {
        final List wrong = Collections.synchronizedList(new ArrayList());
        Thread[] threads = new Thread[8];
        for (int t = 0; t < threads.length; t++) {
            final int day = t + 1;
            threads[t] = new Thread(() -> {
                Date time = new GregorianCalendar(2026, 0, day, 10, 20, 30).getTime();
                // Days run from 1 to 8, so the fixed "0" before the day always gives a two-digit
                // day.
                String expected = "'2026-01-0" + day + " 10:20:30'";
                for (int i = 0; i < 20000; i++) {
                    String s = DatabaseManager.getTimestampSqlString(time);
                    if (!s.equals(expected)) wrong.add(s);
                }
            });
            threads[t].start();
        }
        for (int t = 0; t < threads.length; t++) threads[t].join();
        assertEquals(Collections.emptyList(), wrong);
    }

    /**
     * FSCOUNT is expected to be 2, one To plus one Cc receiver. Contents are numbered 1 and 2 in
     * the order they were added, which the query's order by FNUMBER relies on.
     */
    public void testSentMessageIsRecordedWithItsContents() throws Exception {
        TestServer.config("dbstart");
        TestServer.cleanDatabase();
        DatabaseManager.init();
        MMSMessage msg = new MMSMessage();
        msg.setId(MMSUtil.buildMessageId());
        msg.setSender("e1", "u1", 10);
        msg.setSubmitTime(new Date());
        msg.setFromCode("042200000112");
        msg.setSubject("标题");
        msg.addToReceiver("13900000001");
        msg.addCcReceiver("13900000002");
        for (int i = 0; i < 2; i++) {
            MMSContent c = new MMSContent();
            c.setContentId("part" + i);
            c.setType(i == 0 ? 10 : 30);
            c.setContent(("内容" + i).getBytes("UTF-8"));
            msg.addContent(c);
        }
        MMSDB.append(msg);
        assertEquals(Arrays.asList(msg.getId() + "|e1|u1|2|042200000112|标题"),
                TestServer.rows("select FMMSS_ID,FEID,FUID,FSCOUNT,FFROM_CODE,FSUBJECT from " + MMSUtil.getTableName("MMSS_")));
        assertEquals(Arrays.asList(msg.getId() + "|1|part0|10|内容0", msg.getId() + "|2|part1|30|内容1"),
                TestServer.rows("select FMMSS_ID,FNUMBER,FCONTENTID,FTYPE,FCONTENT from "
                        + MMSUtil.getTableName("MMSC_") + " order by FNUMBER"));
    }
}
