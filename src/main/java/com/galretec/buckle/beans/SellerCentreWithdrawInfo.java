package com.galretec.buckle.beans;

import java.util.List;

/**
 * The merchant's balance, the part that may be withdrawn, the limits of one withdrawal, the settlement card and
 * the latest withdrawals.
 */
public class SellerCentreWithdrawInfo {

    private SellerCentreWithdrawBank bank;
    private String account_money;
    private String can_cash_money;
    private String cash_min_money;
    private String cash_max_money;
    private List<WithdrawRecord> log;

    public SellerCentreWithdrawBank getBank() {
        return bank;
    }

    public String getAccount_money() {
        return account_money;
    }

    public String getCan_cash_money() {
        return can_cash_money;
    }

    public String getCash_min_money() {
        return cash_min_money;
    }

    public String getCash_max_money() {
        return cash_max_money;
    }

    public List<WithdrawRecord> getLog() {
        return log;
    }
}
