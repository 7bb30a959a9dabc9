/*
 * Wraps the store profile answer. info stays null when absent, so check it before reading the
 * profile.
 */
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

    public String getMessage() {
        return message;
    }

    public SellerShopDecorationInfo getInfo() {
        return info;
    }
}
