/*
 * Wraps the coupon list answer: status and message text plus a MyCouponInfo page, each read only
 * through its getter.
 */
package com.galretec.buckle.beans;

/**
 * 我的优惠券列表接口解析类
 */

public class MyCouponData {

    private String status;
    private String message;
    private MyCouponInfo info;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public MyCouponInfo getInfo() {
        return info;
    }
}
