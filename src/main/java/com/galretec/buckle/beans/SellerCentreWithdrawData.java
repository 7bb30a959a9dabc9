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

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public SellerCentreWithdrawInfo getInfo() {
        return info;
    }

    public void setInfo(SellerCentreWithdrawInfo info) {
        this.info = info;
    }
}
