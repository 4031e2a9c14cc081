// A stand-in for the operator's MM7 VASP library, written for this project (see stubs/mmsc for the MMSC stand-in).
package com.cmcc.mm7.vasp.message;

/**
 * An answer of the MMSC (relay server). A plain MM7RSRes is an error answer
 * (or a failure to reach the MMSC, with a negative status code).
 */
public class MM7RSRes {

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
