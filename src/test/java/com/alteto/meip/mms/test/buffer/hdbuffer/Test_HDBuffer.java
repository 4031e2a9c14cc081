/*
 * Tests HDBuffer, a buffer whose contents go to files under a path and name set as parameters.
 * Tests drive it with add and fetch and with the onHeartbeat and onTerminal callbacks. They check
 * that data is read back after a restart when the name has an underscore, that concurrent
 * producers, heartbeats and a consumer lose nothing, and that a failed disk write keeps the data.
 * The last test pushes 128 MMSMessage objects through in five batches.
 */
package com.alteto.meip.mms.test.buffer.hdbuffer;

import com.alteto.meip.mms.buffer.hdbuffer.HDBuffer;
import com.alteto.meip.mms.client.MMSContent;
import com.alteto.meip.mms.client.MMSMessage;

import java.io.File;
import java.util.Arrays;
import java.util.Date;

import junit.framework.TestCase;

public class Test_HDBuffer extends TestCase{

  /**
   * Sets all four parameters before init. Each call makes a fresh instance, so a second call on
   * the same path and name acts as a restart that reads what the first instance left on disk.
   */
  private static HDBuffer buffer(String path, String name) {
    HDBuffer hdBuffer = new HDBuffer();
    hdBuffer.setParmValue("fileName", name);
    hdBuffer.setParmValue("filePath", path);
    hdBuffer.setParmValue("maxInputSize", "2");
    hdBuffer.setParmValue("minOutputSize", "0");
    hdBuffer.init();
    return hdBuffer;
  }

  /**
   * Deletes only the files directly inside dir, then dir itself. listFiles returns null for a
   * missing directory, and the loop condition allows that, so a first run with no directory works.
   */
  private static void delete(File dir) {
    File[] files = dir.listFiles();
    for (int i = 0; files != null && i < files.length; i++) files[i].delete();
    dir.delete();
  }

  /** 文件名本身带下划线时, 重启仍能读回硬盘上的数据 */
  public void testFileNameWithUnderscoreIsReadBackAfterRestart() {
    String path = "target/test-buffer/hdname/";
    delete(new File(path));
    HDBuffer hdBuffer = buffer(path, "recv_buf");
    hdBuffer.add("a");
    // onTerminal on the first instance must leave "a" on disk, because the second instance from
    // buffer() on the same path and "recv_buf" is expected to fetch it.
    hdBuffer.onTerminal();
    assertEquals("a", buffer(path, "recv_buf").fetch());
  }

  /** 多个线程同时加入, 心跳同时移到输出, 消费线程同时提取: 一条不丢 */
  public void testConcurrentAddHeartbeatAndFetchLoseNothing() throws Exception {
    String path = "target/test-buffer/hdthreads/";
    delete(new File(path));
    final HDBuffer hdBuffer = buffer(path, "buffer");
    // Raised after init from the helper's values to 100000000 each, far above the 200000 objects
    // added here.
    hdBuffer.setParmValue("maxInputSize", "100000000");
    hdBuffer.setParmValue("minOutputSize", "100000000");
    Thread[] producers = new Thread[4];
    for (int t = 0; t < producers.length; t++) {
      // Four producers each add 50000 objects: 4 × 50000 = 200000, the count that the consumer
      // loop and the assertion use.
      producers[t] = new Thread(() -> {
        for (int i = 0; i < 50000; i++) hdBuffer.add(new Object());
      });
      producers[t].start();
    }
    // A one-element array lets the lambda update the count, because a captured local must be
    // effectively final. Only the consumer thread writes it.
    final int[] fetched = new int[1];
    Thread consumer = new Thread(() -> {
      // The 20000 ms deadline ends the loop if items go missing, so the test fails on the
      // assertion instead of hanging.
      long end = System.currentTimeMillis() + 20000;
      while (fetched[0] < 200000 && System.currentTimeMillis() < end) {
        if (hdBuffer.fetch() != null) fetched[0]++;
      }
    });
    // While the consumer runs, the test thread calls onHeartbeat over and over, so heartbeats
    // overlap with the producers' add calls and the consumer's fetch calls.
    consumer.start();
    while (consumer.isAlive()) hdBuffer.onHeartbeat();
    // The count read here is the consumer's final one, because the end of a thread happens-before
    // another thread sees isAlive return false.
    assertEquals(200000, fetched[0]);
  }

  /** 写硬盘失败时, 心跳已取出的数据留在缓冲区, 下次心跳写入 */
  public void testInputKeptWhenWritingToDiskFails() {
    String path = "target/test-buffer/hdfail/";
    delete(new File(path));
    HDBuffer hdBuffer = buffer(path, "buffer");
    hdBuffer.add("a");
    hdBuffer.add("b");
    hdBuffer.add("c");
    // Removing the directory after the three adds makes the next heartbeat's write fail. The items
    // that heartbeat took out are expected to stay in the buffer.
    delete(new File(path));
    hdBuffer.onHeartbeat();
    // With the directory back, the second heartbeat is expected to write a, b and c, in add order,
    // to the file named below, which loadFromHD reads back as a list.
    new File(path).mkdirs();
    hdBuffer.onHeartbeat();
    assertEquals(Arrays.asList("a", "b", "c"), hdBuffer.loadFromHD("buffer_00001.bfp"));
  }

  public void testAddBatchesOfMessagesWithHeartbeatsThenTerminate(){
    HDBuffer hdBuffer=new HDBuffer();
    hdBuffer.setParmValue("fileName","buffer");
    // Writes to an absolute c:/ path and has no assertion, so it passes if no call throws.
    hdBuffer.setParmValue("filePath","c:/testbuffer/");
    hdBuffer.setParmValue("maxInputSize","10");
    // Batches of 30, 30, 30, 30 and 8 messages (128 in all) each end with onHeartbeat, against
    // input and output limits of 10.
    hdBuffer.setParmValue("minOutputSize","10");    
    hdBuffer.init();
    MMSMessage[] msg=new MMSMessage[30];
     for (int i=0;i<30 ;i++ ){
          msg[i]=new MMSMessage();
          msg[i].setSender("eid","uid",0);
          msg[i].setClientId("clientId");
          msg[i].setAbandonTime(10);
          msg[i].setContentType(1);
          msg[i].setFeeCode(31);
          msg[i].setFeeN0("feeNO");
          msg[i].setFromCode("fromCode");
          // Ids repeat as id0 to id29 in every batch. Only the subject and the content text tell
          // the batches apart.
          msg[i].setId("id"+i);
          msg[i].setSubmitTime(new Date());
          msg[i].setPresentationId("presentationId");
          msg[i].setPriority(3);
          msg[i].setStatus(12);
          msg[i].setSubject("subject");
          msg[i].addToReceiver("101");
          msg[i].addCcReceiver("201");
          msg[i].addBccReceiver("301");
          MMSContent content=new MMSContent();
          content.setType(10);
          content.setContentId("test.txt");
          try{
          // The UTF-8 text carries the index at both ends. If encoding throws, setContent is
          // skipped and the message is still added.
          content.setContent((i+"测试类用的文本"+i).getBytes("utf8"));
          }catch(Exception e){

          }
          msg[i].addContent(content);       
          hdBuffer.add(msg[i]);
     }
     hdBuffer.onHeartbeat();
    MMSMessage[] msg2=new MMSMessage[30];
     for (int i=0;i<30 ;i++ ){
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
          MMSContent content=new MMSContent();
          content.setType(10);
          content.setContentId("test.txt");
          try{
          content.setContent((i+"测试类用的文本2"+i).getBytes("utf8"));
          }catch(Exception e){

          }
          msg2[i].addContent(content);       
          hdBuffer.add(msg2[i]);
     }
     hdBuffer.onHeartbeat();
    MMSMessage[] msg3=new MMSMessage[30];
     for (int i=0;i<30 ;i++ ){
          msg3[i]=new MMSMessage();
          msg3[i].setSender("eid","uid",0);
          msg3[i].setClientId("clientId");
          msg3[i].setAbandonTime(10);
          msg3[i].setContentType(1);
          msg3[i].setFeeCode(31);
          msg3[i].setFeeN0("feeNO");
          msg3[i].setFromCode("fromCode");
          msg3[i].setId("id"+i);
          msg3[i].setSubmitTime(new Date());
          msg3[i].setPresentationId("presentationId");
          msg3[i].setPriority(3);
          msg3[i].setStatus(12);
          msg3[i].setSubject("subject3");
          msg3[i].addToReceiver("101");
          msg3[i].addCcReceiver("201");
          msg3[i].addBccReceiver("301");
          MMSContent content=new MMSContent();
          content.setType(10);
          content.setContentId("test.txt");
          try{
          content.setContent((i+"测试类用的文本3"+i).getBytes("utf8"));
          }catch(Exception e){

          }
          msg3[i].addContent(content);       
          hdBuffer.add(msg3[i]);
     }
     hdBuffer.onHeartbeat();
     
     MMSMessage[] msg4=new MMSMessage[30];
     for (int i=0;i<30 ;i++ ){
          msg4[i]=new MMSMessage();
          msg4[i].setSender("eid","uid",0);
          msg4[i].setClientId("clientId");
          msg4[i].setAbandonTime(10);
          msg4[i].setContentType(1);
          msg4[i].setFeeCode(31);
          msg4[i].setFeeN0("feeNO");
          msg4[i].setFromCode("fromCode");
          msg4[i].setId("id"+i);
          msg4[i].setSubmitTime(new Date());
          msg4[i].setPresentationId("presentationId");
          msg4[i].setPriority(3);
          msg4[i].setStatus(12);
          msg4[i].setSubject("subject4");
          msg4[i].addToReceiver("101");
          msg4[i].addCcReceiver("201");
          msg4[i].addBccReceiver("301");
          MMSContent content=new MMSContent();
          content.setType(10);
          content.setContentId("test.txt");
          try{
          content.setContent((i+"测试类用的文本4"+i).getBytes("utf8"));
          }catch(Exception e){

          }
          msg4[i].addContent(content);       
          hdBuffer.add(msg4[i]);
     }
     hdBuffer.onHeartbeat();

    MMSMessage[] msg5=new MMSMessage[8];
     for (int i=0;i<8 ;i++ ){
          msg5[i]=new MMSMessage();
          msg5[i].setSender("eid","uid",0);
          msg5[i].setClientId("clientId");
          msg5[i].setAbandonTime(10);
          msg5[i].setContentType(1);
          msg5[i].setFeeCode(31);
          msg5[i].setFeeN0("feeNO");
          msg5[i].setFromCode("fromCode");
          msg5[i].setId("id"+i);
          msg5[i].setSubmitTime(new Date());
          msg5[i].setPresentationId("presentationId");
          msg5[i].setPriority(3);
          msg5[i].setStatus(12);
          msg5[i].setSubject("subject5");
          msg5[i].addToReceiver("101");
          msg5[i].addCcReceiver("201");
          msg5[i].addBccReceiver("301");
          MMSContent content=new MMSContent();
          content.setType(10);
          content.setContentId("test.txt");
          try{
          content.setContent((i+"测试类用的文本5"+i).getBytes("utf8"));
          }catch(Exception e){

          }
          msg5[i].addContent(content);       
          hdBuffer.add(msg5[i]);
     }
     hdBuffer.onHeartbeat();

     hdBuffer.onTerminal();    
  }
}
