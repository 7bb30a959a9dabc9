/*
 * Wraps store coupon details with no message field; info stays null when absent.
 */
package com.galretec.buckle.beans;

/**
 * 门店优惠券详情接口解析类
 */
public class StoreCouponDetailsData {

    private String status;
    private StoreCouponDetailsInfo info;

    public String getStatus() {
        return status;
    }

    public StoreCouponDetailsInfo getInfo() {
        return info;
    }
}
