// A stand-in for the operator's MM7 VASP library, written for this project (see stubs/mmsc for the MMSC stand-in).
package com.cmcc.mm7.vasp.message;

/**
 * A DeliveryReportReq: the MMSC reports what became of a submitted message for one recipient.
 */
public class MM7DeliveryReportReq extends MM7RSReq {

    private String messageID;
    private String recipient;
    /** The status as a number: 0 Expired, 1 Retrieved, 2 Rejected, 3 Deferred, 4 Indeterminate, 5 Forwarded. */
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
