package com.galretec.buckle.beans;

/**
 * Answer of a withdrawal history request: one page of withdrawals.
 */
public class WithdrawRecordData {

    private String status;
    private String message;
    private WithdrawRecordInfo info;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public WithdrawRecordInfo getInfo() {
        return info;
    }
}
