/*
 * Starts and stops MM7 gateway communication and links it to the buffers. init creates the
 * Mm7Manager and a CommSendThread that uses it. The static helpers let the communication layer
 * pull messages to send, keep submitted messages waiting for reports, hand failed submits to
 * FailedSendSaveBuffer, and queue incoming messages and reports. onTerminal stops the send thread
 * before it shuts down the manager.
 */
package com.alteto.meip.mms.comm;

import com.alteto.meip.mms.buffer.BufferManager;
import com.alteto.meip.mms.client.MMSMessage;
import com.alteto.meip.mms.client.ReportInfo;
import com.alteto.meip.mms.comm.mm7.CommSendThread;
import com.alteto.meip.mms.comm.mm7.Mm7Manager;
import com.alteto.meip.util.log.TraceFactory;

/**
 * 通讯管理器: 管理MM7网关通信, 连接各缓冲区
 */
public class CommManager {

    private static String PN = "[CommManager] ";

    /**
     * Public; null until init has run.
     */
    public static Mm7Manager mm7Manager = null;

    private static CommSendThread sendThread = null;

    public static void init() {
        mm7Manager = new Mm7Manager();
        mm7Manager.init();
        sendThread = new CommSendThread();
        sendThread.setManager(mm7Manager);
        sendThread.start();
        TraceFactory.getTrace().trace(PN + "MM7通讯启动.", 2);
    }

    /**
     * Both calls are null-checked, so this is harmless when init never ran.
     */
    public static void onTerminal() {
        if (sendThread != null) {
            sendThread.stop(0);
        }
        if (mm7Manager != null) {
            mm7Manager.onTerminal();
        }
    }

    public static MMSMessage getSendMessage() {
        // Returns what the wait-for-send buffer's fetch returns.
        return BufferManager.getInstance().getWaitForSendBuffer().fetch();
    }

    public static void addToWaitForReportBuffer(String msgId, MMSMessage msg) {
        BufferManager.getInstance().getWaitForReportBuffer().add(msgId, msg);
    }

    public static void addToFailedSendSaveBuffer(String msgId, MMSMessage msg) {
        BufferManager.getInstance().getFailedSendSaveBuffer().add(msg);
    }

    public static int onRecieveMMS(MMSMessage msg) {
        // Returns the receive buffer's add result.
        return BufferManager.getInstance().getRecieveBuffer().add(msg);
    }

    public static int onRecieveReport(ReportInfo report) {
        // Returns the report buffer's add result.
        return BufferManager.getInstance().getReportBuffer().add(report);
    }
}
