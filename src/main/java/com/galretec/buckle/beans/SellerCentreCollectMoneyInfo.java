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

    public void setUserpic(String userpic) {
        this.userpic = userpic;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getCoupon_num() {
        return coupon_num;
    }

    public void setCoupon_num(String coupon_num) {
        this.coupon_num = coupon_num;
    }

    public ArrayList<MyCouponItem> getCoupon() {
        return coupon;
    }

    public void setCoupon(ArrayList<MyCouponItem> coupon) {
        this.coupon = coupon;
    }
}
