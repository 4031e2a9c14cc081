package com.alteto.meip.mms.thread;

import com.alteto.meip.mms.DB.MMSRDB;
import com.alteto.meip.mms.Main;
import com.alteto.meip.mms.buffer.BufferManager;
import com.alteto.meip.mms.client.MMSMessage;
import com.alteto.meip.util.lang.ThreadBase;
import com.alteto.meip.util.log.TraceFactory;

/**
 * 上行接收处理线程: 上行彩信记入数据库后交给应用的接收缓冲区(A,B,C模式或二次接口)
 */
public class RecieveThread extends ThreadBase {

    private static String PN = "[RecieveThread] ";

    private int timeToSleep = 1000;

    public RecieveThread() {
        super("RecieveThread");
    }

    public void run() {
        while (!isStop()) {
            MMSMessage msg = BufferManager.getInstance().getRecieveBuffer().fetch();
            if (msg == null) {
                try {
                    sleep(timeToSleep);
                } catch (InterruptedException e) {
                }
                continue;
            }
            try {
                if (msg.getIsWriteToDB() == 0) {
                    MMSRDB.append(msg);
                    msg.setIsWriteToDB(1);
                }
            } catch (Exception e) {
                TraceFactory.getTrace().trace(PN + "上行彩信记入数据库失败: " + msg.getId(), 8);
            }
            if (Main.getCfg().getBoolean("business/isABCPattern", false)) {
                BufferManager.getInstance().getReceiveBufferForPattern().insert(msg);
            } else {
                BufferManager.getInstance().getRecieve2Buffer().add(msg);
            }
        }
        TraceFactory.getTrace().trace(PN + "thread stop ok,线程" + PN + "正常结束.", 2);
    }

    public void setTimeToSleep(int timeToSleep) {
        this.timeToSleep = timeToSleep;
    }
}
