// A stand-in for the operator's MM7 VASP library, written for this project (see stubs/mmsc for the MMSC stand-in).
package com.cmcc.mm7.vasp.message;

import java.util.ArrayList;
import java.util.List;

import com.cmcc.mm7.vasp.common.MMContent;

/**
 * A SubmitReq: a message the VASP sends through the MMSC.
 */
public class MM7SubmitReq {

    private String transactionID;
    private String VASPID;
    private String VASID;
    private String senderAddress;
    private List<String> to = new ArrayList<String>();
    private List<String> cc = new ArrayList<String>();
    private List<String> bcc = new ArrayList<String>();
    private String serviceCode;
    private String linkedID;
    private boolean deliveryReport;
    /** 0 Low, 1 Normal, 2 High. */
    private byte priority = 1;
    private String subject;
    /** 0 Sender, 1 Recipient, 2 Both, 3 Neither, 4 ThirdParty. */
    private byte chargedParty;
    private String chargedPartyID;
    private MMContent content;

    /** A copy of the list, or an empty one for null. */
    static List<String> copy(List<String> list) {
        return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
    }

    public String getTransactionID() {
        return transactionID;
    }

    public void setTransactionID(String transactionID) {
        this.transactionID = transactionID;
    }

    public String getVASPID() {
        return VASPID;
    }

    public void setVASPID(String VASPID) {
        this.VASPID = VASPID;
    }

    public String getVASID() {
        return VASID;
    }

    public void setVASID(String VASID) {
        this.VASID = VASID;
    }

    public String getSenderAddress() {
        return senderAddress;
    }

    public void setSenderAddress(String senderAddress) {
        this.senderAddress = senderAddress;
    }

    public List<String> getTo() {
        return to;
    }

    public void setTo(List<String> to) {
        this.to = copy(to);
    }

    public void addTo(String address) {
        to.add(address);
    }

    public List<String> getCc() {
        return cc;
    }

    public void setCc(List<String> cc) {
        this.cc = copy(cc);
    }

    public List<String> getBcc() {
        return bcc;
    }

    public void setBcc(List<String> bcc) {
        this.bcc = copy(bcc);
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public String getLinkedID() {
        return linkedID;
    }

    public void setLinkedID(String linkedID) {
        this.linkedID = linkedID;
    }

    public boolean getDeliveryReport() {
        return deliveryReport;
    }

    public void setDeliveryReport(boolean deliveryReport) {
        this.deliveryReport = deliveryReport;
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

    public byte getChargedParty() {
        return chargedParty;
    }

    public void setChargedParty(byte chargedParty) {
        this.chargedParty = chargedParty;
    }

    public String getChargedPartyID() {
        return chargedPartyID;
    }

    public void setChargedPartyID(String chargedPartyID) {
        this.chargedPartyID = chargedPartyID;
    }

    public MMContent getContent() {
        return content;
    }

    public void setContent(MMContent content) {
        this.content = content;
    }
}
