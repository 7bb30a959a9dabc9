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

    public String getMessage() {
        return message;
    }

    public CollectMoneyInfo getInfo() {
        return info;
    }
}
