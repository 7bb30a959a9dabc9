/*
 * Holds the settlement card as text. acct_no is the number exactly as sent, with no masking
 * applied here.
 */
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

    public String getAcct_no() {
        return acct_no;
    }
}
