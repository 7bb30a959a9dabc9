package com.galretec.buckle.beans;

/**
 * Answer of address/items.html: one page of delivery addresses.
 */
public class MyGoodsAddressListData {

    private String status;
    private String message;
    private MyGoodsAddressInfo info;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public MyGoodsAddressInfo getInfo() {
        return info;
    }
}
