/*
 * City of the area tree that can be put into a Parcel, for example as an Intent extra.
 * writeToParcel and the Parcel constructor must handle the fields in the same order.
 */
package com.galretec.buckle.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A city of the areas tree: id, name and its counties (sub).
 */
public class CityInfo implements Parcelable {

    private String id;
    private String name;
    private ArrayList<CountyInfo> sub;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<CountyInfo> getSub() {
        return sub;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (id, name, sub) must match the reads in the Parcel constructor, or the
        // values land in the wrong fields.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeTypedList(this.sub);
    }

    protected CityInfo(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        // Rebuilds the county list through CountyInfo.CREATOR, the counterpart of writeTypedList.
        this.sub = in.createTypedArrayList(CountyInfo.CREATOR);
    }

    /**
     * Android uses this to recreate single instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<CityInfo> CREATOR = new Parcelable.Creator<CityInfo>() {
        @Override
        public CityInfo createFromParcel(Parcel source) {
            return new CityInfo(source);
        }

        @Override
        public CityInfo[] newArray(int size) {
            return new CityInfo[size];
        }
    };
}
