/*
 * Holds the S3 upload settings as four final strings that Gson maps to the JSON keys of the same
 * names, and that move between components as a Parcelable. The parcel constructor and
 * writeToParcel share one field order: bucket, region, identityPoolId, keyPrefix. Changing either
 * one alone shifts every later field. equals and hashCode both use the same four fields.
 */
package com.teltedex.sdk.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.teltedex.sdk.core.StringUtils;

/**
 * Where proof-of-delivery files go on S3: bucket, region, Cognito identity pool and key prefix.
 */
public final class AwsConfig implements Parcelable {

    /**
     * Android looks up this field by the name CREATOR to rebuild an instance from a parcel.
     * newArray only allocates an empty array of the requested size.
     */
    public static final Parcelable.Creator<AwsConfig> CREATOR = new Parcelable.Creator<AwsConfig>() {
        public AwsConfig createFromParcel(Parcel in) {
            return new AwsConfig(in);
        }

        public AwsConfig[] newArray(int size) {
            return new AwsConfig[size];
        }
    };

    @SerializedName("bucket")
    private final String bucket;

    @SerializedName("region")
    private final String region;

    @SerializedName("identityPoolId")
    private final String identityPoolId;

    @SerializedName("keyPrefix")
    private final String keyPrefix;

    /**
     * Reads in the order writeToParcel writes.
     */
    private AwsConfig(Parcel in) {
        // A field written as null by writeToParcel reads back as null, so a config with a missing
        // value survives the round trip.
        bucket = in.readString();
        region = in.readString();
        identityPoolId = in.readString();
        keyPrefix = in.readString();
    }

    public String getBucket() {
        return bucket;
    }

    public String getRegion() {
        return region;
    }

    public String getIdentityPoolId() {
        return identityPoolId;
    }

    public String getKeyPrefix() {
        return keyPrefix;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bucket);
        dest.writeString(region);
        dest.writeString(identityPoolId);
        dest.writeString(keyPrefix);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof AwsConfig)) return false;
        AwsConfig other = (AwsConfig) obj;
        return StringUtils.equal(bucket, other.bucket)
                && StringUtils.equal(region, other.region)
                && StringUtils.equal(identityPoolId, other.identityPoolId)
                && StringUtils.equal(keyPrefix, other.keyPrefix);
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode accepts null elements, so a config with missing fields still hashes. It
        // covers exactly the four fields that equals compares.
        return java.util.Arrays.hashCode(new Object[]{bucket, region, identityPoolId, keyPrefix});
    }
}
