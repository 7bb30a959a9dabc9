/*
 * Holds one phone book contact, a name and a number, and lets it travel between Android components
 * in a Parcel; writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.galretec.buckle.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A contact of the phone book: name and phone number.
 */
public class PhoneDto implements Parcelable {

    private String name;
    private String telPhone;

    /**
     * Stores both values as given, with no check for null, empty or number format.
     */
    public PhoneDto(String name, String telPhone) {
        this.name = name;
        this.telPhone = telPhone;
    }

    public String getName() {
        return name;
    }

    public String getTelPhone() {
        return telPhone;
    }

    @Override
    public int describeContents() {
        // Returning 0 says the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes name first and then telPhone; the Parcel constructor reads them in that same
        // order, so any field added here must also be read at the same position there.
        dest.writeString(this.name);
        dest.writeString(this.telPhone);
    }

    protected PhoneDto(Parcel in) {
        this.name = in.readString();
        this.telPhone = in.readString();
    }

    public static final Parcelable.Creator<PhoneDto> CREATOR = new Parcelable.Creator<PhoneDto>() {
        @Override
        public PhoneDto createFromParcel(Parcel source) {
            return new PhoneDto(source);
        }

        @Override
        public PhoneDto[] newArray(int size) {
            return new PhoneDto[size];
        }
    };
}
