/*
 * Holds a client's name and phone, read-only to callers. Instances come from a Parcel through
 * CREATOR or from JSON, go back out through writeToParcel or toJson, and compare equal when both
 * fields match.
 */
package com.teltedex.sdk.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import com.teltedex.sdk.core.StringUtils;
import com.teltedex.sdk.core.StringUtils.GsonHelper;

/**
 * Client 정보를 관리하는 자료구조.
 * <br/><br/>
 * <b>주의:</b> 사용자가 생성할 수 없는 자료구조다!
 * <br/><br/>
 * <b>NOTE:</b> Constructor is defined as <i>private</i>.
 */
public final class Client implements Parcelable, JsonConvertible {

    @SerializedName("name") private String name;
    @SerializedName("phone") private String phone;

    public static final Creator<Client> CREATOR = new Creator<Client>() {
        @Override
        public Client createFromParcel(Parcel in) {
            return new Client(in);
        }

        @Override
        public Client[] newArray(int size) {
            return new Client[size];
        }
    };

    /**
     * 고객의 성명을 반환한다.
     *
     * @return 고객의 성명
     */
    public String getName() {
        return name;
    }

    /**
     * 고객의 전화번호를 반환한다.
     *
     * @return 고객의 전화번호
     */
    public String getPhone() {
        return phone;
    }

    /**
     * Reads the fields in the order writeToParcel writes them, name then phone; changing one side
     * without the other swaps the two values.
     */
    private Client(Parcel in) {
        name = in.readString();
        phone = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(phone);
    }

    @Override
    public String toJson() {
        // Gson keys come from the @SerializedName annotations, so the JSON names stay fixed even
        // if the fields are renamed.
        return GsonHelper.toJson(this);
    }

    @Override
    public boolean equals(Object o) {
        // Anything that is not a Client, null included, yields false; otherwise name and phone
        // must both match through StringUtils.equal.
        boolean isEquals = false;
        if (o instanceof Client) {
            Client that = (Client) o;

            isEquals = StringUtils.equal(this.name, that.name) &&
                    StringUtils.equal(this.phone, that.phone);
        }

        return isEquals;
    }

    @Override
    public String toString() {
        return "Client(name=" + name + ", phone=" + phone + ")";
    }
}
