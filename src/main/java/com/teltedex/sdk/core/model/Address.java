/*
 * Models an address whose shared parts (type, city, postal code and country) are stored here,
 * while street and building come from subclasses. Display strings are built from both:
 * getLocationSummary calls getAddressLine, which calls the abstract getBuilding, so subclass
 * values reach both strings. Parcel reading and writing cover only the four stored fields, in the
 * same order.
 */
package com.teltedex.sdk.core.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.teltedex.sdk.core.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents an address.
 */

public abstract class Address implements Parcelable {

    @SerializedName("type")
    private final String addressType;

    @SerializedName("city")
    private final String city;

    @SerializedName("postalCode")
    private final String postalCode;

    @SerializedName("country")
    private final String country;

    /**
     * Reads the four fields in the order writeToParcel writes them. A subclass must read and write
     * its own fields after these, in matching order.
     */
    protected Address(Parcel in) {
        addressType = in.readString();
        city = in.readString();
        postalCode = in.readString();
        country = in.readString();
    }

    public String getAddressType() {
        return addressType;
    }

    public String getCity() {
        return city;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getCountry() {
        return country;
    }

    public abstract String getStreet();

    public abstract String getBuilding();

    /**
     * Joins the non-empty street and address line with ", ". With street S, building B and postal
     * code P the result is "S, B, P"; with no street it is "B, P"; when everything is empty it is
     * "".
     */
    public String getLocationSummary() {
        List<CharSequence> items = new ArrayList<>();
        String street = getStreet();
        if (!TextUtils.isEmpty(street)) {
            items.add(street);
        }

        String addressLine = getAddressLine();
        if (!TextUtils.isEmpty(addressLine)) {
            items.add(addressLine);
        }

        return TextUtils.join(", ", items);
    }

    public String getAddressLine() {
        List<CharSequence> items = new ArrayList<>();
        if (!StringUtils.isEmpty(getBuilding())) {
            items.add(getBuilding());
        }

        if (!StringUtils.isEmpty(this.postalCode)) {
            items.add(postalCode);
        }
        return TextUtils.join(", ", items);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(addressType);
        dest.writeString(city);
        dest.writeString(postalCode);
        dest.writeString(country);
    }

    /**
     * At this level only the four stored fields take part, so two instances that differ only in
     * street or building still compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof Address) {
            Address addr = (Address) obj;
            result = StringUtils.equals(addressType, addr.addressType) &&
                    StringUtils.equals(city, addr.city) &&
                    StringUtils.equals(postalCode, addr.postalCode) &&
                    StringUtils.equals(country, addr.country);
        }
        return result;
    }
}
