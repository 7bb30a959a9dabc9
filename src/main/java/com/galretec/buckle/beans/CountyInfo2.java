/*
 * County of the area-picker tree that can be put into a Parcel; writeToParcel and the Parcel
 * constructor both use the order id, name.
 */
package com.galretec.buckle.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 地区选择的区县: id and name as the area tree (unipay/area.html) sends them.
 */
public class CountyInfo2 implements Parcelable {

    private String id;
    private String name;

    /**
     * Public empty constructor for building an instance without a Parcel; id and name stay null
     * until parsing sets them.
     */
    public CountyInfo2() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    protected CountyInfo2(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    /**
     * Must mirror the Parcel constructor's read order, or id and name swap on the way back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CityInfo2 passes this to createTypedArrayList to rebuild its children.
     */
    public static final Creator<CountyInfo2> CREATOR = new Creator<CountyInfo2>() {
        @Override
        public CountyInfo2 createFromParcel(Parcel in) {
            return new CountyInfo2(in);
        }

        @Override
        public CountyInfo2[] newArray(int size) {
            return new CountyInfo2[size];
        }
    };
}
