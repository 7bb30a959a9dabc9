/*
 * Wraps one coupon answer. status and message describe the call, and info stays null when the
 * answer carries no coupon.
 */
package com.galretec.buckle.beans;

/**
 * Answer of shoper/coupon_info.html: one of the merchant's coupons.
 */
public class SellerCentreCouponDetailsData {

    private String status;
    private String message;
    private SellerCentreCouponItem info;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public SellerCentreCouponItem getInfo() {
        return info;
    }
}
