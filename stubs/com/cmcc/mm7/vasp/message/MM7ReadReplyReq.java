// A stand-in for the operator's MM7 VASP library, written for this project (see stubs/mmsc for the MMSC stand-in).
package com.cmcc.mm7.vasp.message;

/**
 * A ReadReplyReq: the MMSC reports that a recipient read (or deleted) a submitted message.
 * MMStatus as a number: 0 Indeterminate, 1 Read, 2 Deleted.
 */
public class MM7ReadReplyReq extends MM7ReportReq {
}
