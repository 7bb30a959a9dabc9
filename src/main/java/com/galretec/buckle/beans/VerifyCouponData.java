package com.galretec.buckle.beans;

/**
 * Answer of shoper/coupon_use_info.html: the coupon behind a use code.
 */
public class VerifyCouponData {

    private String status;
    private String message;
    private VerifyCouponInfo info;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public VerifyCouponInfo getInfo() {
        return info;
    }
}
