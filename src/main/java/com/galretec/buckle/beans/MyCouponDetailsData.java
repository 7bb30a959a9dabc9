package com.galretec.buckle.beans;

/**
 * 我的优惠券明细、退款与取消接口解析类 (info: the coupon as it stands after the call)
 */

public class MyCouponDetailsData {

    private String status;
    private String message;
    private MyCouponItem info;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public MyCouponItem getInfo() {
        return info;
    }
}
