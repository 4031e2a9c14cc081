// A stand-in for the operator's MM7 VASP library, written for this project (see stubs/mmsc for the MMSC stand-in).
package com.cmcc.mm7.vasp.message;

import java.util.Date;

/**
 * What the requests of the MMSC (relay server) to the VASP have in common.
 */
public abstract class MM7RSReq {

    private String transactionID;
    private String MM7Version;
    private String MMSRelayServerID;
    private String sender;
    private Date timeStamp;

    public String getTransactionID() {
        return transactionID;
    }

    public void setTransactionID(String transactionID) {
        this.transactionID = transactionID;
    }

    public String getMM7Version() {
        return MM7Version;
    }

    public void setMM7Version(String MM7Version) {
        this.MM7Version = MM7Version;
    }

    public String getMMSRelayServerID() {
        return MMSRelayServerID;
    }

    public void setMMSRelayServerID(String MMSRelayServerID) {
        this.MMSRelayServerID = MMSRelayServerID;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public Date getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(Date timeStamp) {
        this.timeStamp = timeStamp;
    }
}
