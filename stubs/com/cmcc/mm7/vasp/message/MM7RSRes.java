// A stand-in for the operator's MM7 VASP library, written for this project (see stubs/mmsc for the MMSC stand-in).
package com.cmcc.mm7.vasp.message;

/**
 * An answer of the MMSC (relay server). A plain MM7RSRes is an error answer
 * (or a failure to reach the MMSC, with a negative status code).
 */
public class MM7RSRes extends MM7Res {
}
