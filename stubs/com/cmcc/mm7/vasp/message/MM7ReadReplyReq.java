// A stand-in for the operator's MM7 VASP library, written for this project (see stubs/mmsc for the MMSC stand-in).
package com.cmcc.mm7.vasp.message;

/**
 * A ReadReplyReq: the MMSC reports that a recipient read (or deleted) a submitted message.
 */
public class MM7ReadReplyReq extends MM7RSReq {

    private String messageID;
    private String recipient;
    /** The status as a number: 0 Indeterminate, 1 Read, 2 Deleted. */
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
