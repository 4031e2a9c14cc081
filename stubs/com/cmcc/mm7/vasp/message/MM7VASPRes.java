// A stand-in for the operator's MM7 VASP library, written for this project (see stubs/mmsc for the MMSC stand-in).
package com.cmcc.mm7.vasp.message;

/**
 * An answer of the VASP to a request of the MMSC. A plain MM7VASPRes is an
 * error answer.
 */
public class MM7VASPRes extends MM7Res {
}
