/*
 * One row of a pay method list with its code, icon id, label and a selected flag; every field has
 * a setter, so the screen builds these rows itself instead of reading them from an answer.
 */
package com.galretec.buckle.beans;

/**
 * 支付方式 (one row of the pay-method list): payType is the screen's own code for it.
 */

public class PayMethod {

    private int payType;
    private int iconID;
    private String payMethodName;
    /**
     * selected starts false; nothing here keeps only one row selected, so the screen must clear
     * the other rows when it sets one.
     */
    private boolean selected;

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public int getIconID() {
        return iconID;
    }

    public void setIconID(int iconID) {
        this.iconID = iconID;
    }

    public String getPayMethodName() {
        return payMethodName;
    }

    public void setPayMethodName(String payMethodName) {
        this.payMethodName = payMethodName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
