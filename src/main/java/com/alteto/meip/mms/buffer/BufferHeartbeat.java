package com.alteto.meip.mms.buffer;

/**
 * 所有需要进行缓存时间检测的类都必须实现该接口.
 * <li>当实现该接口的类需要做定时时间检测时,且该类已经实现了Buffer接口可以通过参考如下方式进行编码:<br>
 * <code>
 * //添加定时调用接口类
 *  BufferManager.getInstance().getHDBufferHeartbeatThread().addListener(this);<br>
 *  //定时调用接口类
 *  public void onHeartbeat(){
 *   this.onInterval();
 *  }
 * </code><br>
 */
public interface BufferHeartbeat{

  /**
   * 心跳时调用
   **/
  public void onHeartbeat();

}
