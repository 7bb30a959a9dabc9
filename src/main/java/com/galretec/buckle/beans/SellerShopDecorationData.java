package com.galretec.buckle.beans;

/**
 * Answer of uniPayShopDecorate: the merchant's store profile.
 */
public class SellerShopDecorationData {

    private String status;
    private String message;
    private SellerShopDecorationInfo info;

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

    public SellerShopDecorationInfo getInfo() {
        return info;
    }

    public void setInfo(SellerShopDecorationInfo info) {
        this.info = info;
    }
}
