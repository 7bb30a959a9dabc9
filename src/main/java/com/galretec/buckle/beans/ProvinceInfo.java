/*
 * Holds one province with its list of cities and passes the whole tree through a Parcel: the
 * province writes its own two strings, then hands each city to CityInfo's own writing, and
 * rebuilds them through CityInfo.CREATOR.
 */
package com.galretec.buckle.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A province of the areas tree: id, name and its cities (sub).
 */
public class ProvinceInfo implements Parcelable {

    private String id;
    private String name;
    /**
     * sub has only a getter, so the list a caller gets is the one held here, and changes made to
     * it show in this province.
     */
    private ArrayList<CityInfo> sub;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<CityInfo> getSub() {
        return sub;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        // writeTypedList writes the list size and then each city; a null list is written as a
        // marker so that createTypedArrayList gives null back, not an empty list.
        dest.writeTypedList(this.sub);
    }

    protected ProvinceInfo(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        // Must come after the two readString calls because the values sit in the parcel in write
        // order.
        this.sub = in.createTypedArrayList(CityInfo.CREATOR);
    }

    public static final Parcelable.Creator<ProvinceInfo> CREATOR = new Parcelable.Creator<ProvinceInfo>() {
        @Override
        public ProvinceInfo createFromParcel(Parcel source) {
            return new ProvinceInfo(source);
        }

        @Override
        public ProvinceInfo[] newArray(int size) {
            return new ProvinceInfo[size];
        }
    };
}
