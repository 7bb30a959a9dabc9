package com.galretec.buckle.services;

/**
 * Told when the coupon code being edited changes, so the details of the code looked up before are
 * taken away.
 */
public interface UpdateCouponInterface {
    void updateCoupon();
}
