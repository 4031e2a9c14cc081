/*
 * Test helpers that build one fully populated MMS message and assert that two messages agree field
 * by field. getNewMessage sets the sender, ids, fee, priority, subject and both times and adds a
 * single text content, but no receivers; equal checks those same fields and the content
 * collection, and checks the To, Cc and Bcc lists only when asked.
 */
package com.alteto.meip.mms.test.client;

import com.alteto.meip.mms.client.MMSContent;
import com.alteto.meip.mms.client.MMSMessage;

import java.util.Date;

import junit.framework.Assert;

/**
 * 测试用彩信: 构造一条彩信, 比较两条彩信
 */
public class Test_MMSMessage {

    public static MMSMessage getNewMessage() throws Exception {
        MMSMessage msg = new MMSMessage();
        msg.setSender("eid", "uid", 10);
        msg.setId("id");
        msg.setMsgId("msgId");
        msg.setClientId("clientId");
        msg.setContentType(MMSMessage.MMS_TYPE_MIXED);
        msg.setFeeCode(1);
        msg.setFeeN0("feeNo");
        msg.setFromCode("fromCode");
        msg.setPriority(MMSMessage.MMS_PRIORITY_HIGH);
        msg.setSubject("subject");
        // Both times come from the clock at call time, so two messages built by separate calls may
        // differ here; equal suits comparing a message with a copy of it.
        msg.setSubmitTime(new Date());
        msg.setTime(new Date());
        MMSContent content = new MMSContent();
        content.setType(MMSContent.MMS_CONTENT_TYPE_TEXT);
        content.setContentId("text.txt");
        // The text is stored as UTF-8 bytes, so a copy compares equal only if the same bytes
        // survive the round trip.
        content.setContent("测试".getBytes("UTF-8"));
        msg.addContent(content);
        return msg;
    }

    /**
     * 断言两条彩信的字段相同; withReceivers 为 true 时也比较 To, Cc, Bcc
     */
    public static void equal(MMSMessage a, MMSMessage b, boolean withReceivers) {
        Assert.assertEquals(a.getId(), b.getId());
        Assert.assertEquals(a.getMsgId(), b.getMsgId());
        Assert.assertSame(a.getSender(), b.getSender());
        Assert.assertEquals(a.getClientId(), b.getClientId());
        Assert.assertEquals(a.getContentType(), b.getContentType());
        Assert.assertEquals(a.getFeeCode(), b.getFeeCode());
        Assert.assertEquals(a.getFeeN0(), b.getFeeN0());
        Assert.assertEquals(a.getFromCode(), b.getFromCode());
        Assert.assertEquals(a.getPriority(), b.getPriority());
        Assert.assertEquals(a.getSubject(), b.getSubject());
        Assert.assertEquals(a.getSubmitTime(), b.getSubmitTime());
        Assert.assertEquals(a.getTime(), b.getTime());
        // The content collections are compared with their equals, which in turn relies on how each
        // content compares.
        Assert.assertEquals(a.getContentCollection(), b.getContentCollection());
        // When false, a message whose receiver lists were not carried along can still pass.
        if (withReceivers) {
            Assert.assertEquals(a.getToList(), b.getToList());
            Assert.assertEquals(a.getCcList(), b.getCcList());
            Assert.assertEquals(a.getBccList(), b.getBccList());
        }
    }
}
