/*
 * Wraps a withdrawal-detail reply: status and message strings plus one WithdrawRecordDetailsInfo,
 * each exposed by a getter and never set here.
 */
package com.galretec.buckle.beans;

/**
 * Answer of a withdrawal detail request.
 */
public class WithdrawRecordDetailsData {

    private String status;
    private String message;
    private WithdrawRecordDetailsInfo info;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public WithdrawRecordDetailsInfo getInfo() {
        return info;
    }
}
