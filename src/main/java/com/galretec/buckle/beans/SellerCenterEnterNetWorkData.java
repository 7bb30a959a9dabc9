package com.galretec.buckle.beans;

/**
 * Answer of uniPayShopInfo: the user's network-entry application, if there is one.
 */
public class SellerCenterEnterNetWorkData {

    private String status;
    private SellerCenterEnterNetWorkInfo info;

    public String getStatus() {
        return status;
    }

    public SellerCenterEnterNetWorkInfo getInfo() {
        return info;
    }
}
