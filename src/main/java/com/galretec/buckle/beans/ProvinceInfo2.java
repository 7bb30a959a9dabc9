/*
 * Holds one province of the area tree with its cities as children and passes it through a Parcel.
 * Unlike ProvinceInfo, it has a public no-argument constructor and a setter for every field, so
 * code can build one by hand; writeToParcel and the Parcel constructor share the order id, name,
 * children.
 */
package com.galretec.buckle.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A province of the area tree (uniPayArea), with its cities.
 */
public class ProvinceInfo2 implements Parcelable {

    private String id;
    private String name;
    private ArrayList<CityInfo2> children;

    /**
     * Leaves every field null until a setter fills it, so a province built here and sent without
     * setChildren rebuilds with null children.
     */
    public ProvinceInfo2() {
    }

    protected ProvinceInfo2(Parcel in) {
        id = in.readString();
        name = in.readString();
        // createTypedArrayList rebuilds each city through CityInfo2.CREATOR and gives null back
        // when a null list was written.
        children = in.createTypedArrayList(CityInfo2.CREATOR);
    }

    public static final Creator<ProvinceInfo2> CREATOR = new Creator<ProvinceInfo2>() {
        @Override
        public ProvinceInfo2 createFromParcel(Parcel in) {
            return new ProvinceInfo2(in);
        }

        @Override
        public ProvinceInfo2[] newArray(int size) {
            return new ProvinceInfo2[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        // Writes the children last, matching the read order in the Parcel constructor.
        dest.writeTypedList(children);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<CityInfo2> getChildren() {
        return children;
    }

    /**
     * Keeps the list given rather than copying it, so later changes the caller makes to that list
     * show here.
     */
    public void setChildren(ArrayList<CityInfo2> children) {
        this.children = children;
    }
}
