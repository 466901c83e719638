/*
 * Describes a courier company record: contact fields, an Address, and creation and update times,
 * built only from a Parcel through CREATOR or by JSON conversion. writeToParcel and the private
 * constructor share one positional layout, equals compares all ten fields, and toString prints
 * every field.
 */
package com.teltedex.sdk.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import com.teltedex.sdk.core.StringUtils;
import com.teltedex.sdk.core.StringUtils.GsonHelper;

/**
 * Courier 정보를 관리하는 자료구조.
 * <br/>
 * 해당 자료구조는 Courier의 정보를 관리하기 위해, SDK 유저는 직접 생성할 수 없다.
 */
public final class Courier implements Parcelable, JsonConvertible {

    @SerializedName("id") private final String id;
    @SerializedName("name") private final String name;
    @SerializedName("companyName") private final String companyName;
    @SerializedName("email") private final String email;
    @SerializedName("phone") private final String phone;
    @SerializedName("representative") private final String representative;
    @SerializedName("registrationNumber") private final String registrationNumber;
    @SerializedName("address") private final Address address;
    @SerializedName("updatedAt") private final Date updatedAt;
    @SerializedName("createdAt") private final Date createdAt;

    /**
     * Used by Android to rebuild Couriers, for example when Driver reads its nested courier with
     * readParcelable.
     */
    public static final Creator<Courier> CREATOR = new Creator<Courier>() {
        @Override
        public Courier createFromParcel(Parcel in) {
            return new Courier(in);
        }

        @Override
        public Courier[] newArray(int size) {
            return new Courier[size];
        }
    };

    /**
     * Courier 이름을 반환한다.
     *
     * @return Courier 이름
     */
    public String getName() {
        return this.name;
    }

    /**
     * Null when the JSON lacked companyName or a null string was parceled.
     */
    public String getCompanyName() {
        return this.companyName;
    }

    /**
     * Order must match writeToParcel: seven strings, the Address, then updatedAt before createdAt;
     * swapping those two longs on one side silently exchanges the timestamps.
     */
    private Courier(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.companyName = in.readString();
        this.email = in.readString();
        this.phone = in.readString();
        this.representative = in.readString();
        this.registrationNumber = in.readString();
        // Address is resolved with its own class loader so readParcelable can locate its CREATOR.
        this.address = in.readParcelable(Address.class.getClassLoader());
        this.updatedAt = new Date(in.readLong());
        this.createdAt = new Date(in.readLong());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.companyName);
        dest.writeString(this.email);
        dest.writeString(this.phone);
        dest.writeString(this.representative);
        dest.writeString(this.registrationNumber);
        dest.writeParcelable(this.address, flags);
        // Dates travel as epoch milliseconds; getTime() throws NullPointerException if either
        // timestamp is null.
        dest.writeLong(this.updatedAt.getTime());
        dest.writeLong(this.createdAt.getTime());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    @Override
    public boolean equals(Object o) {
        // Stays false for null or a non-Courier; otherwise every field, including the nested
        // Address and both Dates, must match through StringUtils.equal, so two records with the
        // same id but different update times are unequal.
        boolean isEquals = false;
        if (o instanceof Courier) {
            Courier that = (Courier) o;
            isEquals = StringUtils.equal(this.id, that.id)
                    && StringUtils.equal(this.name, that.name)
                    && StringUtils.equal(this.companyName, that.companyName)
                    && StringUtils.equal(this.email, that.email)
                    && StringUtils.equal(this.phone, that.phone)
                    && StringUtils.equal(this.representative, that.representative)
                    && StringUtils.equal(this.registrationNumber, that.registrationNumber)
                    && StringUtils.equal(this.address, that.address)
                    && StringUtils.equal(this.updatedAt, that.updatedAt)
                    && StringUtils.equal(this.createdAt, that.createdAt);
        }
        return isEquals;
    }

    @Override
    public String toString() {
        // Builds a one-line dump of all fields, with the address contributing its own toString.
        return "Courier(" +
                "id=" + this.id + ", " +
                "name=" + this.name + ", " +
                "companyName=" + this.companyName + ", " +
                "email=" + this.email + ", " +
                "phone=" + this.phone + ", " +
                "representative=" + this.representative + ", " +
                "registrationNumber=" + this.registrationNumber + ", " +
                "address=" + this.address + ", " +
                "updatedAt=" + this.updatedAt + ", " +
                "createdAt=" + this.createdAt + ")";
    }
}
