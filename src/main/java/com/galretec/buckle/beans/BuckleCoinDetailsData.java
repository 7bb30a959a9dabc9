/*
 * Wraps the answer for one coin ledger entry: status, message and the entry as a BuckleCoinItem,
 * the same type the list pages hold.
 */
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

    public String getMessage() {
        return message;
    }

    public BuckleCoinItem getInfo() {
        return info;
    }
}
