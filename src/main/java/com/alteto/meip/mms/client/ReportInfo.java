/*
 * Carries one gateway report. ReportThread matches it, sends it to the report buffer and derives
 * receiver records from it, and MsgInfoDBUpdateBuffer builds it from MsgInfo records.
 */
package com.alteto.meip.mms.client;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * 状态报告信息
 */
public class ReportInfo implements Serializable {
    /** 报告类型: 1 状态报告, 2 已读报告 */
    private int reportType;
    /**
     * Receiver mobile, used together with messageId to match a report to a waiting message.
     */
    private String mobile;
    /**
     * Gateway message id, compared with MsgInfo msgid.
     */
    private String messageId;
    /**
     * ReportThread replaces it with the result of Mm7Util.changeReportState before any other use.
     */
    private int state;
    /**
     * For unmatched reports this becomes the MsgInfo recTime.
     */
    private Timestamp doneTime;
    /** 匹配状态: 1 已匹配, 2 不匹配 */
    private int matchingState;

    public int getReportType() {
        return reportType;
    }

    public void setReportType(int reportType) {
        this.reportType = reportType;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public Timestamp getDoneTime() {
        return doneTime;
    }

    public void setDoneTime(Timestamp doneTime) {
        this.doneTime = doneTime;
    }

    public int getMatchingState() {
        return matchingState;
    }

    public void setMatchingState(int matchingState) {
        this.matchingState = matchingState;
    }
}
