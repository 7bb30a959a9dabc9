/*
 * Holds a single String, mer_order_num, stored and returned unchanged by its getter and setter.
 */
package com.galretec.buckle.beans;

public class WithdrawSmsInfo {

    private String mer_order_num;

    public String getMer_order_num() {
        return mer_order_num;
    }

    public void setMer_order_num(String mer_order_num) {
        this.mer_order_num = mer_order_num;
    }
}
