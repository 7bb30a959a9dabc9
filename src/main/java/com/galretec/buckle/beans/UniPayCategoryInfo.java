/*
 * Groups three lists of UniPayCategoryItem, named mcc, wechat and alipay, each stored and returned
 * as the same list object by its getter and setter, with no copying.
 */
package com.galretec.buckle.beans;

import java.util.List;

public class UniPayCategoryInfo {


    /**
     * A list that is never set stays null.
     */
    private List<UniPayCategoryItem> mcc;
    private List<UniPayCategoryItem> wechat;
    private List<UniPayCategoryItem> alipay;


    public List<UniPayCategoryItem> getMcc() {
        return mcc;
    }

    public void setMcc(List<UniPayCategoryItem> mcc) {
        this.mcc = mcc;
    }

    public List<UniPayCategoryItem> getWechat() {
        return wechat;
    }

    public void setWechat(List<UniPayCategoryItem> wechat) {
        this.wechat = wechat;
    }

    public List<UniPayCategoryItem> getAlipay() {
        return alipay;
    }

    public void setAlipay(List<UniPayCategoryItem> alipay) {
        this.alipay = alipay;
    }
}
