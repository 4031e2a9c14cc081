/*
 * Handles each gateway report. It converts the report's state and looks for the waiting message
 * the report belongs to. It queues the report for MMSRPT_, then queues a receiver record, either
 * as a new MMSST_ row when the report matched or as an update of an existing row when it did not.
 */
package com.alteto.meip.mms.thread;

import com.alteto.meip.mms.buffer.BufferManager;
import com.alteto.meip.mms.client.ReportInfo;
import com.alteto.meip.mms.comm.mm7.Mm7Util;
import com.alteto.meip.mms.info.MsgInfo;
import com.alteto.meip.util.log.TraceFactory;

/**
 * 状态报告处理线程: 报告与等待报告的彩信匹配, 匹配的新增接收者记录, 不匹配的更新已有记录; 报告本身都记入数据库
 */
public class ReportThread extends BufferThread {

    private static String PN = "[ReportThread] ";

    public ReportThread() {
        super("ReportThread");
    }

    protected Object fetch() {
        return BufferManager.getInstance().getReportBuffer().fetch();
    }

    protected void handle(Object item) {
        ReportInfo report = (ReportInfo) item;
        // The state is converted first, so the buffers and the log line all see the converted
        // value.
        report.setState(Mm7Util.changeReportState(report.getState()));
        // Returns the receiver record of the waiting message the report matches, or null.
        MsgInfo info = BufferManager.getInstance().getWaitForReportBuffer().find(report);
        if (info != null) {
            report.setMatchingState(1);
        } else {
            // For an unmatched report, the record carries only what the update needs: gateway id,
            // mobile, status and receive time.
            info = new MsgInfo();
            info.setMsgid(report.getMessageId());
            info.setMobile(report.getMobile());
            info.setMStatus(report.getState());
            info.setRecTime(report.getDoneTime());
        }
        // 报告先于接收者记录的更新入缓冲区, 使不匹配的标记能找到报告记录
        BufferManager.getInstance().getReportInfoDBBuffer().add(report);
        // matchingState was set to 1 above only when a waiting message was found.
        if (report.getMatchingState() == 1) {
            BufferManager.getInstance().getMsgInfoDBNewBuffer().add(info);
        } else {
            BufferManager.getInstance().getMsgInfoDBUpdateBuffer().add(info);
        }
        TraceFactory.getTrace().trace(PN + "状态报告 " + report.getMessageId() + "/" + report.getMobile()
                + " state=" + report.getState() + " matching=" + report.getMatchingState(), 1);
    }
}
