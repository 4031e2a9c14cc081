/*
 * Holds one receiver row of the MMSST_ table: the message and mobile it belongs to, how the
 * receiver was addressed, the gateway message id, status and times, and fee data.
 * FailedSendSaveBuffer and ReportThread fill it, and MsgInfoDBNewBuffer and MsgInfoDBUpdateBuffer
 * write it to the database.
 */
package com.alteto.meip.mms.info;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * 彩信接收者信息(对应表 MMSST_)
 */
public class MsgInfo implements Serializable {
    /**
     * Local message id, from MMSMessage.getId, kept separately from the gateway msgid.
     */
    private String mid;
    private String userid;
    /**
     * Receiver mobile, one row per address.
     */
    private String mobile;
    /** 接收类型: 1 To, 2 Cc, 3 Bcc */
    private int recType;
    /**
     * Gateway message id; MsgInfoDBUpdateBuffer sends it as a report's message id.
     */
    private String msgid;
    /**
     * For failed submits, the message's own time.
     */
    private Timestamp doneTime;
    /**
     * Status code, such as STATUS_SEND_FAIL for failed submits or the converted report state for
     * unmatched reports.
     */
    private int mStatus;
    /**
     * Report done time; MsgInfoDBUpdateBuffer passes it as the report's done time.
     */
    private Timestamp recTime;
    /**
     * Copied from the message's fee number for failed submits.
     */
    private String feeNo;
    /**
     * Copied from the message's fee code for failed submits.
     */
    private int feeCode;
    private int deleteFlag;

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getRecType() {
        return recType;
    }

    public void setRecType(int recType) {
        this.recType = recType;
    }

    public String getMsgid() {
        return msgid;
    }

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }

    public Timestamp getDoneTime() {
        return doneTime;
    }

    public void setDoneTime(Timestamp doneTime) {
        this.doneTime = doneTime;
    }

    public int getMStatus() {
        return mStatus;
    }

    public void setMStatus(int mStatus) {
        this.mStatus = mStatus;
    }

    public Timestamp getRecTime() {
        return recTime;
    }

    public void setRecTime(Timestamp recTime) {
        this.recTime = recTime;
    }

    public String getFeeNo() {
        return feeNo;
    }

    public void setFeeNo(String feeNo) {
        this.feeNo = feeNo;
    }

    public int getFeeCode() {
        return feeCode;
    }

    public void setFeeCode(int feeCode) {
        this.feeCode = feeCode;
    }

    public int getDeleteFlag() {
        return deleteFlag;
    }

    public void setDeleteFlag(int deleteFlag) {
        this.deleteFlag = deleteFlag;
    }
}
