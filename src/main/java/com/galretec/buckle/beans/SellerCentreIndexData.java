package com.galretec.buckle.beans;

/**
 * Answer of shoper/index.html: the merchant dashboard.
 */
public class SellerCentreIndexData {

    private String status;
    private String message;
    private SellerCentreIndexInfo info;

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

    public SellerCentreIndexInfo getInfo() {
        return info;
    }

    public void setInfo(SellerCentreIndexInfo info) {
        this.info = info;
    }
}
