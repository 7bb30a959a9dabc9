/*
 * Holds one order's amounts, shop details and status, all as strings, and can be passed between
 * Android components through a Parcel. writeToParcel writes the seven fields in declaration order.
 * The protected Parcel constructor reads them back in the same order, and CREATOR lets the
 * framework rebuild single instances and arrays. toString lists every field for logging or
 * debugging.
 */
package com.galretec.buckle.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class HomePayCodeOrder implements Parcelable {

    /**
     * order_id : 45
     * order_money : 23.00
     * discount_money : 0.00
     * pay_money : 23.00
     * shop_nickname :
     * shop_logo :
     * status : 0
     */

    private String order_id;
    private String order_money;
    private String discount_money;
    /**
     * In the sample, pay_money 23.00 equals order_money 23.00 minus discount_money 0.00. This
     * class only stores the strings and computes none of them.
     */
    private String pay_money;
    private String shop_nickname;
    private String shop_logo;
    private String status;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getOrder_money() {
        return order_money;
    }

    public void setOrder_money(String order_money) {
        this.order_money = order_money;
    }

    public String getDiscount_money() {
        return discount_money;
    }

    public void setDiscount_money(String discount_money) {
        this.discount_money = discount_money;
    }

    public String getPay_money() {
        return pay_money;
    }

    public void setPay_money(String pay_money) {
        this.pay_money = pay_money;
    }

    public String getShop_nickname() {
        return shop_nickname;
    }

    public void setShop_nickname(String shop_nickname) {
        this.shop_nickname = shop_nickname;
    }

    public String getShop_logo() {
        return shop_logo;
    }

    public void setShop_logo(String shop_logo) {
        this.shop_logo = shop_logo;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Needed because declaring the Parcel constructor removes the implicit no-argument one.
     */
    public HomePayCodeOrder() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the constructor's read order, or values land in the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.order_id);
        dest.writeString(this.order_money);
        dest.writeString(this.discount_money);
        dest.writeString(this.pay_money);
        dest.writeString(this.shop_nickname);
        dest.writeString(this.shop_logo);
        dest.writeString(this.status);
    }

    /**
     * Mirrors writeToParcel field by field. Null strings come back as null.
     */
    protected HomePayCodeOrder(Parcel in) {
        this.order_id = in.readString();
        this.order_money = in.readString();
        this.discount_money = in.readString();
        this.pay_money = in.readString();
        this.shop_nickname = in.readString();
        this.shop_logo = in.readString();
        this.status = in.readString();
    }

    /**
     * Parcelable requires a public static field with exactly this name.
     */
    public static final Parcelable.Creator<HomePayCodeOrder> CREATOR = new Parcelable.Creator<HomePayCodeOrder>() {
        @Override
        public HomePayCodeOrder createFromParcel(Parcel source) {
            return new HomePayCodeOrder(source);
        }

        @Override
        public HomePayCodeOrder[] newArray(int size) {
            return new HomePayCodeOrder[size];
        }
    };

    @Override
    public String toString() {
        return "HomePayCodeOrder{" +
                "order_id='" + order_id + '\'' +
                ", order_money='" + order_money + '\'' +
                ", discount_money='" + discount_money + '\'' +
                ", pay_money='" + pay_money + '\'' +
                ", shop_nickname='" + shop_nickname + '\'' +
                ", shop_logo='" + shop_logo + '\'' +
                ", status='" + status + '\'' +
                '}';
    }
}
