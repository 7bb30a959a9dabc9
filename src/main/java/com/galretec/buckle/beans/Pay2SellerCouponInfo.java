package com.galretec.buckle.beans;

import java.util.ArrayList;
/**
 * Pay2Seller扫一扫: count of usable coupons for the amount, and those coupons.
 */

public class Pay2SellerCouponInfo {

    private String count;
    private ArrayList<MyCouponItem> list;

    public String getCount() {
        return count;
    }

    public ArrayList<MyCouponItem> getList() {
        return list;
    }
}
