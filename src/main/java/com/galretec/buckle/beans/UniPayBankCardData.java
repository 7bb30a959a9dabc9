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

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public UniPayBankCardInfo getInfo() {
        return info;
    }

    public void setInfo(UniPayBankCardInfo info) {
        this.info = info;
    }
}
