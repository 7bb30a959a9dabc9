package com.galretec.buckle.beans;

/**
 * One withdrawal in a list. status "0" waits for review, "1" is paid, "2" failed.
 */
public class WithdrawRecord {

    private String id;
    private String status;
    private String cash_money;
    private String create_time;

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public String getCash_money() {
        return cash_money;
    }

    public String getCreate_time() {
        return create_time;
    }
}
