/*
 * Holds one delivery address as read-only strings and lets it pass between Android components
 * inside a Parcel. writeToParcel writes the twelve fields in a fixed order, and the Parcel
 * constructor reads them back in that same order. CREATOR is the entry Android uses to rebuild one
 * item, or an array of them, from a Parcel.
 */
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
    /**
     * The three *_id fields keep the area codes beside the area names in province, city and
     * country, so either set can be read or sent on its own.
     */
    private String province_id;
    private String city_id;
    private String country_id;
    private String province;
    private String city;
    private String country;
    private String address;
    /**
     * is_default is text, so compare it with "1" as a string to find the default address.
     */
    private String is_default;

    public String getAddress_id() {
        return address_id;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getProvince_id() {
        return province_id;
    }

    public String getCity_id() {
        return city_id;
    }

    public String getCountry_id() {
        return country_id;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getAddress() {
        return address;
    }

    public String getIs_default() {
        return is_default;
    }

    @Override
    public int describeContents() {
        // Returning 0 says the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the read order in the Parcel constructor one for one; if two
        // lines differ, say name and telephone are swapped here only, a rebuilt item would show
        // the phone number as the name. A new field must go in at the same position in both
        // places.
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

    /**
     * CREATOR calls this to rebuild an item; each readString takes the next value in the order
     * writeToParcel wrote it, and a null written there comes back as null.
     */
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
            // newArray only allocates an array of the given size with every slot null; Android
            // fills the slots.
            return new MyGoodsAddressItem[size];
        }
    };
}
