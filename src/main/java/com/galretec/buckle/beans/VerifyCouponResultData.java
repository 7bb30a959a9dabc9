package com.galretec.buckle.beans;

/**
 * Answer of shoper/coupon_use.html (redeem a coupon).
 */
public class VerifyCouponResultData {

    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
