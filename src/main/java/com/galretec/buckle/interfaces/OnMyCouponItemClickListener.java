package com.galretec.buckle.interfaces;

import com.galretec.buckle.beans.MyCouponItem;

/**
 * Coupon rows: a tap on the row, and a tap on its state button (立即使用 / 立即领取).
 */
public interface OnMyCouponItemClickListener {
    void onItemClick(MyCouponItem item);

    void onInstanceBtnItemClick(MyCouponItem item);
}
