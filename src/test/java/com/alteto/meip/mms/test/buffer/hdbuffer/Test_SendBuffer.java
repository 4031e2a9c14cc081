/*
 * Tests SendBuffer. setUp reads the configuration and initializes the BufferManager singleton,
 * then each test builds and initializes its own SendBuffer. One test expects add of a single
 * priority-3 MMSMessage to return 0. One expects fetch on a just-initialized buffer to return
 * null. One checks canAdd for priority 3 as the buffer grows from one to ten added messages.
 */
package com.alteto.meip.mms.test.buffer.hdbuffer;

import com.alteto.meip.mms.Main;
import com.alteto.meip.mms.buffer.BufferManager;
import com.alteto.meip.mms.buffer.hdbuffer.SendBuffer;
import com.alteto.meip.mms.client.MMSContent;
import com.alteto.meip.mms.client.MMSMessage;

import java.util.Date;

import junit.framework.TestCase;

public class Test_SendBuffer extends TestCase{
  /**
   * setUp runs before every test, so the singleton's init is called once per test, each time after
   * the configuration has been read.
   */
  protected void setUp(){
    Main.readConfig();
    BufferManager.getInstance().init();
  }
  public void testAdd(){
    Main.readConfig();
	  SendBuffer sendBuffer=new SendBuffer();
	  sendBuffer.init();
	  //初始化一个MMSMessage
	  MMSMessage msg=new MMSMessage();
	  msg.setSender("eid","uid",0);
	  msg.setClientId("clientId");
	  msg.setAbandonTime(10);
	  msg.setContentType(1);
	  msg.setFeeCode(31);
	  msg.setFeeN0("feeNO");
	  msg.setFromCode("fromCode");
	  msg.setId("id");
	  msg.setSubmitTime(new Date());
	  msg.setPresentationId("presentationId");
	  msg.setPriority(3);
	  msg.setStatus(12);
	  msg.setSubject("subject");
	  msg.addToReceiver("101");
	  msg.addCcReceiver("201");
	  msg.addBccReceiver("301");
	  
	  MMSContent content=new MMSContent();
	  content.setType(10);
	  content.setContentId("test.txt");
	  try{
		content.setContent("测试类用的文本".getBytes("utf8"));
	  }catch(Exception e){
		
	  }
	  msg.addContent(content);
	  // add returns an int status, and the test treats 0 as accepted.
	  int result = sendBuffer.add(msg);
	  assertEquals(result,0);
  }
  
  public void testFetch(){
	  Main.readConfig();
	  SendBuffer sendBuffer=new SendBuffer();
	  sendBuffer.init();
	  // Nothing is added in this test, so the assertion expects fetch to return null from the
	  // freshly initialized buffer.
	  Object object = sendBuffer.fetch();
	  assertNull(object);	  
  }
  
  public void testCanAdd(){
      Main.readConfig();
	  SendBuffer sendBuffer=new SendBuffer();
	  sendBuffer.init();
	  //初始化一个MMSMessage
	  MMSMessage msg=new MMSMessage();
	  msg.setSender("eid","uid",0);
	  msg.setClientId("clientId");
	  msg.setAbandonTime(10);
	  msg.setContentType(1);
	  msg.setFeeCode(31);
	  msg.setFeeN0("feeNO");
	  msg.setFromCode("fromCode");
	  msg.setId("id");
	  msg.setSubmitTime(new Date());
	  msg.setPresentationId("presentationId");
	  msg.setPriority(3);
	  msg.setStatus(12);
	  msg.setSubject("subject");
	  msg.addToReceiver("101");
	  msg.addCcReceiver("201");
	  msg.addBccReceiver("301");
	  
	  MMSContent content=new MMSContent();
	  content.setType(10);
	  content.setContentId("test.txt");
	  try{
		content.setContent("测试类用的文本".getBytes("utf8"));
	  }catch(Exception e){
		
	  }
	  // canAdd is asked with the message's priority, 3, before that message is added, so this
	  // first answer is for the empty buffer.
	  msg.addContent(content);	  
	  //看是否还能add进入
	  boolean isCan=sendBuffer.canAdd(msg.getPriority());
	  //1.current size=0 isCan==true;
	  sendBuffer.add(msg);
      //2.current size < maxsize
      assertTrue(isCan);
      // Eight more priority-3 messages bring the count to nine. Their ids run from id0 to id7.
      MMSMessage[] msg2=new MMSMessage[8];
	  for (int i=0;i<8 ;i++ ){
	  	msg2[i]=new MMSMessage();
		msg2[i].setSender("eid","uid",0);
		msg2[i].setClientId("clientId");
		msg2[i].setAbandonTime(10);
		msg2[i].setContentType(1);
		msg2[i].setFeeCode(31);
		msg2[i].setFeeN0("feeNO");
		msg2[i].setFromCode("fromCode");
		msg2[i].setId("id"+i);
		msg2[i].setSubmitTime(new Date());
		msg2[i].setPresentationId("presentationId");
		msg2[i].setPriority(3);
		msg2[i].setStatus(12);
		msg2[i].setSubject("subject2");
		msg2[i].addToReceiver("101");
		msg2[i].addCcReceiver("201");
		msg2[i].addBccReceiver("301");
		MMSContent content2=new MMSContent();
		content.setType(10);
		content.setContentId("test.txt");
		try{
		  content2.setContent((i+"测试类用的文本2"+i).getBytes("utf8"));
		}catch(Exception e){
		  
		}
		msg2[i].addContent(content2);	  
		sendBuffer.add(msg2[i]);
	  }	  
	  // After nine adds, canAdd(3) is still expected to be true.
	  isCan=sendBuffer.canAdd(msg.getPriority());
	  assertTrue(isCan);
	  assertTrue(isCan);
	  //3.current size > maxsize
	  MMSMessage msg3=new MMSMessage();
	  msg3.setSender("eid","uid",0);
	  msg3.setClientId("clientId");
	  msg3.setAbandonTime(10);
	  msg3.setContentType(1);
	  msg3.setFeeCode(31);
	  msg3.setFeeN0("feeNO");
	  msg3.setFromCode("fromCode");
	  msg3.setId("id");
	  msg3.setSubmitTime(new Date());
	  msg3.setPresentationId("presentationId");
	  msg3.setPriority(3);
	  msg3.setStatus(12);
	  msg3.setSubject("subject");
	  msg3.addToReceiver("101");
	  msg3.addCcReceiver("201");
	  msg3.addBccReceiver("301");
	  
	  MMSContent content3=new MMSContent();
	  content3.setType(10);
	  content3.setContentId("test.txt");
	  try{
		content3.setContent("测试类用的文本".getBytes("utf8"));
	  }catch(Exception e){
		
	  }
	  msg3.addContent(content3);
	  // This tenth add reuses the id "id" of the first message.
	  sendBuffer.add(msg3);	  
	  //看是否还能add进入
	  isCan = sendBuffer.canAdd(msg3.getPriority());
	  // The assertion holds only if the buffer still accepts priority 3 after ten added messages.
	  assertTrue(isCan);	  	  
  }
}
