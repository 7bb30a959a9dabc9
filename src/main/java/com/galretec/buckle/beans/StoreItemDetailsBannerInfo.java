/*
 * Holds one banner image of the store details and is Parcelable, so it can travel inside a parcel
 * as an element of StoreItemDetailsInfo's banner list.
 */
package com.galretec.buckle.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 商家详情的轮播图
 */
public class StoreItemDetailsBannerInfo implements Parcelable {

    private String image;

    public StoreItemDetailsBannerInfo() {
    }

    public String getImage() {
        return image;
    }

    /**
     * Reads exactly the one string that writeToParcel writes. Adding a field means writing and
     * reading it in the same position in both methods.
     */
    protected StoreItemDetailsBannerInfo(Parcel in) {
        image = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(image);
    }

    @Override
    public int describeContents() {
        // 0 means nothing in the parcel is a file descriptor.
        return 0;
    }

    /**
     * Android reads this public static CREATOR field to rebuild instances, and
     * StoreItemDetailsInfo passes it to createTypedArrayList.
     */
    public static final Creator<StoreItemDetailsBannerInfo> CREATOR = new Creator<StoreItemDetailsBannerInfo>() {
        @Override
        public StoreItemDetailsBannerInfo createFromParcel(Parcel in) {
            return new StoreItemDetailsBannerInfo(in);
        }

        @Override
        public StoreItemDetailsBannerInfo[] newArray(int size) {
            return new StoreItemDetailsBannerInfo[size];
        }
    };
}
