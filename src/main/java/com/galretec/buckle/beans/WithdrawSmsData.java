package com.galretec.buckle.beans;

/**
 * Answer of cash/sms.html: the order number the SMS code confirms.
 */
public class WithdrawSmsData {

    private String status;
    private String message;
    private WithdrawSmsInfo info;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public WithdrawSmsInfo getInfo() {
        return info;
    }
}
