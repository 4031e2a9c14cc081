/*
 * Prepares MMS messages for sending: fetch takes the next one from the send buffer, and handle
 * removes duplicate receivers, stores the message, splits it and queues each part for sending.
 */
package com.alteto.meip.mms.thread;

import com.alteto.meip.mms.DB.MMSDB;
import com.alteto.meip.mms.buffer.BufferManager;
import com.alteto.meip.mms.client.MMSMessage;
import com.alteto.meip.mms.util.MMSUtilManager;
import com.alteto.meip.util.log.TraceFactory;

/**
 * 发送预处理线程: 从发送缓冲区取彩信, 去掉重复的接收者, 记入数据库, 拆分后放入等待发送缓冲区
 */
public class SendThread extends BufferThread {

    private static String PN = "[SendThread] ";

    public SendThread() {
        super("SendThread");
    }

    protected Object fetch() {
        return BufferManager.getInstance().getSendBuffer().fetch();
    }

    protected void handle(Object item) throws Exception {
        MMSMessage msg = (MMSMessage) item;
        // Runs before the database write and the split, so both see whatever this changes in msg.
        MMSUtilManager.clearSameReceivers(msg);
        // A failed write is only logged at error level 8, and the message is still split and
        // queued.
        try {
            MMSDB.append(msg);
        } catch (Exception e) {
            TraceFactory.getTrace().trace(PN + "彩信记入数据库失败, 仍然发送: " + msg.getId(), 8);
        }
        MMSMessage[] parts = MMSUtilManager.splitMMS(msg);
        for (int i = 0; i < parts.length; i++) {
            BufferManager.getInstance().getWaitForSendBuffer().add(parts[i]);
        }
        TraceFactory.getTrace().trace(PN + "彩信 " + msg.getId() + " 拆分为 " + parts.length + " 条待发送", 2);
    }
}
