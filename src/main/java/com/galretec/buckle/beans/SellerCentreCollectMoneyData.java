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

    public String getMessage() {
        return message;
    }

    public SellerCentreCollectMoneyInfo getInfo() {
        return info;
    }
}
