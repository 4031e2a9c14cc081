/*
 * Holds sent MMS messages, keyed by message id, until a delivery report has arrived for each
 * recipient, and turns reports or timeouts into MsgInfo records. add stamps a message with its id
 * and a wait start time. find matches a report by id and mobile, removes that mobile from the
 * recipient lists and drops the message once every list is empty. saveForTimeOut, run from
 * onHeartbeat, writes messages older than maxTime to MsgDB and removes them. onTerminal does the
 * same for every message through saveAll.
 */
package com.alteto.meip.mms.buffer.dbbuffer;

import com.alteto.meip.mms.DB.MsgDB;
import com.alteto.meip.mms.Main;
import com.alteto.meip.mms.buffer.BufferHeartbeat;
import com.alteto.meip.mms.buffer.BufferManager;
import com.alteto.meip.mms.client.MMSMessage;
import com.alteto.meip.mms.client.ReportInfo;
import com.alteto.meip.mms.info.MsgInfo;
import com.alteto.meip.util.log.TraceFactory;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * <p>Title: 等待报告缓冲区</p>
 */

public class WaitForReportBuffer implements BufferHeartbeat {

  private static String PN = "[WaitForReportBuffer] ";
  /**
   * Shared by add, find and both save methods; the synchronized blocks and Hashtable's own put use
   * the same monitor, so iteration and removal do not interleave with those calls.
   */
  private Hashtable mmsSend = new Hashtable();
   /**
    * Milliseconds a message may wait for reports; init replaces it from configuration with the
    * same 30000 default.
    */
   private int maxTime = 30000;
   public WaitForReportBuffer() {
   }


    public void onHeartbeat() {
       saveForTimeOut();
    }

    /**
     * 时间超过maxTime的消息信息写入数据库,并从等待缓冲去删除
     */
   public void saveForTimeOut() {
     Set set=null;
     ArrayList savedMsgIds=new ArrayList();
     synchronized(mmsSend){
        // The keySet iterator is fail-fast, so ids are collected in savedMsgIds and removed only
        // after the loop, still inside the lock.
        set=mmsSend.keySet();
        Iterator it=set.iterator();
        while(it.hasNext()){
          String msgId=(String)it.next();
          MMSMessage msg=(MMSMessage)mmsSend.get(msgId);
          if(msg==null) continue;

          // Example: a message added at time T is written at T+30001 ms (stayTime 30001 > 30000)
          // but not at exactly T+30000.
          long stayTime=System.currentTimeMillis()-msg.getWaitTime().getTime();
          if(stayTime>maxTime) {//超过 maxTime
              // Counts recipients as the sum of the three list sizes, with a null list counting
              // zero; mobiles.get(x) then assumes getAllReceiver holds at least that many entries.
              int recieveCount=0;
              if(msg.getToList()!=null) recieveCount=recieveCount+msg.getToList().size();
              if(msg.getCcList()!=null) recieveCount=recieveCount+msg.getCcList().size();
              if(msg.getBccList()!=null) recieveCount=recieveCount+msg.getBccList().size();
              MsgInfo[]  msgInfos=new MsgInfo[recieveCount];
              List mobiles=msg.getAllReceiver();
              //接受者信息写入数据库
              for (int x = 0; x < recieveCount; x++) {
                  msgInfos[x] = new MsgInfo();
                  msgInfos[x].setMid(msg.getId());
                  msgInfos[x].setMobile((String)mobiles.get(x));
                  // Types 1, 2 and 3 mean to, cc and bcc, tested in that order, so a mobile in
                  // several lists gets the first; one in none keeps MsgInfo's default type.
                  if(msg.getToList()!=null&&msg.getToList().contains(mobiles.get(x))) msgInfos[x].setRecType(1);
                  else if(msg.getCcList()!=null&&msg.getCcList().contains(mobiles.get(x)))msgInfos[x].setRecType(2);
                  else if(msg.getBccList()!=null&&msg.getBccList().contains(mobiles.get(x))) msgInfos[x].setRecType(3);
                  msgInfos[x].setMsgid(msg.getMsgId());
                  msgInfos[x].setDoneTime(new Timestamp(msg.getTime().getTime()));
                  // Status 2 is written for every recipient still waiting at timeout, where find
                  // would use the report's state instead.
                  msgInfos[x].setMStatus(2);
                  msgInfos[x].setFeeNo(msg.getFeeN0());
                  msgInfos[x].setFeeCode(msg.getFeeCode());
                  msgInfos[x].setDeleteFlag(0);
              }
              try {
                  // All recipient records of one message go in one append; on an exception the id
                  // is not collected, so the message stays and is retried on the next heartbeat.
                  MsgDB.append(msgInfos);
                  //临时存放已写入的超时的key
                  savedMsgIds.add(msgId);
              } catch (Exception e) {
                  TraceFactory.getTrace().trace(PN +
                          "[saveForTimeOut()]接受者信息写入,写入数据库出现异常",
                        1);
                  TraceFactory.getTrace().trace(e, 1);
                  e.printStackTrace();
              }
          }
          }
       //删除超时的MMSMessage
       if(savedMsgIds.size()>0){
         for(int i=0;i<savedMsgIds.size();i++)
           mmsSend.remove(savedMsgIds.get(i));
       }
     }
   }
    /**
     *保存所有信息到数据库
     */
    public void saveAll(){
    // Writes every message whatever its wait time; as in saveForTimeOut, messages whose write
    // fails stay in the map.
    ArrayList savedMsgIds=new ArrayList();
    // An empty map returns before taking the lock.
    if(mmsSend.size()<1) return;
    synchronized(mmsSend){
      Set set=mmsSend.keySet();

      Iterator it=set.iterator();
      while(it.hasNext()){
        String msgId=(String)it.next();

        MMSMessage msg=(MMSMessage)mmsSend.get(msgId);
        if(msg==null) continue;
        int recieveCount=0;
              if(msg.getToList()!=null) recieveCount=recieveCount+msg.getToList().size();
              if(msg.getCcList()!=null) recieveCount=recieveCount+msg.getCcList().size();
              if(msg.getBccList()!=null) recieveCount=recieveCount+msg.getBccList().size();
              MsgInfo[]  msgInfos=new MsgInfo[recieveCount];
              List mobiles=msg.getAllReceiver();
              //接受者信息写入数据库
              for (int x = 0; x < recieveCount; x++) {
                  msgInfos[x] = new MsgInfo();
                  msgInfos[x].setMid(msg.getId());
                  msgInfos[x].setMobile((String)mobiles.get(x));
                  if(msg.getToList()!=null&&msg.getToList().contains(mobiles.get(x))) msgInfos[x].setRecType(1);
                  else if(msg.getCcList()!=null&&msg.getCcList().contains(mobiles.get(x))) msgInfos[x].setRecType(2);
                  else if(msg.getBccList()!=null&&msg.getBccList().contains(mobiles.get(x))) msgInfos[x].setRecType(3);
                  msgInfos[x].setMsgid(msg.getMsgId());
                  msgInfos[x].setDoneTime(new Timestamp(msg.getTime().getTime()));
                  msgInfos[x].setMStatus(2);
                  msgInfos[x].setFeeNo(msg.getFeeN0());
                  msgInfos[x].setFeeCode(msg.getFeeCode());
                  msgInfos[x].setDeleteFlag(0);
              }
        try {
          MsgDB.append(msgInfos);
          //临时存放已写入的key
          savedMsgIds.add(msgId);
        }catch (Exception e) {

                  TraceFactory.getTrace().trace(PN +
                          "[saveAll()]接受者信息写入,写入数据库出现异常",
                        1);
                  TraceFactory.getTrace().trace(e, 1);
                  e.printStackTrace();
              }

        }
       if(savedMsgIds.size()>0){
         for(int i=0;i<savedMsgIds.size();i++)
           mmsSend.remove(savedMsgIds.get(i));
       }
    }
  }

  /**
   * 添加一条报告信息
   *
   * @param messageId 彩信唯一标识
   * @param msg       彩信信息
   */
  public void add(String messageId, MMSMessage msg) {
    // A null message or a null or empty id is ignored without any trace.
    if(msg==null||messageId==null||messageId.equals("")) return ;
    msg.setMsgId(messageId);
    // Restarts the timeout clock, and putting under an existing id replaces the earlier message.
    msg.setWaitTime(new Date());
    mmsSend.put(messageId,msg);
 }

  /**
   * 查找相关信息
   *
   * @param reportInfo 报告信息
   * @return MsgInfo
   */
  public MsgInfo find(ReportInfo reportInfo) {

    // Each null input is traced at level 2 and answered with null, leaving the buffer unchanged.
    if(reportInfo==null){
      TraceFactory.getTrace().trace(PN +
          "[find方法]传入的参数reportInfo==null", 2);
      return null;
    }
        String msgId = reportInfo.getMessageId();
        String mobile=reportInfo.getMobile();
        if(msgId==null){
          TraceFactory.getTrace().trace(PN +
          "[find方法]传入的参数reportInfo中,msgId==null", 2);
            return null;
        }
        if(mobile==null){
          TraceFactory.getTrace().trace(PN +
            "[find方法]传入的参数reportInfo中,mobile==null", 2);
          return null;
      }
        synchronized(mmsSend){
        MMSMessage mms=(MMSMessage)mmsSend.get(msgId);
        if (mms != null) {

          int recieveType=0;
          boolean isMobileExists=false;
          //检查mobile存在于哪个集合中,并删除他
          if(mms.getToList()!=null)
            for(int i=mms.getToList().size()-1;i>=0;i--){
              if(mobile.equals(mms.getToList().get(i))){
                mms.getToList().remove(i);
                isMobileExists=true;
                recieveType=1;
              }
            }
          if(mms.getCcList()!=null)
            for(int i=mms.getCcList().size()-1;i>=0;i--){
              if(mobile.equals(mms.getCcList().get(i))){
                mms.getCcList().remove(i);
                isMobileExists=true;
                recieveType=2;
              }
            }
          if(mms.getBccList()!=null)
            for(int i=mms.getBccList().size()-1;i>=0;i--){

              if(mobile.equals(mms.getBccList().get(i))){
                mms.getBccList().remove(i);
                isMobileExists=true;
                recieveType=3;
              }
            }
          // A mobile in no list, such as a second report for the same recipient, yields null and
          // leaves the message as it is.
          if(isMobileExists==false) return null;

          MsgInfo msgInfo=new MsgInfo();
          //放入返回信息
          msgInfo.setUserid(mms.getSender().getUid());
          msgInfo.setMid(mms.getId());
          msgInfo.setMobile(mobile);
          if(recieveType==1) msgInfo.setRecType(1);
          else if(recieveType==2) msgInfo.setRecType(2);
          else if(recieveType==3) msgInfo.setRecType(3);
          msgInfo.setMsgid(msgId);
          // DoneTime comes from the message's time and RecTime from the report's done time, while
          // the status is the report's state.
          msgInfo.setDoneTime(new Timestamp(mms.getTime().getTime()));
          msgInfo.setMStatus(reportInfo.getState());
          msgInfo.setRecTime(new Timestamp(reportInfo.getDoneTime().getTime()));
          msgInfo.setFeeNo(mms.getFeeN0());
          msgInfo.setFeeCode(mms.getFeeCode());
          msgInfo.setDeleteFlag(0);


          //如果mms的集合都没有有效数据
            //判断 数量. if else 
          if(mms.getCcList()==null
            &&mms.getBccList()==null
            &&mms.getToList()==null){
            //如果为空则删除 mms
            mmsSend.remove(msgId);

          }else if(mms.getCcList()==null
            &&mms.getBccList()==null){
            // Together the branches remove the message once every non-null list is empty,
            // including when all three lists are null.
            if(mms.getToList().size()<1)
             //如果为空则删除 mms
             mmsSend.remove(msgId);

          }else if(mms.getCcList()==null
            &&mms.getToList()==null){
            if(mms.getBccList().size()<1)
             //如果为空则删除 mms
              mmsSend.remove(msgId);
            
          }else if(mms.getBccList()==null
            &&mms.getToList()==null){
            if(mms.getCcList().size()<1){
               //如果为空则删除 mms
                 mmsSend.remove(msgId);

            }

          }else if(mms.getCcList()==null){
            // Example: to holds two mobiles, cc is null and bcc holds one; after reports for all
            // three, both sizes are 0 and the message is removed.
            if(mms.getToList().size()<1
              &&mms.getBccList().size()<1)
              //如果为空则删除 mms
              mmsSend.remove(msgId);

          }else if(mms.getBccList()==null){
            if(mms.getCcList().size()<1
              &&mms.getToList().size()<1)
               //如果为空则删除 mms
               mmsSend.remove(msgId);

          }else if(mms.getToList()==null){
            if(mms.getCcList().size()<1
              &&mms.getBccList().size()<1){
              //如果为空则删除 mms
              mmsSend.remove(msgId);

            }
          }else{
            if(mms.getToList().size()<1
              &&mms.getCcList().size()<1
              &&mms.getBccList().size()<1){
              //如果为空则删除 mms
              mmsSend.remove(msgId);

            }
          }
          // The record is returned even when the message stays in the buffer for other recipients.
          return msgInfo;
        }
 }//synchronized end
      // Null also when no message is stored under msgId, for example after a timeout has already
      // written it out.
      return null;
  }





  /**
   *初始化
   */
  public void init() {
      // Registering with the database buffer heartbeat thread lets it call onHeartbeat; without
      // init no timeouts run unless saveForTimeOut is called directly.
      setMaxTime(Main.getCfg().getInt("buffer/waitforreportbuffer/maxtime", 30000));
      BufferManager.getInstance().getDBBufferHeartbeatThread().addListener(this);
  }
  /**
   * 终止.
   */
  public void onTerminal(){
        // Writes out every message still waiting, so pending recipients are recorded with status 2
        // before shutdown.
        saveAll();
  }
  public void setMaxTime(int mt) {
        maxTime = mt;
  }
 /**
  * 返回maxTime
  * @return int
  */
 public int getMaxTime(){
   return maxTime;
 } 

 public int getMmsSendSize(){
   // Counts messages, not recipients.
   return mmsSend.size();
 }
}
