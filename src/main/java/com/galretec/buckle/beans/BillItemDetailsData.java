package com.galretec.buckle.beans;

/**
 * Answer of a bill detail request: the one log entry.
 */
public class BillItemDetailsData {

    private String status;
    private BillListItem info;

    public String getStatus() {
        return status;
    }

    public BillListItem getInfo() {
        return info;
    }
}
