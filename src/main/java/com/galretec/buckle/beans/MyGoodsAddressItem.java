package com.galretec.buckle.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A delivery address. type is "house", "company" or "school"; is_default "1" marks the default one.
 */
public class MyGoodsAddressItem implements Parcelable {

    private String address_id;
    private String type;
    private String name;
    private String telephone;
    private String province_id;
    private String city_id;
    private String country_id;
    private String province;
    private String city;
    private String country;
    private String address;
    private String is_default;

    public String getAddress_id() {
        return address_id;
    }

    public void setAddress_id(String address_id) {
        this.address_id = address_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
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

    public String getCountry_id() {
        return country_id;
    }

    public void setCountry_id(String country_id) {
        this.country_id = country_id;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getIs_default() {
        return is_default;
    }

    public void setIs_default(String is_default) {
        this.is_default = is_default;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.address_id);
        dest.writeString(this.type);
        dest.writeString(this.name);
        dest.writeString(this.telephone);
        dest.writeString(this.province_id);
        dest.writeString(this.city_id);
        dest.writeString(this.country_id);
        dest.writeString(this.province);
        dest.writeString(this.city);
        dest.writeString(this.country);
        dest.writeString(this.address);
        dest.writeString(this.is_default);
    }

    public MyGoodsAddressItem() {
    }

    protected MyGoodsAddressItem(Parcel in) {
        this.address_id = in.readString();
        this.type = in.readString();
        this.name = in.readString();
        this.telephone = in.readString();
        this.province_id = in.readString();
        this.city_id = in.readString();
        this.country_id = in.readString();
        this.province = in.readString();
        this.city = in.readString();
        this.country = in.readString();
        this.address = in.readString();
        this.is_default = in.readString();
    }

    public static final Parcelable.Creator<MyGoodsAddressItem> CREATOR = new Parcelable.Creator<MyGoodsAddressItem>() {
        @Override
        public MyGoodsAddressItem createFromParcel(Parcel source) {
            return new MyGoodsAddressItem(source);
        }

        @Override
        public MyGoodsAddressItem[] newArray(int size) {
            return new MyGoodsAddressItem[size];
        }
    };
}
