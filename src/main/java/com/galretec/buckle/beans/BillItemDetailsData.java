package com.galretec.buckle.beans;

/**
 * Answer of a bill detail request: the one log entry.
 */
public class BillItemDetailsData {

    private String status;
    private String message;
    private BillListItem info;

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

    public BillListItem getInfo() {
        return info;
    }

    public void setInfo(BillListItem info) {
        this.info = info;
    }
}
