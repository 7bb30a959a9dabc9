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

    public void setId(String id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCash_money() {
        return cash_money;
    }

    public void setCash_money(String cash_money) {
        this.cash_money = cash_money;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }
}
