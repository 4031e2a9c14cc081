/*
 * Keeps incoming messages in memory, grouped first by the sender's pattern number and then by
 * application number. Patterns 1, 2 and 3 map to keys A, B and C of mainMap, and each group is a
 * MemoryBufferBase queue. insert stamps missing times, files the message and, at most once per
 * configured interval, purges messages older than a configured age. fetchByPatternFun maps a
 * pattern id and a function id to one group and drains it completely. On shutdown onTerminal hands
 * every held message to the shared receive buffer, marked for writing to the database.
 */
package com.alteto.meip.mms.buffer.mdbuffer;

import com.alteto.meip.mms.Main;
import com.alteto.meip.mms.buffer.BufferManager;
import com.alteto.meip.mms.client.MMSMessage;
import com.alteto.meip.mms.thread.ResourceThread;
import com.alteto.meip.mms.util.Manager;
import com.alteto.meip.util.log.TraceFactory;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ReceiveBufferForPattern implements ReceiveServe,Manager
{
  private static final String PN = "[ReceiveBufferForPattern] ";

  /**
   * Time of the last purge in epoch milliseconds. It starts at construction, so the first purge
   * waits a full interval.
   */
  private long lastClear = System.currentTimeMillis();

  /**
   * Looked up by the keys A, B and C, and each value maps an application number to its
   * MemoryBufferBase.
   */
  private Map mainMap = new HashMap();

  private Map aMap = new HashMap();

  private Map bMap = new HashMap();

  private Map cMap = new HashMap();

  public void init()
  {
    // These puts are what every lookup through mainMap depends on. Without init, clearBuffer,
    // onTerminal and fetchByPatternFun get null maps.
    if (this.mainMap == null) mainMap = new HashMap();
    if (this.aMap == null) aMap = new HashMap();
    if (this.bMap == null) bMap = new HashMap();
    if (this.cMap == null) cMap = new HashMap();
    this.mainMap.put("A", this.aMap);
    this.mainMap.put("B", this.bMap);
    this.mainMap.put("C", this.cMap);
  }

  public void onTerminal()
  {
    Map tempMap = (Map)this.mainMap.get("A");
    saveBuffer(tempMap);
    tempMap = (Map)this.mainMap.get("B");
    saveBuffer(tempMap);
    tempMap = (Map)this.mainMap.get("C");
    saveBuffer(tempMap);
    TraceFactory.getTrace().trace(PN + "内存中的上行数据保存结束,将进入硬盘保存阶段,请稍后...", 2);
  }

  private void saveBuffer(Map tempMap)
  {
    // Messages are copied, not removed, so the queues keep their contents. Both the outer map and
    // each queue list are locked while being walked, so concurrent inserts cannot disturb the
    // iteration.
    synchronized (tempMap) {
      Iterator ite = tempMap.keySet().iterator();
      while (ite.hasNext()) {
        String appNumber = (String)ite.next();
        MemoryBufferBase rlt = (MemoryBufferBase)tempMap.get(appNumber);
        synchronized (rlt.list) {
          Iterator ite2 = rlt.list.iterator();
          while (ite2.hasNext()) {
            MMSMessage msg = (MMSMessage)ite2.next();
            msg.setIsWriteToDB(1);
            BufferManager.getInstance().getRecieveBuffer().add(msg);
          }
        }
      }
    }
  }

  public void insert(Object obj) {
    if (obj == null)
      return;
    if (!(obj instanceof MMSMessage))
      return;
    MMSMessage msg = (MMSMessage)obj;
    // Filling both times here means clearOverDue always has a submit time to compare for messages
    // stored through this method.
    if (msg.getTime() == null)
      msg.setTime(new Date());
    if (msg.getSubmitTime() == null) {
      msg.setSubmitTime(new Date());
    }
    // A message that cannot be routed is only logged and is not stored.
    if (!insertToPattern(msg)) {
      TraceFactory.getTrace().trace(PN + "insert:上行彩信无法区分.", 2);
    }

    // The interval is in minutes, default 60 (3,600,000 ms), and 60L makes the product long so it
    // cannot overflow int. The purge runs on the inserting thread, and only when an insert arrives
    // after the interval has passed, so with no traffic nothing is purged.
    int timeToClear = Main.getCfg().getInt("business/clear_time_space", 60);
    if (this.lastClear < System.currentTimeMillis() - timeToClear * 60L * 1000) {
      clearBuffer();
      this.lastClear = System.currentTimeMillis();
    }
  }

  private boolean insertToPattern(MMSMessage msg) {
    boolean rtb = false;
    String eid = msg.getSender().getEid();
    // ecode is used only in the trace line below.
    String ecode = (String)ResourceThread.getEidToEcodeHash().get(eid);
    String pattern = String.valueOf(msg.getSender().getPatterned());
    int iPattern = 0;
    String appNumber = msg.getSender().getAppNumber();
    String suffix = msg.getSender().getSuffix();
    TraceFactory.getTrace().trace(PN + "insertToPattern(MMSMessage msg):" +
      "< 企业eid=" + eid + " , " +
      "企业ecode=" + ecode + " , " +
      "模式号=" + pattern + " , " +
      "应用号=" + appNumber + " , " +
      "后缀扩展号=" + suffix + " >", 2);
    // A missing eid, pattern or appNumber makes the message unroutable and returns false. A
    // non-numeric pattern makes parseInt throw NumberFormatException out of insert.
    if ((eid == null) || (eid.length() <= 0)) {
      return rtb;
    }
    if ((pattern == null) || (pattern.length() <= 0)) {
      return rtb;
    }
    iPattern = Integer.parseInt(pattern);
    if ((appNumber == null) || (appNumber.length() <= 0)) {
      return rtb;
    }
    MemoryBufferBase lt = null;

    // Each case locks its map so that looking up, creating and storing the per-application queue
    // happen as one step. Otherwise two inserts could each create a queue, and one put would
    // discard the other's message.
    switch (iPattern) {
    case 1:
      synchronized (this.aMap) {
      lt = (MemoryBufferBase)this.aMap.get(appNumber);
      if (lt == null) {
        lt = new MemoryBufferBase();
      }
      lt.insert(msg);
      this.aMap.put(appNumber, lt);
      }
      break;
    case 2:
      synchronized (this.bMap) {
      lt = (MemoryBufferBase)this.bMap.get(appNumber);
      if (lt == null) {
        lt = new MemoryBufferBase();
      }
      lt.insert(msg);
      this.bMap.put(appNumber, lt);
      }
      break;
    case 3:
      synchronized (this.cMap) {
      lt = (MemoryBufferBase)this.cMap.get(appNumber);
      if (lt == null) {
        lt = new MemoryBufferBase();
      }
      lt.insert(msg);
      this.cMap.put(appNumber, lt);
      }
      break;
    // Pattern numbers outside 1 to 3 are rejected.
    default:
      return rtb;
    }

    rtb = true;

    return rtb;
  }

  public void clearBuffer() {
    Map tempMap = (Map)this.mainMap.get("A");
    clearPattern(tempMap);
    tempMap = (Map)this.mainMap.get("B");
    clearPattern(tempMap);
    tempMap = (Map)this.mainMap.get("C");
    clearPattern(tempMap);
  }

  private void clearPattern(Map tempMap) {
    // The age limit is in hours, default 24, so lostTime becomes now minus 86,400,000 ms. Anything
    // submitted before it is removed from every queue in the map.
    int clearTime = Main.getCfg().getInt("business/clear_buffer_time", 24);
    Date lostTime = new Date();
    lostTime.setTime(System.currentTimeMillis() - clearTime * 60L * 60 * 1000);
    synchronized (tempMap) {
      Iterator ite = tempMap.keySet().iterator();
      while (ite.hasNext()) {
        String appNumber = (String)ite.next();
        MemoryBufferBase rlt = (MemoryBufferBase)tempMap.get(appNumber);
        rlt.clearOverDue(lostTime);
      }

    }
  }

  public MMSMessage[] fetchByFun(String funcid)
  {
    return null;
  }

  public MMSMessage[] fetchByPatternFun(String patternid, String funcid)
  {
    MMSMessage[] msgs = null;
    if ((funcid == null) || (funcid.length() <= 0)) {
      return msgs;
    }
    TraceFactory.getTrace().trace(PN + "fetchByPatternFun: " +
      "<patternid=" + patternid + " , funcid="
      + funcid + ">", 2);
    String pid = patternid;
    // Parsing and reprinting normalizes the function id before lookup, so "007" becomes "7". A
    // non-numeric id throws NumberFormatException.
    String fid = String.valueOf(Integer.parseInt(funcid));
    // A null, empty or unrecognized pattern id falls back to group A, while "2" selects B and "3"
    // selects C.
    if ((pid == null) || (pid.length() == 0)) {
      pid = "A";
    }
    else if (pid.equalsIgnoreCase("1"))
      pid = "A";
    else if (pid.equalsIgnoreCase("2"))
      pid = "B";
    else if (pid.equalsIgnoreCase("3")) {
      pid = "C";
    }
    else pid = "A";

    Map tempMap = (Map)this.mainMap.get(pid);
    // If the function id has no application number, the lookup key is null and the method returns
    // null.
    String appNumber = (String)ResourceThread.getFuncidToAppNumberHash().get(fid);
    TraceFactory.getTrace().trace(PN + "fetchByPatternFun: " + "funcid<" + fid + ">转换成应用号 appNumber<" + appNumber + ">", 2);

    MemoryBufferBase mbb = null;
    synchronized (tempMap) {
      mbb = (MemoryBufferBase)tempMap.get(appNumber);
    }
    if ((mbb == null) || (mbb.list.size() <= 0)) {
      return msgs;
    }
    // A count of 0 drains the whole queue in one locked step, so each message for this application
    // is returned only once.
    Object[] objs = mbb.fetch(0);
    if ((objs == null) || (objs.length <= 0)) {
      return msgs;
    }
    msgs = new MMSMessage[objs.length];
    for (int i = 0; i < objs.length; i++) {
      msgs[i] = ((MMSMessage)objs[i]);
    }

    return msgs;
  }
}
