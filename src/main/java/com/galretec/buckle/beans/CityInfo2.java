/*
 * City of the area-picker tree that can be put into a Parcel. writeToParcel and the Parcel
 * constructor keep the same field order: id, name, children.
 */
package com.galretec.buckle.beans;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;

/**
 * 地区选择的城市: id, name and its counties (children).
 */
public class CityInfo2 implements Parcelable {

    private String id;
    private String name;
    private ArrayList<CountyInfo2> children;

    /**
     * Public empty constructor, so an instance can be built without a Parcel; its fields stay null
     * until parsing fills them.
     */
    public CityInfo2() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<CountyInfo2> getChildren() {
        return children;
    }

    protected CityInfo2(Parcel in) {
        id = in.readString();
        name = in.readString();
        // Rebuilds the children through CountyInfo2.CREATOR, matching writeTypedList in
        // writeToParcel.
        children = in.createTypedArrayList(CountyInfo2.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must mirror the read order of the Parcel constructor; a new field has to be added in the
        // same place in both.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeTypedList(children);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CityInfo2> CREATOR = new Creator<CityInfo2>() {
        @Override
        public CityInfo2 createFromParcel(Parcel in) {
            return new CityInfo2(in);
        }

        @Override
        public CityInfo2[] newArray(int size) {
            return new CityInfo2[size];
        }
    };
}
