/*
 * Owns the one shared set of message buffers and the two heartbeat threads that drive them, handed
 * out through a synchronized, lazily created instance. init must run first: it starts the disk and
 * database heartbeat threads with sleep intervals read from configuration, constructs each buffer
 * that is still null, and then calls each buffer's init. onTerminal stops both threads, shuts down
 * the pattern-mode receive buffer, waits five seconds and then terminates the remaining buffers.
 * Before init every getter returns null, and calling onTerminal then fails on the null threads.
 */
package com.alteto.meip.mms.buffer;

import com.alteto.meip.mms.Main;
import com.alteto.meip.mms.buffer.dbbuffer.FailedSendSaveBuffer;
import com.alteto.meip.mms.buffer.dbbuffer.MsgInfoDBNewBuffer;
import com.alteto.meip.mms.buffer.dbbuffer.MsgInfoDBUpdateBuffer;
import com.alteto.meip.mms.buffer.dbbuffer.ReportInfoDBBuffer;
import com.alteto.meip.mms.buffer.dbbuffer.WaitForReportBuffer;
import com.alteto.meip.mms.buffer.hdbuffer.Recieve2Buffer;
import com.alteto.meip.mms.buffer.hdbuffer.RecieveBuffer;
import com.alteto.meip.mms.buffer.hdbuffer.Report2Buffer;
import com.alteto.meip.mms.buffer.hdbuffer.ReportBuffer;
import com.alteto.meip.mms.buffer.hdbuffer.SendBuffer;
import com.alteto.meip.mms.buffer.mdbuffer.ReceiveBufferForPattern;
import com.alteto.meip.mms.util.Manager;
import com.alteto.meip.util.log.TraceFactory;

/**
 * 缓冲区管理.
 * <li>管理全部缓冲区和定时器类.
 */

public class BufferManager implements Manager{
  /**本类名称标识**/
  private static String PN = "[BufferManager] ";

  /**实例.**/
  private static BufferManager instance=null;

  /**中心接收缓冲区.**/
  private RecieveBuffer recieveBuffer;
  /**中心状态报告缓冲区.**/
  private ReportBuffer reportBuffer;

  /**二次接口接收缓冲区.**/
  private Recieve2Buffer recieve2Buffer;
  /**二次接口状态报告缓冲区.**/
  private Report2Buffer report2Buffer;

  /**彩信发送二次接口,三种模式(A,B,C)上行彩信接收缓冲区.**/
  private ReceiveBufferForPattern receiveBufferForPattern;

  /**彩信发送缓冲区.**/
  private SendBuffer sendBuffer;
  /**彩信等待发送缓冲区.**/
  private SendBuffer waitForSendBuffer;

  /**彩信发送硬盘缓冲区定时线程.**/
  private BufferHeartbeatThread hdHeartbeatThread;

  /**彩信发送数据库缓冲区定时线程**/
  private BufferHeartbeatThread dbHeartbeatThread;

  /**等待报告校验缓冲区(仅用于存储数据库保存任务缓冲区)**/
  private WaitForReportBuffer waitForReportBuffer;

  /**新增数据库任务缓冲区**/
  private MsgInfoDBNewBuffer msgInfoDBNewBuffer;

  /**更新数据库任务缓冲区**/
  private MsgInfoDBUpdateBuffer msgInfoDBUpdateBuffer;

  /**保存状态报告任务缓冲区**/
  private ReportInfoDBBuffer reportInfoDBBuffer;
  
  /**提交发送失败彩信记录保存到数据库缓存**/
  private FailedSendSaveBuffer failedSendSaveBuffer;
  
  /** 空构造器**/
  private BufferManager(){};

  /**
   * 初始化缓冲区.
   */
  public void init(){
    //初始化硬盘缓冲区定时线程
    hdHeartbeatThread = new BufferHeartbeatThread();
    //设置定时线程频率
    hdHeartbeatThread.setParmValue("frequency",Main.getCfg().get("thread/hdheartbeatthread/timetosleep","1000"));
    // The configured interval reaches setParmValue as a string, with 1000 as the fallback, which
    // gives one tick per second.
    TraceFactory.getTrace().trace(PN + "硬盘心跳线程启动...",2);
    // Both threads start before any buffer is built or initialised, so a buffer that registers
    // itself through getHDBufferHeartbeatThread or getDBBufferHeartbeatThread during its init
    // finds a running thread instead of null.
    hdHeartbeatThread.start();    
    //初始化数据库缓冲区定时线程
    dbHeartbeatThread = new BufferHeartbeatThread();
    //设置定时线程频率
    dbHeartbeatThread.setParmValue("frequency",Main.getCfg().get("thread/dbheartbeatthread/timetosleep","1000"));
    TraceFactory.getTrace().trace(PN + "数据库心跳线程启动...",2);
    dbHeartbeatThread.start();

    //初始化彩信接收缓冲区
    if(recieveBuffer == null)
      recieveBuffer = new RecieveBuffer();
    //初始化彩信接收二次接口缓冲区
    if(recieve2Buffer == null)
      recieve2Buffer = new Recieve2Buffer();
    //初始化A,B,C模式上行彩信接收缓冲区
    if(receiveBufferForPattern == null)
      receiveBufferForPattern = new ReceiveBufferForPattern();
    //初始化彩信接收状态报告缓冲区
    if(reportBuffer == null)
      reportBuffer = new ReportBuffer();
    //初始化彩信接收二次接口状态报告缓冲区
    if(report2Buffer == null)
      report2Buffer = new Report2Buffer();
    //初始化彩信发送缓冲区
    if(sendBuffer == null)
      sendBuffer = new SendBuffer(SendBuffer.SEND_BUFFER);
    //初始化彩信等待发送缓冲区
    if(waitForSendBuffer == null)
      waitForSendBuffer = new SendBuffer(SendBuffer.WAIT_FOR_SEND_BUFFER);
    //初始化彩信校验等待报告校验等待缓冲区
    if(this.waitForReportBuffer == null)
      waitForReportBuffer = new WaitForReportBuffer();
    //初始化新增数据库任务缓冲区
    if(this.msgInfoDBNewBuffer == null)
      msgInfoDBNewBuffer = new MsgInfoDBNewBuffer();
     //初始化更新数据库任务缓冲区
    if(this.msgInfoDBUpdateBuffer == null)
      msgInfoDBUpdateBuffer = new MsgInfoDBUpdateBuffer();
    //初始化保存状态报告任务缓冲区
    if(this.reportInfoDBBuffer == null)
      this.reportInfoDBBuffer = new ReportInfoDBBuffer();
    //初始化发送失败彩信保存数据库任务缓冲区
    if(this.failedSendSaveBuffer == null)
      this.failedSendSaveBuffer = new FailedSendSaveBuffer();
    
    // Every buffer is constructed before any init call runs, so one buffer's init can already
    // reach the others through the getters. A second call to init keeps the existing buffers, but
    // it still creates and starts two new heartbeat threads and runs every buffer's init again.
    TraceFactory.getTrace().trace(PN + "初始化彩信接收缓冲区...",2);
    recieveBuffer.init();
    
    TraceFactory.getTrace().trace(PN + "初始化彩信二次接口接收缓冲区...",2);
    recieve2Buffer.init();
    
    TraceFactory.getTrace().trace(PN + "初始化A,B,C模式上行彩信接收缓冲区...",2);
    receiveBufferForPattern.init();
    
    TraceFactory.getTrace().trace(PN + "初始化状态报告接收缓冲区...",2);
    reportBuffer.init();

    TraceFactory.getTrace().trace(PN + "初始化彩信二次接口状态报告接收缓冲区...",2);
    report2Buffer.init();

    TraceFactory.getTrace().trace(PN + "初始化彩信发送接收缓冲区...",2);
    sendBuffer.init();

    TraceFactory.getTrace().trace(PN + "初始化彩信发送等待发送缓冲区...",2);
    waitForSendBuffer.init();

    TraceFactory.getTrace().trace(PN + "初始化等待状态报告校验缓冲区...",2);
    waitForReportBuffer.init();

    TraceFactory.getTrace().trace(PN + "初始化状态报告ReportInfo保存缓冲区...",2);
    reportInfoDBBuffer.init();

    TraceFactory.getTrace().trace(PN + "初始化MsgInfo新增数据库缓冲区...",2);
    msgInfoDBNewBuffer.init();

    TraceFactory.getTrace().trace(PN + "初始化MsgInfo更新数据库缓冲区...",2);
    msgInfoDBUpdateBuffer.init();
    
    TraceFactory.getTrace().trace(PN + "初始化发送失败彩信保存缓冲区...",2);
    failedSendSaveBuffer.init();
  }

  /**
   * 停机操作
   */
  public void onTerminal(){
    //停止硬盘定时线程
    hdHeartbeatThread.stop(0);
    //停止数据库定时线程
    dbHeartbeatThread.stop(0);

    // The heartbeat loop checks isStop only between ticks, so a tick already under way can still
    // overlap the buffer shutdown below.
    TraceFactory.getTrace().trace(PN + "正在缓存内存中的上行数据,请稍后...",2);
    
    // The pattern-mode receive buffer is shut down on its own, ahead of the fixed pause and before
    // every other buffer.
    receiveBufferForPattern.onTerminal();
    
    try{
    	// Fixed 5000 ms wait; an interruption only ends the wait early, and shutdown carries on.
    	Thread.sleep(5*1000);
    }catch(InterruptedException e){
    }
    
    // The rest are terminated in this order: the receive and report buffers, then send and
    // wait-for-send, then the failed-send buffer and the database task buffers.
    recieveBuffer.onTerminal();
    recieve2Buffer.onTerminal();
    reportBuffer.onTerminal();
    report2Buffer.onTerminal();
    sendBuffer.onTerminal();
    waitForSendBuffer.onTerminal();
    failedSendSaveBuffer.onTerminal();
    waitForReportBuffer.onTerminal();
    reportInfoDBBuffer.onTerminal();
    msgInfoDBNewBuffer.onTerminal();
    msgInfoDBUpdateBuffer.onTerminal();    
  }
  
  /**
   * 获得彩信发送缓冲区.
   */
  public SendBuffer getSendBuffer(){
    // Returns whatever init stored, so this and the other buffer getters give null until init has
    // run.
    return sendBuffer;
  }
  /**
   * 获得彩信发送等待缓冲区.
   */
  public SendBuffer getWaitForSendBuffer(){
    return waitForSendBuffer;
  }
  /**
   * 获得彩信接收缓冲区.
   */
  public RecieveBuffer getRecieveBuffer(){
    return recieveBuffer;
  }
  /**
   * 获得彩信二次接口接收缓冲区.
   */
  public Recieve2Buffer getRecieve2Buffer(){
    return recieve2Buffer;
  }
  /**
   * 获得彩信接收缓冲区,A,B,C三种模式专用.
   */
  public ReceiveBufferForPattern getReceiveBufferForPattern(){
    return receiveBufferForPattern;
  }
  /**
   * 获得状态报告接收缓冲区.
   */
  public ReportBuffer getReportBuffer(){
    return reportBuffer;
  }
  /**
   * 获得二次接口状态报告接收缓冲区.
   */
  public Report2Buffer getReport2Buffer(){
    return report2Buffer;
  }
  /**
   * 获得等待报告检测缓冲区(只保存到数据库使用).
   */
  public WaitForReportBuffer getWaitForReportBuffer(){
    return waitForReportBuffer;
  }
  /**
   * 获得新增数据库MsgInfo缓冲区.
   */
  public MsgInfoDBNewBuffer getMsgInfoDBNewBuffer(){
    return msgInfoDBNewBuffer;
  }
  /**
   * 获得更新数据库MsgInfo缓冲区.
   */
  public MsgInfoDBUpdateBuffer getMsgInfoDBUpdateBuffer(){
    return msgInfoDBUpdateBuffer;
  }
  /**
   * 获得ReportInfo保存缓冲区.
   */
  public ReportInfoDBBuffer getReportInfoDBBuffer(){
    return reportInfoDBBuffer;
  }
  /**
   * 获得硬盘心跳线程实例.
   */
  public BufferHeartbeatThread getHDBufferHeartbeatThread(){
    // Buffers register their periodic work here through addListener, so this thread must exist
    // before they do, which init ensures.
    return hdHeartbeatThread;
  }
  /**
   * 获得数据库心跳线程实例.
   */
  public BufferHeartbeatThread getDBBufferHeartbeatThread(){
    return dbHeartbeatThread;
  }

  /**
   * 获得实例对象.
   **/
  public static synchronized BufferManager getInstance(){
    // Creation takes the class lock, so concurrent first calls share one instance; the constructor
    // does nothing, so the instance stays unusable until init is called.
    if (instance == null){
      instance = new BufferManager();
    }
    return instance;
  }
  
  /**
   * 获得发送失败彩信保存缓存管理.
   *
   * @return 返回发送失败彩信保存缓存管理对象
   */
  public FailedSendSaveBuffer getFailedSendSaveBuffer(){
  	// Like the other getters, returns null before init.
  	return failedSendSaveBuffer;
  }

}
