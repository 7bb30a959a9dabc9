package com.galretec.buckle.beans;

/**
 * 支付宝支付接口解析类: info is the signed order string handed to the Alipay SDK.
 */

public class BuyCouponAlipayData {

    private String status;
    private String message;
    private String info;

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

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
