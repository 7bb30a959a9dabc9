/*
 * Carries no data; only its type signals a coupon refund refresh.
 */
package com.galretec.buckle.beans;

/**
 * 优惠券退卡_刷新事件
 */

public class RefundCouponRefreshEvent {
    public RefundCouponRefreshEvent() {
    }
}
