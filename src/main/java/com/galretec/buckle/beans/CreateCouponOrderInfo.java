package com.galretec.buckle.beans;

/**
 * 领券中心 订单: couponId is the order's id that the payment call sends back as "couponId".
 */

public class CreateCouponOrderInfo {

    private String couponId;

    public String getCouponId() {
        return couponId;
    }
}
