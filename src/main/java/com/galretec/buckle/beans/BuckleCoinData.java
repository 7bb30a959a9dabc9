package com.galretec.buckle.beans;

/**
 * Answer of member/pointslog.html: one page of the coin ledger.
 */
public class BuckleCoinData {

    private String status;
    private String message;
    private BuckleCoinInfo info;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public BuckleCoinInfo getInfo() {
        return info;
    }
}
