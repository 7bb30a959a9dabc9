package com.galretec.buckle.beans;

/**
 * Answer of shoper/collect_code.html: the merchant's collect-money QR.
 */
public class SellerCentreMoneyQrData {

    private String status;
    private String message;
    private SellerCentreMoneyQrInfo info;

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

    public SellerCentreMoneyQrInfo getInfo() {
        return info;
    }

    public void setInfo(SellerCentreMoneyQrInfo info) {
        this.info = info;
    }
}
