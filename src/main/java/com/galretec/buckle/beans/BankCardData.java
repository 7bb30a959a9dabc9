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

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public BankCardInfo getInfo() {
        return info;
    }

    public void setInfo(BankCardInfo info) {
        this.info = info;
    }
}
