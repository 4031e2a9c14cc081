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
     System.out.println(new StringBuffer("maxSize:").append(msgBuffer.getParmValue("maxSize")).toString());
     System.out.println(new StringBuffer("maxDelay:").append(msgBuffer.getParmValue("maxDelay")).toString());
     msgBuffer.setParmValue("maxSize","500");
     msgBuffer.setParmValue("maxDelay","30000");
     assertEquals("500",msgBuffer.getParmValue("maxSize"));
     assertEquals("30000",msgBuffer.getParmValue("maxDelay"));

  }
   public MsgInfo newMsgInfos(){
   MsgInfo msgs= new MsgInfo();
   msgs=new MsgInfo();
   msgs.setDeleteFlag(0);
   msgs.setDoneTime(new Timestamp(System.currentTimeMillis()));
   msgs.setFeeCode(1);
   msgs.setFeeNo("feeNo");
   msgs.setMid("id");
   msgs.setMobile("mobile4");
   msgs.setMsgid("msgid");
   msgs.setMStatus(2);
   msgs.setRecTime(new Timestamp(System.currentTimeMillis()+3600*1000));
   msgs.setRecType(3);
   return msgs;  
  }

  public void testAdd(){
     Main.readConfig();
     MsgInfoDBUpdateBuffer msgBuffer=new MsgInfoDBUpdateBuffer();
     msgBuffer.init();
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
