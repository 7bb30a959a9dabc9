/*
 * Holds a store's details and is Parcelable, so the whole object, banner list included, can go
 * into an Intent or Bundle and be rebuilt on the other side. writeToParcel writes fifteen strings
 * and then the banner list. The protected constructor reads them back in exactly that order, so
 * the two methods must change together. CREATOR ties unparcelling to that constructor.
 */
package com.galretec.buckle.beans;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;

/**
 * 商家详情 (shop/info.html); carried whole to the map screen.
 */
public class StoreItemDetailsInfo implements Parcelable {

    private String shoper_id;
    private String shop_nickname;
    private String shop_logo;
    private String shop_phone;
    private String shop_rate;
    private String shop_info;
    private String province;
    private String city;
    private String country;
    private String address;
    /**
     * longitude comes before latitude in both writeToParcel and the reading constructor. Swapping
     * them on one side only would exchange the coordinates without any error.
     */
    private String longitude;
    private String latitude;
    private String distance;
    private String business_status;
    private String business_hours;
    /**
     * Its elements are StoreItemDetailsBannerInfo, which is itself Parcelable, so the list can be
     * written with writeTypedList.
     */
    private ArrayList<StoreItemDetailsBannerInfo> banner;

    public StoreItemDetailsInfo() {
    }

    public String getShoper_id() {
        return shoper_id;
    }

    public String getShop_nickname() {
        return shop_nickname;
    }

    public String getShop_logo() {
        return shop_logo;
    }

    public String getShop_phone() {
        return shop_phone;
    }

    public String getShop_rate() {
        return shop_rate;
    }

    public String getShop_info() {
        return shop_info;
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

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getDistance() {
        return distance;
    }

    public String getBusiness_status() {
        return business_status;
    }

    public String getBusiness_hours() {
        return business_hours;
    }

    public ArrayList<StoreItemDetailsBannerInfo> getBanner() {
        return banner;
    }

    /**
     * Parcel reads are positional: each readString takes the next value. The field order here must
     * match writeToParcel one for one, or every later field shifts.
     */
    protected StoreItemDetailsInfo(Parcel in) {
        shoper_id = in.readString();
        shop_nickname = in.readString();
        shop_logo = in.readString();
        shop_phone = in.readString();
        shop_rate = in.readString();
        shop_info = in.readString();
        province = in.readString();
        city = in.readString();
        country = in.readString();
        address = in.readString();
        longitude = in.readString();
        latitude = in.readString();
        distance = in.readString();
        business_status = in.readString();
        business_hours = in.readString();
        // writeTypedList writes a null banner as a count of -1, and createTypedArrayList reads
        // that back as null. An empty list comes back empty, so both cases survive the round trip.
        banner = in.createTypedArrayList(StoreItemDetailsBannerInfo.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(shoper_id);
        dest.writeString(shop_nickname);
        dest.writeString(shop_logo);
        dest.writeString(shop_phone);
        dest.writeString(shop_rate);
        dest.writeString(shop_info);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(country);
        dest.writeString(address);
        dest.writeString(longitude);
        dest.writeString(latitude);
        dest.writeString(distance);
        dest.writeString(business_status);
        dest.writeString(business_hours);
        // Writes the size, then each banner through its own writeToParcel.
        dest.writeTypedList(banner);
    }

    @Override
    public int describeContents() {
        // 0 means nothing in the parcel is a file descriptor.
        return 0;
    }

    /**
     * Android calls createFromParcel when reading an instance from a parcel, and newArray when it
     * needs a typed array of them.
     */
    public static final Creator<StoreItemDetailsInfo> CREATOR = new Creator<StoreItemDetailsInfo>() {
        @Override
        public StoreItemDetailsInfo createFromParcel(Parcel in) {
            return new StoreItemDetailsInfo(in);
        }

        @Override
        public StoreItemDetailsInfo[] newArray(int size) {
            return new StoreItemDetailsInfo[size];
        }
    };
}
