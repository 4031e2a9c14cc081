/*
 * Declares a lifecycle pair, init and onTerminal, for implementing classes.
 */
package com.alteto.meip.mms.util;

public interface Manager {
    public void init();
    public void onTerminal();
}
