package com.galretec.buckle.beans;

/**
 * Answer of a bill list request: one page of money-log entries.
 */
public class BillListData {

    private String status;
    private String message;
    private BillListInfo info;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public BillListInfo getInfo() {
        return info;
    }
}
