package com.galretec.buckle.beans;

/**
 * Answer of a withdrawal request (cash/apply.html, cash/apply3.html, shoper/docash.html).
 */
public class ApplyWithdrawData {

    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
