package com.galretec.buckle.beans;

/**
 * Answer of uniPayShopCategory: the mcc, WeChat and Alipay merchant categories.
 */
public class UniPayCategoryData {

    private String status;
    private String message;
    private UniPayCategoryInfo info;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public UniPayCategoryInfo getInfo() {
        return info;
    }

    public void setInfo(UniPayCategoryInfo info) {
        this.info = info;
    }
}
