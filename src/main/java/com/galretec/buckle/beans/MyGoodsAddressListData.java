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

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public MyGoodsAddressInfo getInfo() {
        return info;
    }

    public void setInfo(MyGoodsAddressInfo info) {
        this.info = info;
    }
}
