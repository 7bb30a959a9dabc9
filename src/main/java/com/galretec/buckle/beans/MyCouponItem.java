/*
 * Holds one coupon's details as text, plus a local selection flag, and can be passed between
 * Android components as a Parcelable. writeToParcel writes the sixteen Strings and then the flag
 * as a single byte. The protected Parcel constructor, reached through CREATOR, reads them back in
 * that same order. Everything else is plain getters and setters with no checks.
 */
package com.galretec.buckle.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Me_优惠券列表
 */

public class MyCouponItem implements Parcelable{
    private String id;
    private String title;
    private String money;
    private String order_money;
    private String sale_money;
    private String validity_time;
    private String use_info;
    private String use_code;
    private String notice_info;
    private String careful_info;
    private String status;
    private String qrcode;
    /**
     * These four values are Strings like the rest, so any numeric comparison between them needs
     * the caller to parse them first and cope with null.
     */
    private String grant_num;
    private String sale_num;
    private String one_max_receive;
    private String my_num;
    /**
     * No other setter touches this flag. It defaults to false and survives parceling because
     * writeToParcel includes it as the final byte.
     */
    private boolean isSelected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getOrder_money() {
        return order_money;
    }

    public void setOrder_money(String order_money) {
        this.order_money = order_money;
    }

    public String getSale_money() {
        return sale_money;
    }

    public void setSale_money(String sale_money) {
        this.sale_money = sale_money;
    }

    public String getValidity_time() {
        return validity_time;
    }

    public void setValidity_time(String validity_time) {
        this.validity_time = validity_time;
    }

    public String getUse_info() {
        return use_info;
    }

    public void setUse_info(String use_info) {
        this.use_info = use_info;
    }

    public String getUse_code() {
        return use_code;
    }

    public void setUse_code(String use_code) {
        this.use_code = use_code;
    }

    public String getNotice_info() {
        return notice_info;
    }

    public void setNotice_info(String notice_info) {
        this.notice_info = notice_info;
    }

    public String getCareful_info() {
        return careful_info;
    }

    public void setCareful_info(String careful_info) {
        this.careful_info = careful_info;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getQrcode() {
        return qrcode;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    public String getGrant_num() {
        return grant_num;
    }

    public void setGrant_num(String grant_num) {
        this.grant_num = grant_num;
    }

    public String getSale_num() {
        return sale_num;
    }

    public void setSale_num(String sale_num) {
        this.sale_num = sale_num;
    }

    public String getOne_max_receive() {
        return one_max_receive;
    }

    public void setOne_max_receive(String one_max_receive) {
        this.one_max_receive = one_max_receive;
    }

    public String getMy_num() {
        return my_num;
    }

    public void setMy_num(String my_num) {
        this.my_num = my_num;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor, so no special contents flag is
        // needed.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the wire format. The Parcel constructor reads fields by position, so
        // adding, removing or reordering a line here must be mirrored there, or every later field
        // shifts into the wrong slot.
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.money);
        dest.writeString(this.order_money);
        dest.writeString(this.sale_money);
        dest.writeString(this.validity_time);
        dest.writeString(this.use_info);
        dest.writeString(this.use_code);
        dest.writeString(this.notice_info);
        dest.writeString(this.careful_info);
        dest.writeString(this.status);
        dest.writeString(this.qrcode);
        dest.writeString(this.grant_num);
        dest.writeString(this.sale_num);
        dest.writeString(this.one_max_receive);
        dest.writeString(this.my_num);
        // The flag is stored as one byte, 1 for true and 0 for false; the reader treats any
        // nonzero byte as true.
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
    }

    /**
     * No-argument constructor leaves every String null and isSelected false, for callers that fill
     * the item through setters.
     */
    public MyCouponItem() {
    }

    /**
     * Reads values in exactly the order writeToParcel wrote them; a null String written there
     * comes back as null.
     */
    protected MyCouponItem(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.money = in.readString();
        this.order_money = in.readString();
        this.sale_money = in.readString();
        this.validity_time = in.readString();
        this.use_info = in.readString();
        this.use_code = in.readString();
        this.notice_info = in.readString();
        this.careful_info = in.readString();
        this.status = in.readString();
        this.qrcode = in.readString();
        this.grant_num = in.readString();
        this.sale_num = in.readString();
        this.one_max_receive = in.readString();
        this.my_num = in.readString();
        this.isSelected = in.readByte() != 0;
    }

    /**
     * Android finds this static CREATOR field by name when it rebuilds parceled items, so it must
     * stay public, static, final and named CREATOR.
     */
    public static final Parcelable.Creator<MyCouponItem> CREATOR = new Parcelable.Creator<MyCouponItem>() {
        @Override
        public MyCouponItem createFromParcel(Parcel source) {
            return new MyCouponItem(source);
        }

        @Override
        public MyCouponItem[] newArray(int size) {
            // Returns an array of nulls sized for the framework to fill.
            return new MyCouponItem[size];
        }
    };
}
