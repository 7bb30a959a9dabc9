/*
 * Keeps every field as the raw string the reply gave, so amounts such as cash_money and fee_money
 * are not numbers here and any arithmetic or formatting falls to the caller. Its info field is
 * plain text, unlike the wrapper's info object.
 */
package com.galretec.buckle.beans;

/**
 * One withdrawal in detail: amount, fee, the card it went to, its status and time.
 */
public class WithdrawRecordDetailsInfo {

    private String status;
    private String cash_money;
    private String fee_money;
    private String bank_name;
    private String bank_account;
    private String info;
    private String create_time;

    public String getStatus() {
        return status;
    }

    public String getCash_money() {
        return cash_money;
    }

    public String getFee_money() {
        return fee_money;
    }

    public String getBank_name() {
        return bank_name;
    }

    public String getBank_account() {
        return bank_account;
    }

    public String getInfo() {
        return info;
    }

    public String getCreate_time() {
        return create_time;
    }
}
