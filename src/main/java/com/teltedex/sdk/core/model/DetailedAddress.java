/*
 * Extends Address with an old-style base address, a road-style base address and a detail line for
 * the Korean address system. getStreet picks which base address to expose using the address-system
 * digit from VroongTmsController, and getBuilding exposes the detail line. The parcel and equality
 * logic layer these three strings on top of Address's own.
 */
package com.teltedex.sdk.core.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import com.teltedex.sdk.core.StringUtils;
import com.teltedex.sdk.core.StringUtils.GsonHelper;
import com.teltedex.sdk.core.internal.VroongTmsController;

/**
 * 한국 주소 체계에 사용하는 주소 자료구조.
 *
 * <b>NOTE:</b> Constructor is defined as <i>private</i>.
 */
public class DetailedAddress extends Address implements Parcelable, JsonConvertible {

    @SerializedName("oldBaseAddress")
    private final String oldBaseAddress;

    @SerializedName("roadBaseAddress")
    private final String roadBaseAddress;

    @SerializedName("detailedAddress")
    private final String detailedAddress;

    public static final Creator<DetailedAddress> CREATOR = new Creator<DetailedAddress>() {
        @Override
        public DetailedAddress createFromParcel(Parcel in) {
            return new DetailedAddress(in);
        }

        @Override
        public DetailedAddress[] newArray(int size) {
            return new DetailedAddress[size];
        }
    };

    /**
     * super(in) must run first because writeToParcel writes Address's fields before the three
     * strings here.
     */
    private DetailedAddress(Parcel in) {
        super(in);
        oldBaseAddress = in.readString();
        roadBaseAddress = in.readString();
        detailedAddress = in.readString();
    }

    @Override
    public String getStreet() {
        String address = null;
        // The setting is looked up by the KOREA system's name on every call, so a change takes
        // effect on the next getStreet.
        int addressSystemMode = VroongTmsController.getDigit(AddressSystem.KOREA.getName());

        // Only mode 1 prefers oldBaseAddress; any other value starts from roadBaseAddress.
        if (addressSystemMode == 1) {
            address = oldBaseAddress;
        }

        // TextUtils.isEmpty treats null and "" alike, so an empty choice falls back: mode 1 with
        // old empty returns road, and other modes with road empty return old. When both are empty,
        // oldBaseAddress is returned, possibly null or empty.
        if (TextUtils.isEmpty(address)) address = roadBaseAddress;
        if (TextUtils.isEmpty(address)) address = oldBaseAddress;

        return address;
    }

    @Override
    public String getBuilding() {
        return detailedAddress;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(oldBaseAddress);
        dest.writeString(roadBaseAddress);
        dest.writeString(detailedAddress);
    }

    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    @Override
    public boolean equals(Object o) {
        boolean isEquals = false;
        if (o instanceof DetailedAddress) {
            DetailedAddress that = (DetailedAddress) o;

            // Own fields are compared first, then Address.equals decides the inherited part.
            isEquals = StringUtils.equal(this.oldBaseAddress, that.oldBaseAddress) &&
                    StringUtils.equal(this.roadBaseAddress, that.roadBaseAddress) &&
                    StringUtils.equal(this.detailedAddress, that.detailedAddress) &&
                    super.equals(o);
        }

        return isEquals;
    }

    @Override
    public String toString() {
        return "Address(type=" + getAddressType() + ", " +
                "city=" + getCity() + ", " +
                "postalCode=" + getPostalCode() + ", " +
                "country=" + getCountry() + ", " +
                "oldBaseAddress=" + oldBaseAddress + ", " +
                "roadBaseAddress=" + roadBaseAddress + ", " +
                "detailAddress=" + detailedAddress + ")";
    }
}
