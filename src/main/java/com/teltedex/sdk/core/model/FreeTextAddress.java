/*
 * Adds free-text street and building strings to an Address and carries them through parcels.
 * writeToParcel appends street and then building after the Address data, and the private
 * constructor reads them in that same order, so the two must change together.
 */
package com.teltedex.sdk.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * An address without an address system: street and building are free text.
 */
public class FreeTextAddress extends Address implements Parcelable {

    @SerializedName("street")
    private final String street;

    @SerializedName("building")
    private final String building;

    /**
     * Each entry rebuilds through the private parcel constructor, which also reads the Address
     * fields.
     */
    public static final Creator<FreeTextAddress> CREATOR = new Creator<FreeTextAddress>() {
        @Override
        public FreeTextAddress createFromParcel(Parcel in) {
            return new FreeTextAddress(in);
        }

        @Override
        public FreeTextAddress[] newArray(int size) {
            return new FreeTextAddress[size];
        }
    };

    /**
     * The Address part is read first, as writeToParcel writes it first.
     */
    private FreeTextAddress(Parcel in) {
        super(in);
        // A null street or building written by writeToParcel reads back as null.
        street = in.readString();
        building = in.readString();
    }

    @Override
    public String getStreet() {
        return street;
    }

    @Override
    public String getBuilding() {
        return building;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(street);
        dest.writeString(building);
    }
}
