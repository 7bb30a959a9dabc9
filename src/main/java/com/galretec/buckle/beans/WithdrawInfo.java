/*
 * Holds withdrawal data: balances, limits, a fee rate and paypass as Strings, plus a BankCardItem
 * and a list of WithdrawRecord, each stored and returned unchanged by plain getters and setters.
 * Its fields are a superset of WithdrawInfo2's, adding user_type, can_cash_money and bank.
 */
package com.galretec.buckle.beans;

import java.util.List;

public class WithdrawInfo {

    private String account_money;//可提现金额
    private String user_type;
    private String can_cash_money;
    /**
     * Null when never set, so check it before reading card details from it.
     */
    private BankCardItem bank;
    private String cash_fee_rate;
    /**
     * cash_min_money and cash_max_money are limits as text; parse both and the requested amount
     * before checking the range.
     */
    private String cash_min_money;
    private String cash_max_money;
    private String paypass;
    private List<WithdrawRecord> log;

    public String getAccount_money() {
        return account_money;
    }

    public void setAccount_money(String account_money) {
        this.account_money = account_money;
    }

    public String getUser_type() {
        return user_type;
    }

    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }

    public String getCan_cash_money() {
        return can_cash_money;
    }

    public void setCan_cash_money(String can_cash_money) {
        this.can_cash_money = can_cash_money;
    }

    public BankCardItem getBank() {
        return bank;
    }

    public void setBank(BankCardItem bank) {
        this.bank = bank;
    }

    public String getCash_fee_rate() {
        return cash_fee_rate;
    }

    public void setCash_fee_rate(String cash_fee_rate) {
        this.cash_fee_rate = cash_fee_rate;
    }

    public String getCash_min_money() {
        return cash_min_money;
    }

    public void setCash_min_money(String cash_min_money) {
        this.cash_min_money = cash_min_money;
    }

    public String getCash_max_money() {
        return cash_max_money;
    }

    public void setCash_max_money(String cash_max_money) {
        this.cash_max_money = cash_max_money;
    }

    public String getPaypass() {
        return paypass;
    }

    public void setPaypass(String paypass) {
        this.paypass = paypass;
    }

    public List<WithdrawRecord> getLog() {
        return log;
    }

    public void setLog(List<WithdrawRecord> log) {
        this.log = log;
    }
}
