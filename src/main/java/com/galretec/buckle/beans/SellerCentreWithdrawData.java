/*
 * Wraps the withdrawal answer. status and message describe the call, and info carries the balance,
 * limits, card and records, staying null when absent.
 */
package com.galretec.buckle.beans;

/**
 * Answer of shoper/cash_info.html: what the merchant may withdraw.
 */
public class SellerCentreWithdrawData {

    private String status;
    private String message;
    private SellerCentreWithdrawInfo info;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public SellerCentreWithdrawInfo getInfo() {
        return info;
    }
}
