package com.alteto.meip.mms.DB;

import com.alteto.meip.mms.client.MMSContent;
import com.alteto.meip.mms.client.MMSMessage;
import com.alteto.meip.mms.client.MMSUtil;
import com.alteto.meip.mms.test.TestServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import junit.framework.TestCase;

/**
 * 服务启动的数据库部分: 建当期与下期的记录表; 发送彩信的记录
 */
public class DatabaseStartTest extends TestCase {

    private List periodTables() throws Exception {
        List names = new ArrayList();
        List rows = TestServer.rows("show tables");
        for (int i = 0; i < rows.size(); i++) {
            if (((String) rows.get(i)).matches("MMS[A-Z]*_\\d{6}")) names.add(rows.get(i));
        }
        return names;
    }

    public void testInitCreatesThisAndNextPeriodTablesOnce() throws Exception {
        TestServer.config("dbstart");
        TestServer.cleanDatabase();
        DatabaseManager.init();
        List expected = new ArrayList(Arrays.asList(MMSUtil.getAllTableName()));
        expected.addAll(Arrays.asList(MMSUtil.getNextAllTableName()));
        List tables = periodTables();
        assertEquals(12, tables.size());
        assertTrue(tables.containsAll(expected));
        assertTrue(MMSUtil.getTableName("MMSS_").endsWith("01"));

        // 第二次启动时表已存在, 不再建表
        DatabaseManager.init();
        assertEquals(tables, periodTables());
    }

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
