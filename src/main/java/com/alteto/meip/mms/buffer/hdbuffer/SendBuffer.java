/*
 * Holds outgoing messages in three disk-backed HDBuffer queues, one per message priority, and
 * presents them as a single queue. add and canAdd route by priority. fetch drains high first, then
 * middle, then low, so a lower queue is read only when every higher one returns null. init must
 * run before add, canAdd, fetch or onTerminal. It creates the three buffers, loads their file
 * name, path and size settings from the configuration branch chosen by bufferType, initializes
 * them and registers each with the shared heartbeat thread. limitSize is read and written through
 * the Parm name/value methods.
 */
package com.alteto.meip.mms.buffer.hdbuffer;

import com.alteto.meip.mms.Main;
import com.alteto.meip.mms.buffer.BufferManager;
import com.alteto.meip.mms.client.MMSMessage;
import com.alteto.meip.mms.util.Manager;
import com.alteto.meip.mms.util.Parm;

public class SendBuffer implements Manager,Parm{
	/**
	 * Each of the three buffers stays null until init runs, and all the priority routing below
	 * dereferences them directly.
	 */
	private HDBuffer priHightBuffer;//高优先级发送
	private HDBuffer priMiddleBuffer;//中优先级发送
	private HDBuffer priLowBuffer;//低优先级发送。
	//缓冲区大小限制
	private int limitSize;

	//发送缓存中磁盘缓存
	public static final int SEND_BUFFER = 1;
	//等待发送缓存
	public static final int WAIT_FOR_SEND_BUFFER = 2;
	//缓存类型
	private int bufferType = SEND_BUFFER;
	
	public SendBuffer(){
		// The no-argument form builds the ordinary send buffer.
		this(SEND_BUFFER);
	}

	public SendBuffer(int bType) {
		this.bufferType = bType;
	}
	/**
	 *加入一条消息到不同优先级别的缓冲区中
	 */
	public int add(MMSMessage msg) {
		// For a known priority this returns the HDBuffer's own add result. A null message or a
		// priority other than high, middle or low yields -1, and the message is not stored.
		if(msg != null) {
			if(msg.getPriority() == MMSMessage.MMS_PRIORITY_HIGH) {
				return priHightBuffer.add(msg);
			} else if(msg.getPriority() == MMSMessage.MMS_PRIORITY_MIDDLE) {
				return priMiddleBuffer.add(msg);
			} else if(msg.getPriority() == MMSMessage.MMS_PRIORITY_LOW) {
				return priLowBuffer.add(msg);
			}
			return -1;
		} else {
			return -1;// error
		}
	}


	public boolean canAdd(int priority) {
		if(priority == MMSMessage.MMS_PRIORITY_HIGH) {
			return priHightBuffer.canAdd();
		} else if(priority == MMSMessage.MMS_PRIORITY_MIDDLE) {
			return priMiddleBuffer.canAdd();
		} else if(priority == MMSMessage.MMS_PRIORITY_LOW) {
			return priLowBuffer.canAdd();
		}
		// An unrecognized priority is answered as if it were middle, unlike add, which rejects it
		// with -1.
		return priMiddleBuffer.canAdd();
	}


	/**
	 * 从不同优先级别的缓冲区中取出一条消息。
	 */
	public MMSMessage fetch() {
		// Priority order is strict: one call returns at most one message, and a low-priority
		// message is returned only when both higher buffers give null. Steady high traffic
		// therefore holds middle and low back.
		MMSMessage mmsH = (MMSMessage)priHightBuffer.fetch();
		if(mmsH != null) return mmsH;
		MMSMessage mmsM = (MMSMessage)priMiddleBuffer.fetch();
		if(mmsM != null) return mmsM;
		return (MMSMessage)priLowBuffer.fetch();
	}

	
	/**
	 * Passes shutdown to each buffer in high, middle, low order, which requires init to have run.
	 */
	public void onTerminal() {
		priHightBuffer.onTerminal();
		priMiddleBuffer.onTerminal();
		priLowBuffer.onTerminal();
	}

	public void init() {
		// The null checks keep buffers that already exist. Calling init again reuses them, but it
		// reapplies the configuration and adds them to the heartbeat thread again.
		if(this.priHightBuffer == null) this.priHightBuffer = new HDBuffer();
		if(this.priMiddleBuffer == null) this.priMiddleBuffer = new HDBuffer();
		if(this.priLowBuffer == null) this.priLowBuffer = new HDBuffer();
		if(bufferType == SEND_BUFFER) {
			// Each setting falls back to an empty string when its key is absent, and HDBuffer
			// receives every value as a string.
			this.priHightBuffer.setParmValue("fileName",Main.getCfg().get("buffer/sendbuffer/prihight/filename", ""));
			this.priHightBuffer.setParmValue("filePath",Main.getCfg().get("buffer/sendbuffer/prihight/filepath", ""));
			this.priHightBuffer.setParmValue("maxInputSize",Main.getCfg().get("buffer/sendbuffer/prihight/maxinputsize", ""));
			this.priHightBuffer.setParmValue("minOutputSize",Main.getCfg().get("buffer/sendbuffer/prihight/minoutputsize", ""));
			
			this.priMiddleBuffer.setParmValue("fileName",Main.getCfg().get("buffer/sendbuffer/primiddle/filename", ""));
			this.priMiddleBuffer.setParmValue("filePath",Main.getCfg().get("buffer/sendbuffer/primiddle/filepath", ""));
			this.priMiddleBuffer.setParmValue("maxInputSize",Main.getCfg().get("buffer/sendbuffer/primiddle/maxinputsize", ""));
			this.priMiddleBuffer.setParmValue("minOutputSize",Main.getCfg().get("buffer/sendbuffer/primiddle/minoutputsize", ""));
			
			this.priLowBuffer.setParmValue("fileName",Main.getCfg().get("buffer/sendbuffer/prilow/filename", ""));
			this.priLowBuffer.setParmValue("filePath",Main.getCfg().get("buffer/sendbuffer/prilow/filepath", ""));
			this.priLowBuffer.setParmValue("maxInputSize",Main.getCfg().get("buffer/sendbuffer/prilow/maxinputsize", ""));
			this.priLowBuffer.setParmValue("minOutputSize",Main.getCfg().get("buffer/sendbuffer/prilow/minoutputsize", ""));
		} else if(bufferType == WAIT_FOR_SEND_BUFFER) {
			this.priHightBuffer.setParmValue("fileName",Main.getCfg().get("buffer/waitforsendbuffer/prihight/filename", ""));
			this.priHightBuffer.setParmValue("filePath",Main.getCfg().get("buffer/waitforsendbuffer/prihight/filepath", ""));
			this.priHightBuffer.setParmValue("maxInputSize",Main.getCfg().get("buffer/waitforsendbuffer/prihight/maxinputsize", ""));
			this.priHightBuffer.setParmValue("minOutputSize",Main.getCfg().get("buffer/waitforsendbuffer/prihight/minoutputsize", ""));
			
			this.priMiddleBuffer.setParmValue("fileName",Main.getCfg().get("buffer/waitforsendbuffer/primiddle/filename", ""));
			this.priMiddleBuffer.setParmValue("filePath",Main.getCfg().get("buffer/waitforsendbuffer/primiddle/filepath", ""));
			this.priMiddleBuffer.setParmValue("maxInputSize",Main.getCfg().get("buffer/waitforsendbuffer/primiddle/maxinputsize", ""));
			this.priMiddleBuffer.setParmValue("minOutputSize",Main.getCfg().get("buffer/waitforsendbuffer/primiddle/minoutputsize", ""));
			
			this.priLowBuffer.setParmValue("fileName",Main.getCfg().get("buffer/waitforsendbuffer/prilow/filename", ""));
			this.priLowBuffer.setParmValue("filePath",Main.getCfg().get("buffer/waitforsendbuffer/prilow/filepath", ""));
			this.priLowBuffer.setParmValue("maxInputSize",Main.getCfg().get("buffer/waitforsendbuffer/prilow/maxinputsize", ""));
			this.priLowBuffer.setParmValue("minOutputSize",Main.getCfg().get("buffer/waitforsendbuffer/prilow/minoutputsize", ""));
		}
		
		// Each buffer gets all four parameters before its init and is added to the heartbeat
		// thread only after its init, so the heartbeat is never given an uninitialized buffer.
		this.priHightBuffer.init();
		this.priMiddleBuffer.init();
		this.priLowBuffer.init();
		BufferManager.getInstance().getHDBufferHeartbeatThread().addListener(this.priHightBuffer);
		BufferManager.getInstance().getHDBufferHeartbeatThread().addListener(this.priMiddleBuffer);
		BufferManager.getInstance().getHDBufferHeartbeatThread().addListener(this.priLowBuffer);
	}

	
	public void setParmValue(String parmName, String parmValue) {
		if(parmName.equalsIgnoreCase("limitSize")) {
			// The name is matched ignoring case. A non-numeric value makes Integer.parseInt throw
			// NumberFormatException and leaves limitSize unchanged.
			this.limitSize = Integer.parseInt(parmValue);
		}
	}


	public String[] getParmNames() {
		return new String[]{"limitSize"};
	}


	public String getParmValue(String parmName) {
		if(parmName.equalsIgnoreCase("limitSize")){
			return String.valueOf(this.limitSize);
		}
		// Any name other than limitSize yields null.
		return null;
	}
	

	
}
