package com.galretec.buckle.beans;

/**
 * 支付宝支付接口解析类: info is the signed order string handed to the Alipay SDK.
 */

public class BuyCouponAlipayData {

    private String status;
    private String info;

    public String getStatus() {
        return status;
    }

    public String getInfo() {
        return info;
    }
}
