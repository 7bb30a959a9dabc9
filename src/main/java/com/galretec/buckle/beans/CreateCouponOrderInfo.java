package com.galretec.buckle.beans;

/**
 * 领券中心 订单: couponId is the order's id that the payment call sends back as "couponId"; payment holds the channels.
 */

public class CreateCouponOrderInfo {

    private String couponId;
    private CreateCouponOrderPayment payment;

    public String getCouponId() {
        return couponId;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public CreateCouponOrderPayment getPayment() {
        return payment;
    }

    public void setPayment(CreateCouponOrderPayment payment) {
        this.payment = payment;
    }
}
