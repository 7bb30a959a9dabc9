package com.galretec.buckle.beans;

/**
 * Answer of bank/add.html and bank/edit.html: the card id in info.
 */
public class AddBankCardData {

    private String status;
    private String message;
    private AddBankCardInfo info;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public AddBankCardInfo getInfo() {
        return info;
    }
}
