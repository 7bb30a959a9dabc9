package com.galretec.buckle.beans;

/**
 * Answer of uniPayShopInfo: the user's network-entry application, if there is one.
 */
public class SellerCenterEnterNetWorkData {

    private String status;
    private String message;
    private SellerCenterEnterNetWorkInfo info;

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

    public SellerCenterEnterNetWorkInfo getInfo() {
        return info;
    }

    public void setInfo(SellerCenterEnterNetWorkInfo info) {
        this.info = info;
    }
}
