/*
 * A bean with a single bank_id string, accessed through its getter and setter.
 */
package com.galretec.buckle.beans;

public class AddBankCardInfo {

    /**
     * bank_id : 6
     */

    private String bank_id;

    public String getBank_id() {
        return bank_id;
    }

    public void setBank_id(String bank_id) {
        this.bank_id = bank_id;
    }
}
