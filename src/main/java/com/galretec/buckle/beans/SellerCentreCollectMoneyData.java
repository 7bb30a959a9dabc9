package com.galretec.buckle.beans;

/**
 * Answer of shoper/collect_pay_code.html: the customer behind a scanned pay code.
 */
public class SellerCentreCollectMoneyData {

    private String status;
    private String message;
    private SellerCentreCollectMoneyInfo info;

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

    public SellerCentreCollectMoneyInfo getInfo() {
        return info;
    }

    public void setInfo(SellerCentreCollectMoneyInfo info) {
        this.info = info;
    }
}
