/*
 * County of the area tree that can be put into a Parcel. The two strings go in as id then name and
 * come back out in that order.
 */
package com.galretec.buckle.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A county of the areas tree: id and name.
 */
public class CountyInfo implements Parcelable {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in the Parcel constructor; swapping the two lines
        // would swap id and name.
        dest.writeString(this.id);
        dest.writeString(this.name);
    }

    /**
     * Protected, so outside the package and subclasses instances come from CREATOR or from
     * parsing.
     */
    protected CountyInfo(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
    }

    /**
     * Android uses this, and CityInfo's createTypedArrayList, to rebuild counties from a Parcel.
     */
    public static final Parcelable.Creator<CountyInfo> CREATOR = new Parcelable.Creator<CountyInfo>() {
        @Override
        public CountyInfo createFromParcel(Parcel source) {
            return new CountyInfo(source);
        }

        @Override
        public CountyInfo[] newArray(int size) {
            return new CountyInfo[size];
        }
    };
}
