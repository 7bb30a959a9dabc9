/*
 * Wraps the me tab answer in status, message and a MeMainInfo body; unlike most answer classes
 * here, every field also has a setter, so code can build or change one by hand.
 */
package com.galretec.buckle.beans;

/**
 * Answer of meMainInfo: the me tab's summary.
 */
public class MeMainData {

    private String status;
    private String message;
    /**
     * info stays null until it is filled or set, so getInfo returns null for an answer without a
     * body.
     */
    private MeMainInfo info;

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

    public MeMainInfo getInfo() {
        return info;
    }

    public void setInfo(MeMainInfo info) {
        this.info = info;
    }
}
