/*
 * Holds withdrawal data in six fields: balance, minimum and maximum amounts, fee rate and a
 * paypass flag as Strings, plus a list of WithdrawRecord, with plain getters and setters that
 * store and return values unchanged.
 */
package com.galretec.buckle.beans;

import java.util.List;

public class WithdrawInfo2 {
    //account_money string 可提现余额
    //cash_min_money string [“最低提现额度”】
    //cash_max_money string【“最高提现额度”】
    //cash_fee_rate  string  [“提现手续费”】
    //paypass string 0为未设置支付密码，1为已设置支付密码
    //log array 提现记录：
    private String account_money;
    private String cash_min_money;
    /**
     * Compare parsed numbers: as text "100" sorts before "20", so a string check against
     * cash_min_money would misjudge the range.
     */
    private String cash_max_money;
    private String cash_fee_rate;
    /**
     * A String flag, so test it with "1".equals(paypass) rather than a numeric comparison.
     */
    private String paypass;
    private List<WithdrawRecord> log;

    public String getAccount_money() {
        return account_money;
    }

    public void setAccount_money(String account_money) {
        this.account_money = account_money;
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
