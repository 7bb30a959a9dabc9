/*
 * Home column that can be put into a Parcel. Server entries carry id and name; built-in entries
 * also carry a local icon id. Both Parcel methods use the order id, name, iconID.
 */
package com.galretec.buckle.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A home column: an industry from the server, or one of the built-in entries (id "-1") with a
 * local icon.
 */
public class HomeIndustry implements Parcelable {

    private String id;
    private String name;
    /**
     * Drawable resource id for built-in entries; server industries leave it at the int default 0
     * unless it is set.
     */
    private int iconID;

    /**
     * Empty constructor used when the client builds its own built-in entries through the setters.
     */
    public HomeIndustry() {
    }

    /**
     * Reads in the same order writeToParcel writes: two strings, then the int.
     */
    protected HomeIndustry(Parcel in) {
        id = in.readString();
        name = in.readString();
        iconID = in.readInt();
    }

    public static final Creator<HomeIndustry> CREATOR = new Creator<HomeIndustry>() {
        @Override
        public HomeIndustry createFromParcel(Parcel in) {
            return new HomeIndustry(in);
        }

        @Override
        public HomeIndustry[] newArray(int size) {
            return new HomeIndustry[size];
        }
    };

    /**
     * iconID goes after the two strings; a new field must take the same position here and in the
     * Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeInt(iconID);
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

    public int getIconID() {
        return iconID;
    }

    public void setIconID(int iconID) {
        this.iconID = iconID;
    }
}
