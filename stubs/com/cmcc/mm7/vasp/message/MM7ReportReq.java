// A stand-in for the operator's MM7 VASP library, written for this project (see stubs/mmsc for the MMSC stand-in).
package com.cmcc.mm7.vasp.message;

/**
 * What a DeliveryReportReq and a ReadReplyReq carry: the message, its recipient and its status.
 */
public abstract class MM7ReportReq extends MM7RSReq {

    private String messageID;
    private String recipient;
    /** The status as a number (see the subclasses). */
    private int MMStatus;
    private String statusText;

    public String getMessageID() {
        return messageID;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    public String getRecipient() {
        return recipient;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public int getMMStatus() {
        return MMStatus;
    }

    public void setMMStatus(int MMStatus) {
        this.MMStatus = MMStatus;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }
}
