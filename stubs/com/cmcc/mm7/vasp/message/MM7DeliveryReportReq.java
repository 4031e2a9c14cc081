// A stand-in for the operator's MM7 VASP library, written for this project (see stubs/mmsc for the MMSC stand-in).
package com.cmcc.mm7.vasp.message;

/**
 * A DeliveryReportReq: the MMSC reports what became of a submitted message for one recipient.
 * MMStatus as a number: 0 Expired, 1 Retrieved, 2 Rejected, 3 Deferred, 4 Indeterminate, 5 Forwarded.
 */
public class MM7DeliveryReportReq extends MM7ReportReq {
}
