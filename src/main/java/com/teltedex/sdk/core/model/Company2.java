/*
 * Carries a company's profile, address, time zone, a nested Company and two timestamps as
 * immutable fields. It enters through the Parcel constructor or fromJson and leaves through
 * writeToParcel or toJson; getMeta is its only accessor. The parcel layout is positional, so the
 * constructor and writeToParcel must list the fields in the same order.
 */
package com.teltedex.sdk.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

import org.json.JSONException;

import com.teltedex.sdk.core.StringUtils.GsonHelper;

/**
 * 회사 정보를 관리하는 자료구조.
 *
 * @see JsonConvertible
 */
public final class Company2 implements Parcelable, JsonConvertible {

    @SerializedName("id") private final String id;
    @SerializedName("name") private final String name;
    @SerializedName("businessType") private final String businessType;
    @SerializedName("registrationNumber") private final String registrationNumber;
    @SerializedName("representative") private final String representative;
    @SerializedName("phone") private final String phone;
    @SerializedName("email") private final String email;

    @SerializedName("address")
    private final Address address;

    @SerializedName("timeZone") private final String timeZone;

    @SerializedName("meta")
    private final Company meta;

    @SerializedName("createdAt") private final Date createdAt;
    @SerializedName("updatedAt") private final Date updatedAt;

    public static final Creator<Company2> CREATOR = new Creator<Company2>() {
        @Override
        public Company2 createFromParcel(Parcel in) {
            return new Company2(in);
        }

        @Override
        public Company2[] newArray(int size) {
            return new Company2[size];
        }
    };

    /**
     * Reads the exact sequence writeToParcel writes: seven strings, the Address, the time zone,
     * the Company, then two epoch-millisecond longs rebuilt into Dates.
     */
    public Company2(Parcel in) {
        id = in.readString();
        name = in.readString();
        businessType = in.readString();
        registrationNumber = in.readString();
        representative = in.readString();
        phone = in.readString();
        email = in.readString();
        // Each nested parcelable is read with its own class loader so readParcelable can locate
        // its CREATOR.
        address = in.readParcelable(Address.class.getClassLoader());
        timeZone = in.readString();
        meta = in.readParcelable(Company.class.getClassLoader());
        // The long is milliseconds since the epoch, as produced by getTime() on the writing side.
        createdAt = new Date(in.readLong());
        updatedAt = new Date(in.readLong());
    }

    public Company getMeta() {
        return this.meta;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(businessType);
        dest.writeString(registrationNumber);
        dest.writeString(representative);
        dest.writeString(phone);
        dest.writeString(email);
        dest.writeParcelable(address, flags);
        dest.writeString(timeZone);
        dest.writeParcelable(meta, flags);
        // getTime() throws NullPointerException when createdAt or updatedAt is null, so both must
        // be set before parceling.
        dest.writeLong(createdAt.getTime());
        dest.writeLong(updatedAt.getTime());
    }

    @Override
    public String toJson() {
        // Serialises through GsonHelper with the @SerializedName keys, nesting the address and
        // meta objects in the output.
        return GsonHelper.toJson(this);
    }

    /**
     * JSON에 해당하는 {@link Company2}를 생성한다.
     *
     * @param jsonStr Company 정보를 포함한 JSON 문자열
     * @return {@link Company2}
     *
     * @throws JSONException 올바르지 않은 형식의 JSON 문자열일 때 발생한다.
     */
    public static Company2 fromJson(String jsonStr) throws JSONException {
        try {
            Company2 company = GsonHelper.fromJson(jsonStr, Company2.class);
            return company;
        } catch (JsonSyntaxException | JsonIOException e) {
            e.printStackTrace();

            final String msg = "Invalid company format:" + e.getMessage();
            throw new JSONException(msg);
        }
    }
}
