package com.galretec.buckle.beans;

/**
 * Answer of the agent and seller withdrawal pages (cash/index2.html, cash/index3.html).
 */
public class WithdrawIndexData {

    private String status;
    private String message;
    private WithdrawInfo info;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public WithdrawInfo getInfo() {
        return info;
    }
}
