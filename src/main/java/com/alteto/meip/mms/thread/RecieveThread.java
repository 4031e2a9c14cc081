/*
 * Takes each incoming message from the receive buffer and writes it to the database at most once.
 * It then routes the message by business/isABCPattern, either to the pattern receive buffer or to
 * the second receive buffer.
 */
package com.alteto.meip.mms.thread;

import com.alteto.meip.mms.DB.MMSRDB;
import com.alteto.meip.mms.Main;
import com.alteto.meip.mms.buffer.BufferManager;
import com.alteto.meip.mms.client.MMSMessage;
import com.alteto.meip.util.log.TraceFactory;

/**
 * 上行接收处理线程: 上行彩信记入数据库后交给应用的接收缓冲区(A,B,C模式或二次接口)
 */
public class RecieveThread extends BufferThread {

    private static String PN = "[RecieveThread] ";

    public RecieveThread() {
        super("RecieveThread");
    }

    protected Object fetch() {
        return BufferManager.getInstance().getRecieveBuffer().fetch();
    }

    protected void handle(Object item) {
        MMSMessage msg = (MMSMessage) item;
        try {
            // isWriteToDB is set to 1 only after a successful append, which keeps a message from
            // being written twice.
            if (msg.getIsWriteToDB() == 0) {
                MMSRDB.append(msg);
                msg.setIsWriteToDB(1);
            }
        } catch (Exception e) {
            // A failed write is logged and the message is still passed on, with isWriteToDB left
            // at 0.
            TraceFactory.getTrace().trace(PN + "上行彩信记入数据库失败: " + msg.getId(), 8);
        }
        // The setting is read for each message, so a configuration change applies to the next one.
        if (Main.getCfg().getBoolean("business/isABCPattern", false)) {
            BufferManager.getInstance().getReceiveBufferForPattern().insert(msg);
        } else {
            BufferManager.getInstance().getRecieve2Buffer().add(msg);
        }
    }
}
