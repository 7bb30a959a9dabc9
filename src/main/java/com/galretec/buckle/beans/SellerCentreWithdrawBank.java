package com.galretec.buckle.beans;

/**
 * The merchant's settlement card.
 */
public class SellerCentreWithdrawBank {

    private String bank_name;
    private String acct_no;

    public String getBank_name() {
        return bank_name;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public String getAcct_no() {
        return acct_no;
    }

    public void setAcct_no(String acct_no) {
        this.acct_no = acct_no;
    }
}
