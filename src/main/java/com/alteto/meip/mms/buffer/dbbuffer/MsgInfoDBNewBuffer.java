/*
 * Writes each batch of MsgInfo receiver records, which ReportThread queues for matched reports, to
 * MMSST_ with one MsgDB.append call.
 */
package com.alteto.meip.mms.buffer.dbbuffer;

import com.alteto.meip.mms.DB.MsgDB;
import com.alteto.meip.mms.info.MsgInfo;

import java.util.List;

/**
 * 新增接收者记录(MMSST_)任务缓冲区
 */
public class MsgInfoDBNewBuffer extends DBBuffer {

    public MsgInfoDBNewBuffer() {
        super("msginfodbnewbuffer");
    }

    protected void save(List items) throws Exception {
        MsgDB.append((MsgInfo[]) items.toArray(new MsgInfo[items.size()]));
    }
}
