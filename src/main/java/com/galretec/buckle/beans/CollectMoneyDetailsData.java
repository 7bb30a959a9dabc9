/*
 * Wraps the answer for one collection record: status, message and the record as a
 * CollectMoneyItem, the same type the list uses.
 */
package com.galretec.buckle.beans;

/**
 * Answer of shoper/collect_order_info.html: one collection record.
 */
public class CollectMoneyDetailsData {

    private String status;
    private String message;
    private CollectMoneyItem info;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public CollectMoneyItem getInfo() {
        return info;
    }
}
