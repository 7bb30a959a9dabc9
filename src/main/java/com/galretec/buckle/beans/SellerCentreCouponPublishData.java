package com.galretec.buckle.beans;

/**
 * Answer of shoper/coupon_add.html (publish a coupon).
 */
public class SellerCentreCouponPublishData {

    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
