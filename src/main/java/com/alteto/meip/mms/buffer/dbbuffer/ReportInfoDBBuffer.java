/*
 * Writes each batch of ReportInfo status reports to MMSRPT_ with one ReportDB.append call;
 * buffering and flush timing come from DBBuffer.
 */
package com.alteto.meip.mms.buffer.dbbuffer;

import com.alteto.meip.mms.DB.ReportDB;
import com.alteto.meip.mms.client.ReportInfo;

import java.util.List;

/**
 * 状态报告记录(MMSRPT_)任务缓冲区
 */
public class ReportInfoDBBuffer extends DBBuffer {

    public ReportInfoDBBuffer() {
        super("reportinfodbbuffer");
    }

    protected void save(List items) throws Exception {
        ReportDB.append((ReportInfo[]) items.toArray(new ReportInfo[items.size()]));
    }
}
