package com.galretec.buckle.beans;

import java.util.ArrayList;
/**
 * 我的优惠券列表: page is the total page count, list one page of coupons.
 */

public class MyCouponInfo {

    private String page;
    private ArrayList<MyCouponItem> list;

    public String getPage() {
        return page;
    }

    public ArrayList<MyCouponItem> getList() {
        return list;
    }
}
