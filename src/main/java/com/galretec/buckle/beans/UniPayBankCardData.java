/*
 * Pairs a reply's status and message with one UniPayBankCardInfo; all three are read-only here,
 * with getters and no setters.
 */
package com.galretec.buckle.beans;

/**
 * Answer of bank/info.html: one bank card.
 */
public class UniPayBankCardData {

    private String status;
    private String message;
    private UniPayBankCardInfo info;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public UniPayBankCardInfo getInfo() {
        return info;
    }
}
