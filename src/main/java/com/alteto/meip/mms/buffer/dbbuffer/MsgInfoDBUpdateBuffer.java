/*
 * Converts each queued MsgInfo into a ReportInfo that carries the gateway message id, mobile,
 * status and receive time. It then asks MsgDB.update to apply them to MMSST_ and passes any
 * reports that call returns to ReportDB.updateNotMatch.
 */
package com.alteto.meip.mms.buffer.dbbuffer;

import com.alteto.meip.mms.DB.MsgDB;
import com.alteto.meip.mms.DB.ReportDB;
import com.alteto.meip.mms.client.ReportInfo;
import com.alteto.meip.mms.info.MsgInfo;

import java.util.List;

/**
 * 更新接收者记录(MMSST_)任务缓冲区: 未更新到记录的状态报告标为不匹配
 */
public class MsgInfoDBUpdateBuffer extends DBBuffer {

    public MsgInfoDBUpdateBuffer() {
        super("msginfodbupdatebuffer");
    }

    protected void save(List items) throws Exception {
        ReportInfo[] reports = new ReportInfo[items.size()];
        for (int i = 0; i < reports.length; i++) {
            MsgInfo info = (MsgInfo) items.get(i);
            reports[i] = new ReportInfo();
            reports[i].setMessageId(info.getMsgid());
            reports[i].setMobile(info.getMobile());
            reports[i].setState(info.getMStatus());
            // The record's recTime, not its doneTime, becomes the report's done time.
            reports[i].setDoneTime(info.getRecTime());
        }
        ReportInfo[] notMatched = MsgDB.update(reports);
        // A null result means there are no reports to mark.
        if (notMatched != null) {
            ReportDB.updateNotMatch(notMatched);
        }
    }
}
