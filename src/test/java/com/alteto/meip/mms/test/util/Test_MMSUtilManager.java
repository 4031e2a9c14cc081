/*
 * Checks that splitMMS returns a small message whole and cuts larger ones into messages of at most
 * ten receivers. The lists are filled To first, then Cc, then Bcc, and each earlier list is sent
 * only once. getReceivers builds lists of consecutive numeric strings that serve as both input and
 * expected values, and a clone of the original serves as the expected message with only its
 * receiver lists replaced.
 */
package com.alteto.meip.mms.test.util;

import com.alteto.meip.mms.client.MMSMessage;
import com.alteto.meip.mms.test.client.Test_MMSMessage;
import com.alteto.meip.mms.util.MMSUtilManager;

import java.util.ArrayList;

import junit.framework.TestCase;

public class Test_MMSUtilManager extends TestCase{
	public void test_splitMMS() throws Exception
	{
		MMSMessage msg = Test_MMSMessage.getNewMessage();
		msg.addToReceiver("101");
		msg.addToReceiver("102");
		msg.addToReceiver("103");
		msg.addCcReceiver("201");
		msg.addCcReceiver("202");
		msg.addCcReceiver("203");
		msg.addBccReceiver("301");
		msg.addBccReceiver("302");
		msg.addBccReceiver("303");
		MMSMessage msg2 = (MMSMessage)msg.clone();
		Test_MMSMessage.equal(msg, msg2, true);
		MMSMessage[] msgs = MMSUtilManager.splitMMS(msg); 
		assertNotNull(msgs);
		// Nine receivers fit in one message, so the original comes back unchanged.
		assertEquals(msgs.length, 1);
		Test_MMSMessage.equal(msgs[0], msg2,true);
		
		// 25 + 26 + 31 receivers give 9 messages: To 10, 10, 5; Cc 5, 10, 10, 1; Bcc 9, 10, 10, 2.
		// Each boundary group shares a message with the tail of the previous list.
		msg.setToList(getReceivers(25, 101));//25
		msg.setCcList(getReceivers(26, 201));//26
		msg.setBccList(getReceivers(31, 301));//31
		msgs = MMSUtilManager.splitMMS(msg);
		assertNotNull(msgs);
		assertEquals(msgs.length, 9);
		
		msg2.setToList(getReceivers(10, 101));
		msg2.setCcList(null);
		msg2.setBccList(null);
		Test_MMSMessage.equal(msgs[0], msg2,true);

		msg2.setToList(getReceivers(10, 111));
		msg2.setCcList(null);
		msg2.setBccList(null);
		Test_MMSMessage.equal(msgs[1], msg2,true);
		
		msg2.setToList(getReceivers(5, 121));
		msg2.setCcList(getReceivers(5, 201));
		msg2.setBccList(null);
		Test_MMSMessage.equal(msgs[2], msg2,true);
		
		msg2.setToList(null);
		msg2.setCcList(getReceivers(10, 206));
		msg2.setBccList(null);
		Test_MMSMessage.equal(msgs[3], msg2,true);
		
		msg2.setToList(null);
		msg2.setCcList(getReceivers(10, 216));
		msg2.setBccList(null);
		Test_MMSMessage.equal(msgs[4], msg2,true);
		
		msg2.setToList(null);
		msg2.setCcList(getReceivers(1, 226));
		msg2.setBccList(getReceivers(9, 301));
		Test_MMSMessage.equal(msgs[5], msg2,true);
		
		msg2.setToList(null);
		msg2.setCcList(null);
		msg2.setBccList(getReceivers(10, 310));
		Test_MMSMessage.equal(msgs[6], msg2,true);
		
		msg2.setToList(null);
		msg2.setCcList(null);
		msg2.setBccList(getReceivers(10, 320));
		Test_MMSMessage.equal(msgs[7], msg2,true);
		
		msg2.setToList(null);
		msg2.setCcList(null);
		msg2.setBccList(getReceivers(2, 330));
		Test_MMSMessage.equal(msgs[8], msg2,true);
		assertTrue(true);
	}
	public void test_splitMMSCountsToCcAndBccTogether() throws Exception
	{
		// To 与 Cc 合计超过10个: 第一封补满10个, To 只在第一封
		MMSMessage msg = Test_MMSMessage.getNewMessage();
		msg.setLinkedID("linked");
		msg.setToList(getReceivers(5, 101));
		msg.setCcList(getReceivers(8, 201));
		MMSMessage[] msgs = MMSUtilManager.splitMMS(msg);
		// 5 To leave room for 5 Cc in the first message, and the other 3 Cc go alone in the
		// second.
		assertEquals(2, msgs.length);
		assertEquals(getReceivers(5, 101), msgs[0].getToList());
		assertEquals(getReceivers(5, 201), msgs[0].getCcList());
		assertNull(msgs[1].getToList());
		assertEquals(getReceivers(3, 206), msgs[1].getCcList());
		// The first message is a clone, so it must still carry the linkedID.
		assertEquals("linked", msgs[0].getLinkedID());

		// Bcc 分成两封时 To 只收一次
		msg.setToList(getReceivers(3, 101));
		// msg was changed by the previous split, so every list is reset here; 3 To leave 7 Bcc
		// slots, and the other 5 start at 308.
		msg.setCcList(null);
		msg.setBccList(getReceivers(12, 301));
		msgs = MMSUtilManager.splitMMS(msg);
		assertEquals(2, msgs.length);
		assertEquals(getReceivers(3, 101), msgs[0].getToList());
		assertEquals(getReceivers(7, 301), msgs[0].getBccList());
		assertNull(msgs[1].getToList());
		assertEquals(getReceivers(5, 308), msgs[1].getBccList());

		// 正好10个接收者不拆分
		msg.setToList(getReceivers(10, 101));
		msg.setBccList(null);
		msgs = MMSUtilManager.splitMMS(msg);
		// Ten receivers exactly reach splitCount, which splitReciever treats as no split.
		assertEquals(1, msgs.length);
		assertEquals(getReceivers(10, 101), msgs[0].getToList());
	}

	/**
	 * Returns count strings counting up from begin; for example, (3, 101) gives 101, 102, 103.
	 */
	private ArrayList getReceivers(int count, int begin)
	{
		ArrayList recList = new ArrayList(count);
		for(int i = 0;i < count;i++)
			recList.add(String.valueOf(i+begin));
		return recList;
	}
}
