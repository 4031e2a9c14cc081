// A stand-in for the operator's MM7 VASP library, written for this project (see stubs/mmsc for the MMSC stand-in).
package com.cmcc.mm7.vasp.message;

import java.util.ArrayList;
import java.util.List;

import com.cmcc.mm7.vasp.common.MMContent;

/**
 * A DeliverReq: a message from a phone that the MMSC hands to the VASP.
 */
public class MM7DeliverReq extends MM7RSReq {

    private String linkedID;
    private String replyChargingID;
    private List<String> to = new ArrayList<String>();
    private List<String> cc = new ArrayList<String>();
    private List<String> bcc = new ArrayList<String>();
    /** 0 Low, 1 Normal, 2 High. */
    private byte priority = 1;
    private String subject;
    private MMContent content;

    public String getLinkedID() {
        return linkedID;
    }

    public void setLinkedID(String linkedID) {
        this.linkedID = linkedID;
    }

    public String getReplyChargingID() {
        return replyChargingID;
    }

    public void setReplyChargingID(String replyChargingID) {
        this.replyChargingID = replyChargingID;
    }

    public boolean isToExist() {
        return !to.isEmpty();
    }

    public List<String> getTo() {
        return to;
    }

    public void setTo(List<String> to) {
        this.to = MM7SubmitReq.copy(to);
    }

    public boolean isCcExist() {
        return !cc.isEmpty();
    }

    public List<String> getCc() {
        return cc;
    }

    public void setCc(List<String> cc) {
        this.cc = MM7SubmitReq.copy(cc);
    }

    public boolean isBccExist() {
        return !bcc.isEmpty();
    }

    public List<String> getBcc() {
        return bcc;
    }

    public void setBcc(List<String> bcc) {
        this.bcc = MM7SubmitReq.copy(bcc);
    }

    public byte getPriority() {
        return priority;
    }

    public void setPriority(byte priority) {
        this.priority = priority;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public boolean isContentExist() {
        return content != null;
    }

    public MMContent getContent() {
        return content;
    }

    public void setContent(MMContent content) {
        this.content = content;
    }
}
