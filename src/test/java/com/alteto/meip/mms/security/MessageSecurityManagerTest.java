/*
 * Tests MessageSecurityManager.checkSend on four kinds of rule. It checks the sender's address,
 * the number of receivers in one message, send totals per enterprise and per user within a period,
 * and sensitive words. setUp rebuilds the control tables for every test and re-initialises the
 * manager from them. Refusals come back as SecurityException codes. The test also checks that the
 * changed counts are written back on onTerminal, and that refused sensitive messages are stored.
 */
package com.alteto.meip.mms.security;

import com.alteto.meip.mms.DB.DatabaseManager;
import com.alteto.meip.mms.client.Define;
import com.alteto.meip.mms.client.MMSContent;
import com.alteto.meip.mms.client.MMSMessage;
import com.alteto.meip.mms.test.TestServer;

import java.util.Arrays;
import java.util.Date;

import junit.framework.TestCase;

/**
 * 消息鉴权的规则: 应用地址, 单次号码数, 企业与用户的周期发送量, 敏感字
 */
public class MessageSecurityManagerTest extends TestCase {

    /**
     * The only client address registered as an application system in setUp.
     */
    private static final String APP = "127.0.0.1";

    protected void setUp() throws Exception {
        TestServer.config("security");
        TestServer.cleanDatabase();
        TestServer.sql("INSERT INTO AREA VALUES (1, 10)",
                "INSERT INTO APPSYSTEM VALUES ('app1', 1, 'app', '" + APP + "', 1)",
                // 企业: toLimit 单次最多3个号码; dayLimit 每日5个; oldDay 昨天已满; monthUser 的用户每月2个
                "INSERT INTO E_MMS_CONTROL (EID,E_NORMAL_LIMIT,E_LIMIT_NUM,E_LIMIT_UNIT,E_SEND_COUNT,E_COUNT_TIME) VALUES"
                        + " ('toLimit',0,3,0,0,NOW()), ('dayLimit',5,0,0,3,NOW()),"
                        + " ('oldDay',5,0,0,5,NOW() - INTERVAL 1 DAY)",
                "INSERT INTO U_MMS_CONTROL (EID,UserID,U_LIMIT_NUM,U_LIMIT_UNIT,U_SEND_COUNT,U_COUNT_TIME) VALUES"
                        + " ('monthUser','u1',2,2,0,NOW())",
                "INSERT INTO SENSITIVE_MATCH VALUES (1, 3, 'include')",
                "INSERT INTO SENSITIVE_WORD (EID,W_LAYER,SWORD,SENSITIVE_ID) VALUES ('bad','0','坏词',1), (NULL,0,'全局',1)");
        // The manager is initialised after the control rows are inserted, so it loads the limits
        // and counts shown above.
        DatabaseManager.pureInit();
        MessageSecurityManager.init();
    }

    private static MMSMessage message(String eid, String subject, String text, int receivers) throws Exception {
        MMSMessage msg = new MMSMessage();
        msg.setSender(eid, "u1", 10);
        msg.setId("id" + eid + receivers);
        msg.setSubject(subject);
        msg.setSubmitTime(new Date());
        MMSContent content = new MMSContent();
        content.setType(MMSContent.MMS_CONTENT_TYPE_TEXT);
        content.setContentId("t.txt");
        content.setContent(text.getBytes("UTF-8"));
        msg.addContent(content);
        for (int i = 0; i < receivers; i++) msg.addToReceiver("1390000000" + i);
        return msg;
    }

    /**
     * Returns 0 when the message passes and the SecurityException's error code when it is refused.
     */
    private static int refusal(String addr, MMSMessage msg) {
        try {
            MessageSecurityManager.getInstance().checkSend(addr, msg);
            return 0;
        } catch (SecurityException e) {
            return e.getECode();
        }
    }

    public void testClientAddressMustBeAnAppSystem() throws Exception {
        assertEquals(Define.SENDMSG_SECURITY, refusal("10.0.0.9", message("any", "s", "t", 1)));
        // A null client address is refused in the same way as an unknown one.
        assertEquals(Define.SENDMSG_SECURITY, refusal(null, message("any", "s", "t", 1)));
        assertEquals(0, refusal(APP, message("any", "s", "t", 1)));
    }

    public void testReceiverCountLimit() throws Exception {
        assertEquals(Define.SENDMSG_TO_LIMIT, refusal(APP, message("toLimit", "s", "t", 4)));
        assertEquals(0, refusal(APP, message("toLimit", "s", "t", 3)));
    }

    public void testPeriodLimitsCountReceiversAndRestartInANewPeriod() throws Exception {
        // The enterprise has already sent 3 of its 5 per day. Three more would make 6, so the
        // message is refused and not counted. Two more makes exactly 5 and passes, after which
        // even one more is refused.
        assertEquals(Define.SENDMSG_MSG_LIMIT, refusal(APP, message("dayLimit", "s", "t", 3)));
        assertEquals(0, refusal(APP, message("dayLimit", "s", "t", 2)));
        assertEquals(Define.SENDMSG_MSG_LIMIT, refusal(APP, message("dayLimit", "s", "t", 1)));

        // 昨天的计数不算今天的
        assertEquals(0, refusal(APP, message("oldDay", "s", "t", 5)));

        // This user's limit is 2 per period. Two receivers pass, and one more would make 3.
        assertEquals(0, refusal(APP, message("monthUser", "s", "t", 2)));
        assertEquals(Define.SENDMSG_MSG_LIMIT, refusal(APP, message("monthUser", "s", "t", 1)));

        // 同步时写回变动的计数
        MessageSecurityManager.onTerminal();
        // dayLimit rises from 3 to 5. oldDay restarted from 0 and rose to 5. toLimit is not used
        // in this test and stays 0.
        assertEquals(Arrays.asList("dayLimit|5", "oldDay|5", "toLimit|0"),
                TestServer.rows("select EID,E_SEND_COUNT from E_MMS_CONTROL order by EID"));
        assertEquals(Arrays.asList("2"), TestServer.rows("select U_SEND_COUNT from U_MMS_CONTROL"));
    }

    public void testSensitiveWordsOfTheEnterpriseOrOfAllAreRefusedAndKept() throws Exception {
        // The word belongs to enterprise bad, and it is found in the subject as well as in
        // content.
        assertEquals(Define.SENDMSG_SENSITIVE, refusal(APP, message("bad", "有坏词的标题", "t", 1)));
        // The same word from another enterprise passes, while a word whose EID is NULL is refused
        // for every enterprise.
        assertEquals(0, refusal(APP, message("other", "s", "别家的坏词", 1)));
        assertEquals(Define.SENDMSG_SENSITIVE, refusal(APP, message("other", "s", "全局的词", 2)));
        // Ids are "id" + eid + receiver count, so the two refused messages are idbad1 and
        // idother2, and only refused messages are stored.
        assertEquals(Arrays.asList("idbad1|bad|有坏词的标题", "idother2|other|s"),
                TestServer.rows("select FMMSS_ID,FEID,FSUBJECT from sensitive_mmss order by FMMSS_ID"));
        assertEquals(Arrays.asList("idbad1|t.txt|t"), TestServer.rows("select FMMSS_ID,FCONTENTID,FCONTENT from sensitive_mmsc"
                + " where FMMSS_ID='idbad1'"));
        // Each receiver of a refused message gets its own row.
        assertEquals(Arrays.asList("idbad1|13900000000", "idother2|13900000000", "idother2|13900000001"),
                TestServer.rows("select FMMSS_ID,FMOBILE from sensitive_mmst order by FMMSS_ID,FMOBILE"));
    }
}
