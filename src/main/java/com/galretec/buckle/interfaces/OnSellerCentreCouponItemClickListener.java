/*
 * Two callbacks for a SellerCentreCouponItem: its main tap, and its transform action.
 */
package com.galretec.buckle.interfaces;

import com.galretec.buckle.beans.SellerCentreCouponItem;

public interface OnSellerCentreCouponItemClickListener {
    void onItemMainClick(SellerCentreCouponItem item);

    void onItemTransformClick(SellerCentreCouponItem item);
}
