package com.galretec.buckle.beans;

/**
 * Answer of member/pointsloginfo.html: one coin ledger entry.
 */
public class BuckleCoinDetailsData {

    private String status;
    private String message;
    private BuckleCoinItem info;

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

    public BuckleCoinItem getInfo() {
        return info;
    }

    public void setInfo(BuckleCoinItem info) {
        this.info = info;
    }
}
