package com.galretec.buckle.beans;

/**
 * Answer of bank/items.html: one page of the user's bank cards.
 */
public class BankCardData {

    private String status;
    private String message;
    private BankCardInfo info;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public BankCardInfo getInfo() {
        return info;
    }
}
