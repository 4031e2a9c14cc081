/*
 * Exercises MsgInfoDBUpdateBuffer with JUnit 3 tests. Before each test, setUp loads the
 * configuration and initializes the BufferManager singleton. Each test then builds and initializes
 * its own buffer, and checks parameter round-tripping, adding one MsgInfo, or adding one and then
 * saving.
 */
package com.alteto.meip.mms.test.buffer.dbbuffer;

import com.alteto.meip.mms.Main;
import com.alteto.meip.mms.buffer.BufferManager;
import com.alteto.meip.mms.buffer.dbbuffer.MsgInfoDBUpdateBuffer;
import com.alteto.meip.mms.info.MsgInfo;

import java.sql.Timestamp;

import junit.framework.TestCase;

public class Test_MsgInfoDBUpdateBuffer extends TestCase{
  protected void setUp(){
    Main.readConfig();
    BufferManager.getInstance().init();
  }
  public void testInit(){
     Main.readConfig();
     MsgInfoDBUpdateBuffer msgBuffer=new MsgInfoDBUpdateBuffer();
     assertNotNull(msgBuffer);
     msgBuffer.init();
     System.out.println("maxSize:" + msgBuffer.getParmValue("maxSize"));
     System.out.println("maxDelay:" + msgBuffer.getParmValue("maxDelay"));
     // The overrides are strings and the asserts compare strings, so getParmValue must hand back
     // exactly "500" and "30000".
     msgBuffer.setParmValue("maxSize","500");
     msgBuffer.setParmValue("maxDelay","30000");
     assertEquals("500",msgBuffer.getParmValue("maxSize"));
     assertEquals("30000",msgBuffer.getParmValue("maxDelay"));

  }
   public MsgInfo newMsgInfos(){
   MsgInfo info = new MsgInfo();
   info.setDeleteFlag(0);
   info.setDoneTime(new Timestamp(System.currentTimeMillis()));
   info.setFeeCode(1);
   info.setFeeNo("feeNo");
   info.setMid("id");
   info.setMobile("mobile4");
   info.setMsgid("msgid");
   info.setMStatus(2);
   // recTime is one hour (3600*1000 ms) later than doneTime, and both are read from the current
   // clock.
   info.setRecTime(new Timestamp(System.currentTimeMillis()+3600*1000));
   info.setRecType(3);
   return info;  
  }

  public void testAdd(){
     Main.readConfig();
     MsgInfoDBUpdateBuffer msgBuffer=new MsgInfoDBUpdateBuffer();
     msgBuffer.init();
     // No assertion follows, so the test fails only if init or add throws.
     msgBuffer.add(newMsgInfos());
  }

  public void testSave(){
     Main.readConfig();
     MsgInfoDBUpdateBuffer msgBuffer=new MsgInfoDBUpdateBuffer();
     msgBuffer.init();
     msgBuffer.add(newMsgInfos());
     msgBuffer.save();
  }
}
