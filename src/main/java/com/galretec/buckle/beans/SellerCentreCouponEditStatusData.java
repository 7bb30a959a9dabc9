package com.galretec.buckle.beans;

/**
 * Answer of shoper/coupon_edit.html (put a coupon on or off sale).
 */
public class SellerCentreCouponEditStatusData {

    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
