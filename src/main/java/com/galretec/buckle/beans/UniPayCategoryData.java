package com.galretec.buckle.beans;

/**
 * Answer of uniPayShopCategory: the mcc, WeChat and Alipay merchant categories.
 */
public class UniPayCategoryData {

    private String status;
    private UniPayCategoryInfo info;

    public String getStatus() {
        return status;
    }

    public UniPayCategoryInfo getInfo() {
        return info;
    }
}
