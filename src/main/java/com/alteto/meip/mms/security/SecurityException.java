/*
 * Signals a refused send; it carries a Define send error code (eCode) and a description that is
 * also the exception message.
 */
package com.alteto.meip.mms.security;

/**
 * 消息鉴权拒绝发送时的异常, eCode 为 Define 中的发送错误码
 */
public class SecurityException extends Exception {

    private int eCode;

    private String desc;

    public SecurityException(int eCode, String desc) {
        super(desc);
        this.eCode = eCode;
        this.desc = desc;
    }

    public int getECode() {
        return eCode;
    }

    public String getDesc() {
        return desc;
    }
}
