// A stand-in for the operator's MM7 VASP library, written for this project (see stubs/mmsc for the MMSC stand-in).
package com.cmcc.mm7.vasp.message;

/**
 * What every MM7 answer carries: TransactionID, version, status code and text.
 */
public abstract class MM7Res {

    private String transactionID;
    private String MM7Version;
    private int statusCode;
    private String statusText;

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

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }
}
