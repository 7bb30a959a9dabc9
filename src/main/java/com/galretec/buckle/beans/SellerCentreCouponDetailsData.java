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

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public SellerCentreCouponItem getInfo() {
        return info;
    }

    public void setInfo(SellerCentreCouponItem info) {
        this.info = info;
    }
}
