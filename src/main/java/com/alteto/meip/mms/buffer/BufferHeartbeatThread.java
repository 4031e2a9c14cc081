/*
 * Runs a loop that sleeps for a set number of milliseconds and then calls onHeartbeat on every
 * registered BufferHeartbeat, in registration order, until the base class reports stop.
 * addListener takes the same lock that the loop holds while iterating, so a registration waits for
 * any tick in progress to finish. The interval is set through the Parm string interface, which
 * BufferManager calls before start.
 */
package com.alteto.meip.mms.buffer;

import com.alteto.meip.mms.util.Parm;
import com.alteto.meip.util.lang.ThreadBase;
import com.alteto.meip.util.log.TraceFactory;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 缓存心跳时间检测线程
 */

public class BufferHeartbeatThread extends ThreadBase implements Parm{
	/**本类名称标识**/
  private static String PN = "[BufferHeartbeatThread] ";

  /**心跳线程频率(如1000,则每隔1000毫秒调用一次)**/
  private long frequency = 1000;

  /**接口调用线程集**/
  private ArrayList listeners=new ArrayList();

  /**
   * 线程处理
   **/
  public void run(){
    BufferHeartbeat listener;
    while(!this.isStop()){
      // 心跳频率控制.
      try{
        // An interrupted or failed sleep is swallowed, so the tick then runs at once.
        sleep(frequency);
      }catch (Exception e){ /**maybe interrupted**/
      };
      // 调用接口.
      try{
        if (listeners != null){
          synchronized(listeners){
            Iterator iter = listeners.iterator();
            while(iter.hasNext()){
              listener = (BufferHeartbeat)iter.next();
              // Each listener call has its own catch, so a throwing listener is logged and the
              // later listeners in the list still get their call.
              try{
                listener.onHeartbeat();
              }catch(Exception e){
                TraceFactory.getTrace().trace(PN + "心跳线程，某心跳类心跳时出现异常：" + listener,1);
                TraceFactory.getTrace().trace(e,1);
              }
            }
          }
        }
      }catch (Exception e){
        TraceFactory.getTrace().trace(PN + "[run()]心跳线程处理时出现异常,具体问题请参考其他异常情况,此处代码作用仅在于防止" + "心跳线程抛出不明异常时不至于down掉",1);
        TraceFactory.getTrace().trace(e,1);
      }
    }
    TraceFactory.getTrace().trace(PN + "thread stop ok,线程" + PN + "正常结束.",2);
  }

  /**
   * 添加调用类
   **/
  public void addListener(BufferHeartbeat l){
    synchronized(listeners){
      listeners.add(l);
    }
  }

  /**
   * 获取现在注册接口类数量
   **/
  public int getListenerNumber(){
    return listeners.size();
  }
  
  public void setParmValue(String parmName, String parmValue){
    if(parmName.equalsIgnoreCase("frequency")){
      // A non-numeric value makes Long.parseLong throw, and frequency then keeps its previous
      // value.
      frequency=Long.parseLong(parmValue);
    }
    return;
  }

  public String[] getParmNames(){
    return new String[]{"frequency"};
  }

  public String getParmValue(String parmName){
    if(parmName.equalsIgnoreCase("frequency")){
      return String.valueOf(frequency);
    }
    return null;
  }
}
