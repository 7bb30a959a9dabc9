package com.galretec.buckle.beans;

/**
 * Answer of shoper/collect_order_status.html.
 */
public class SellerCentreDoCollectStatusData {

    private String status;
    private String message;
    private SellerCentreDoCollectStatusInfo info;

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

    public SellerCentreDoCollectStatusInfo getInfo() {
        return info;
    }

    public void setInfo(SellerCentreDoCollectStatusInfo info) {
        this.info = info;
    }
}
