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

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public WithdrawRecordDetailsInfo getInfo() {
        return info;
    }

    public void setInfo(WithdrawRecordDetailsInfo info) {
        this.info = info;
    }
}
