// A stand-in for the operator's MM7 VASP library, written for this project (see stubs/mmsc for the MMSC stand-in).
package com.cmcc.mm7.vasp.message;

/**
 * The VASP's answer to a DeliverReq.
 */
public class MM7DeliverRes extends MM7VASPRes {
}
