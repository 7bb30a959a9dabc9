package com.galretec.buckle.beans;

import java.util.ArrayList;

/**
 * The customer behind a pay code and the coupons of this shop that the customer may use on the amount.
 */
public class SellerCentreCollectMoneyInfo {

    private String userpic;
    private String nickname;
    private String coupon_num;
    private ArrayList<MyCouponItem> coupon;

    public String getUserpic() {
        return userpic;
    }

    public String getNickname() {
        return nickname;
    }

    public String getCoupon_num() {
        return coupon_num;
    }

    public ArrayList<MyCouponItem> getCoupon() {
        return coupon;
    }
}
