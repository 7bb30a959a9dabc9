/*
 * Holds one bank card's details as strings, plus an isSelected flag, and can be passed between
 * Android components through a Parcel. writeToParcel and the protected Parcel constructor handle
 * the fields in exactly the same order, ending with isSelected as one byte. The framework uses
 * CREATOR to rebuild instances and arrays.
 */
package com.galretec.buckle.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class BankCardItem implements Parcelable {

    /**
     * This is the only non-string field. It travels through the parcel as well, so a rebuilt copy
     * keeps its selected state.
     */
    private boolean isSelected;

    /**
     * Ids, account numbers and the is_default flag are all kept as strings; nothing here parses or
     * checks them.
     */
    private String id;
    private String settle_acct_type;
    private String bank_name;
    private String acct_name;
    private String acct_no;
    private String cont_mobile;
    private String bank_num;
    private String bank_phone;
    private String province_id;
    private String city_id;
    private String bank_open_name;
    private String bank_open_num;
    private String is_default;
    private String realname;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSettle_acct_type() {
        return settle_acct_type;
    }

    public void setSettle_acct_type(String settle_acct_type) {
        this.settle_acct_type = settle_acct_type;
    }

    public String getBank_name() {
        return bank_name;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public String getAcct_name() {
        return acct_name;
    }

    public void setAcct_name(String acct_name) {
        this.acct_name = acct_name;
    }

    public String getAcct_no() {
        return acct_no;
    }

    public void setAcct_no(String acct_no) {
        this.acct_no = acct_no;
    }

    public String getCont_mobile() {
        return cont_mobile;
    }

    public void setCont_mobile(String cont_mobile) {
        this.cont_mobile = cont_mobile;
    }

    public String getBank_num() {
        return bank_num;
    }

    public void setBank_num(String bank_num) {
        this.bank_num = bank_num;
    }

    public String getBank_phone() {
        return bank_phone;
    }

    public void setBank_phone(String bank_phone) {
        this.bank_phone = bank_phone;
    }

    public String getProvince_id() {
        return province_id;
    }

    public void setProvince_id(String province_id) {
        this.province_id = province_id;
    }

    public String getCity_id() {
        return city_id;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public String getBank_open_name() {
        return bank_open_name;
    }

    public void setBank_open_name(String bank_open_name) {
        this.bank_open_name = bank_open_name;
    }

    public String getBank_open_num() {
        return bank_open_num;
    }

    public void setBank_open_num(String bank_open_num) {
        this.bank_open_num = bank_open_num;
    }

    public String getIs_default() {
        return is_default;
    }

    public void setIs_default(String is_default) {
        this.is_default = is_default;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the read order in the Parcel constructor. A field added, removed
     * or moved in only one place shifts every later value into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.settle_acct_type);
        dest.writeString(this.bank_name);
        dest.writeString(this.acct_name);
        dest.writeString(this.acct_no);
        dest.writeString(this.cont_mobile);
        dest.writeString(this.bank_num);
        dest.writeString(this.bank_phone);
        dest.writeString(this.province_id);
        dest.writeString(this.city_id);
        dest.writeString(this.bank_open_name);
        dest.writeString(this.bank_open_num);
        dest.writeString(this.is_default);
        dest.writeString(this.realname);
        // True is written as 1 and false as 0.
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
    }

    /**
     * Needed because declaring the Parcel constructor removes the implicit no-argument one.
     */
    public BankCardItem() {
    }

    /**
     * Reads the strings back in the same order writeToParcel wrote them.
     */
    protected BankCardItem(Parcel in) {
        this.id = in.readString();
        this.settle_acct_type = in.readString();
        this.bank_name = in.readString();
        this.acct_name = in.readString();
        this.acct_no = in.readString();
        this.cont_mobile = in.readString();
        this.bank_num = in.readString();
        this.bank_phone = in.readString();
        this.province_id = in.readString();
        this.city_id = in.readString();
        this.bank_open_name = in.readString();
        this.bank_open_num = in.readString();
        this.is_default = in.readString();
        this.realname = in.readString();
        // Any nonzero byte reads back as true.
        this.isSelected = in.readByte() != 0;
    }

    /**
     * Parcelable requires a public static field with exactly this name.
     */
    public static final Parcelable.Creator<BankCardItem> CREATOR = new Parcelable.Creator<BankCardItem>() {
        @Override
        public BankCardItem createFromParcel(Parcel source) {
            return new BankCardItem(source);
        }

        @Override
        public BankCardItem[] newArray(int size) {
            return new BankCardItem[size];
        }
    };
}
