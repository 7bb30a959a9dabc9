/*
 * Wraps the answer to a coupon-centre order request: status, message and the new order in info.
 */
package com.galretec.buckle.beans;

/**
 * 领券中心 订单生成接口解析类
 */

public class CreateCouponOrderData {

    private String status;
    private String message;
    private CreateCouponOrderInfo info;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public CreateCouponOrderInfo getInfo() {
        return info;
    }
}
