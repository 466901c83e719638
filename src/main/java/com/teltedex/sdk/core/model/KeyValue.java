/*
 * Immutable string pair that is passed between Android components as a Parcelable and sent as
 * JSON, where the key goes out under the name "id". Parcel reading and writing must keep the same
 * field order. Equality compares both fields with StringUtils.isEqual.
 */
package com.teltedex.sdk.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.teltedex.sdk.core.StringUtils;

import static com.teltedex.sdk.core.StringUtils.isEqual;

public final class KeyValue implements Parcelable, JsonConvertible {
    @SerializedName("id") private final String key;
    @SerializedName("value") private final String value;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Reads in the same order writeToParcel writes, key first and then value, so reordering either
     * side would swap the two fields on the receiving end.
     */
    private KeyValue(Parcel in) {
        key = in.readString();
        value = in.readString();
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(value);
    }

    public static final Creator<KeyValue> CREATOR = new Creator<KeyValue>() {
        @Override public KeyValue createFromParcel(Parcel in) {
            return new KeyValue(in);
        }

        @Override public KeyValue[] newArray(int size) {
            return new KeyValue[size];
        }
    };

    /**
     * Identity short-circuits; otherwise the other object is equal only if it is a KeyValue and
     * isEqual holds for both its key and its value.
     */
    @Override public boolean equals(Object obj) {
        return (this == obj) || ((obj instanceof KeyValue)
                && (isEqual(getKey(), ((KeyValue) obj).getKey()))
                && (isEqual(getValue(), ((KeyValue) obj).getValue())));
    }

    @Override public String toJson() {
        return StringUtils.GsonHelper.toJson(this);
    }
}
