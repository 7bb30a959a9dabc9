/*
 * Wraps one page of the merchant's coupons. info holds the page value and the list of
 * SellerCentreCouponItem, and either stays null when absent.
 */
package com.galretec.buckle.beans;

import java.util.List;

/**
 * Answer of shoper/coupon.html: a page of the merchant's coupons.
 */
public class SellerCentreCouponListData {

    private String status;
    private String message;
    private InfoBean info;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public InfoBean getInfo() {
        return info;
    }

    /**
     * Static, so it can be instantiated on its own without an enclosing
     * SellerCentreCouponListData.
     */
    public static class InfoBean {
        private String page;
        private List<SellerCentreCouponItem> list;

        /**
         * page is text, so convert it before comparing it with a numeric page counter.
         */
        public String getPage() {
            return page;
        }

        public List<SellerCentreCouponItem> getList() {
            return list;
        }
    }
}
