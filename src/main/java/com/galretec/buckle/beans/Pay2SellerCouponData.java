/*
 * Wraps the answer listing coupons usable in a payment: status and message text plus a
 * Pay2SellerCouponInfo body.
 */
package com.galretec.buckle.beans;

/**
 * Pay2Seller扫一扫: 可用优惠券接口解析类
 */

public class Pay2SellerCouponData {

    private String status;
    private String message;
    private Pay2SellerCouponInfo info;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Pay2SellerCouponInfo getInfo() {
        return info;
    }
}
