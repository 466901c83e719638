/*
 * Holds company-wide settings (proof-of-delivery signature use, the SMS preset flag and list,
 * cloud config and address system) and moves them through Gson JSON and Android parcels. toJson
 * writes through the shared GsonHelper, and fromJson turns Gson parse failures into JSONException.
 * The parcel constructor rebuilds the fields in the exact order writeToParcel emits them.
 */
package com.teltedex.sdk.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.teltedex.sdk.core.StringUtils;

import java.util.List;

import org.json.JSONException;

/**
 * Represents company properties.
 */
public final class Company implements Parcelable, JsonConvertible {
    public static final Parcelable.Creator<Company> CREATOR
            = new Parcelable.Creator<Company>() {
        // The Parcel constructor must read in the order writeToParcel writes.
        public Company createFromParcel(Parcel in) {
            return new Company(in);
        }

        public Company[] newArray(int size) {
            return new Company[size];
        }
    };

    @SerializedName("usePodSignature")
    private boolean usePodSignature;

    @SerializedName("useSmsPreset")
    private boolean useSmsPreset;

    @SerializedName("smsPresets")
    private List<KeyValue> smsPresets;

    @SerializedName("aws")
    private AwsConfig awsConfig;

    @SerializedName("addressSystem")
    private AddressSystem addressSystem;

    /**
     * Each boolean travels as one byte, written as 1 for true; any non-zero byte reads back as
     * true.
     */
    private Company(Parcel in) {
        usePodSignature = in.readByte() != 0;
        useSmsPreset = in.readByte() != 0;
        // readList appends into an existing list, so a fresh ArrayList is created first.
        smsPresets = new java.util.ArrayList<>();
        in.readList(smsPresets, KeyValue.class.getClassLoader());
        awsConfig = in.readParcelable(AwsConfig.class.getClassLoader());
        // The address system comes back from its name string via AddressSystem.fromName.
        addressSystem = AddressSystem.fromName(in.readString());
    }

    /**
     * For Proof-of-delivery.
     *
     * @return Whether a POD signature is used.
     */
    public boolean isUsePodSignature() {
        return usePodSignature;
    }

    /**
     * For task-state messaging.
     *
     * @return Returns {@code true} if SMS presets are enabled and {@code smsPresets} is not empty.
     */
    public boolean isUseSmsPreset() {
        return useSmsPreset && smsPresets != null && smsPresets.size() > 0;
    }

    public List<KeyValue> getSmsPresets() {
        return smsPresets;
    }

    public AwsConfig getAwsConfig() {
        return awsConfig;
    }

    /**
     * @return The system used for an address.
     */
    public AddressSystem getAddressSystem() {
        return addressSystem;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (this.usePodSignature ? 1 : 0));
        dest.writeByte((byte) (this.useSmsPreset ? 1 : 0));
        dest.writeList(this.smsPresets);
        dest.writeParcelable(this.awsConfig, flags);
        // addressSystem must be non-null here. The reader turns its name back into an
        // AddressSystem.
        dest.writeString(this.addressSystem.getName());
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        // The same instance returns true before any field is compared.
        if (this == obj) return true;

        if (obj instanceof Company) {
            Company other = (Company) obj;
            // The SMS term compares isUseSmsPreset, the derived value, not the raw flag. Two
            // companies whose flags differ but whose preset lists are both empty or null match on
            // that term.
            result = StringUtils.equals(this.getAwsConfig(), other.getAwsConfig()) &&
                    StringUtils.equals(this.getSmsPresets(), other.getSmsPresets()) &&
                    StringUtils.equals(this.isUsePodSignature(), other.isUsePodSignature()) &&
                    StringUtils.equals(this.isUseSmsPreset(), other.isUseSmsPreset()) &&
                    StringUtils.equals(this.getAddressSystem(), other.getAddressSystem());
        }
        return result;
    }

    @Override
    public String toJson() {
        return StringUtils.GsonHelper.toJson(this);
    }

    /**
     * Gson syntax and I/O failures are printed and rethrown as JSONException with the Gson message
     * appended; other runtime exceptions pass through unchanged.
     */
    public static Company fromJson(String json) throws JSONException {
        try {
            return StringUtils.GsonHelper.fromJson(json, Company.class);
        } catch (JsonSyntaxException | JsonIOException e) {
            e.printStackTrace();
            throw new JSONException("Invalid remote company format:" + e.getMessage());
        }
    }
}
