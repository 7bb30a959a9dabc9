package com.galretec.buckle.beans;

/**
 * Answer of shoper/collect_order.html: a page of collection records.
 */
public class CollectMoneyData {

    private String status;
    private String message;
    private CollectMoneyInfo info;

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

    public CollectMoneyInfo getInfo() {
        return info;
    }

    public void setInfo(CollectMoneyInfo info) {
        this.info = info;
    }
}
