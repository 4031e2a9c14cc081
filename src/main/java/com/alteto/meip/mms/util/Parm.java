/*
 * Declares string parameters by name: set a value, list names, read back.
 */
package com.alteto.meip.mms.util;

public interface Parm {
    public void setParmValue(String paramName, String paramValue);
    public String[] getParmNames();
    public String getParmValue(String paramName);
}
