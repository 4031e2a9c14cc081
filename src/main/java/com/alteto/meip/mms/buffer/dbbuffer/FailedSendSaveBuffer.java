/*
 * Turns each MMSMessage whose submit failed into one MMSST_ receiver row per To, Cc and Bcc
 * address, all with status STATUS_SEND_FAIL. The rows of the whole batch are written with a single
 * MsgDB.append call.
 */
package com.alteto.meip.mms.buffer.dbbuffer;

import com.alteto.meip.mms.DB.MsgDB;
import com.alteto.meip.mms.client.Define;
import com.alteto.meip.mms.client.MMSMessage;
import com.alteto.meip.mms.info.MsgInfo;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * 提交失败彩信的保存缓冲区: 每个接收者以发送失败状态记入 MMSST_
 */
public class FailedSendSaveBuffer extends DBBuffer {

    public FailedSendSaveBuffer() {
        super("failedsendsavebuffer");
    }

    protected void save(List items) throws Exception {
        List infos = new ArrayList();
        for (int i = 0; i < items.size(); i++) {
            MMSMessage msg = (MMSMessage) items.get(i);
            // recType 1, 2 and 3 mark To, Cc and Bcc; for example, a message with two To and one
            // Cc address yields three rows.
            addInfos(infos, msg, msg.getToList(), 1);
            addInfos(infos, msg, msg.getCcList(), 2);
            addInfos(infos, msg, msg.getBccList(), 3);
        }
        MsgDB.append((MsgInfo[]) infos.toArray(new MsgInfo[infos.size()]));
    }

    private void addInfos(List infos, MMSMessage msg, List mobiles, int recType) {
        // A null address list adds no rows.
        for (int i = 0; mobiles != null && i < mobiles.size(); i++) {
            MsgInfo info = new MsgInfo();
            info.setMid(msg.getId());
            info.setMobile((String) mobiles.get(i));
            info.setRecType(recType);
            info.setMsgid(msg.getMsgId());
            // doneTime is the message's own time, converted to a Timestamp.
            info.setDoneTime(new Timestamp(msg.getTime().getTime()));
            info.setMStatus(Define.STATUS_SEND_FAIL);
            info.setFeeNo(msg.getFeeN0());
            info.setFeeCode(msg.getFeeCode());
            infos.add(info);
        }
    }
}
