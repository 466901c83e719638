/*
 * Carries a key string and a value string on top of AuthResult's own parcelled state, written and
 * read in matching order so the object can travel through a Parcel.
 */
package com.teltedex.sdk.core.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.teltedex.sdk.core.StringUtils;

public final class StringPair extends AuthResult {
    public static final Parcelable.Creator<StringPair> CREATOR = new Parcelable.Creator<StringPair>() {

        @Override
        public StringPair createFromParcel(Parcel source) {
            return new StringPair(source);
        }

        @Override
        public StringPair[] newArray(int size) {
            return new StringPair[size];
        }
    };

    private final String key, value;

    public StringPair(String key, String value) {
        super();
        this.key = key;
        this.value = value;
    }

    public StringPair(Parcel source) {
        super(source);
        // Reads must follow writeToParcel's order: the parent's fields first, then key, then
        // value. Changing one side without the other shifts every field.
        key = source.readString();
        value = source.readString();
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(key);
        dest.writeString(value);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;

        if (!(obj instanceof StringPair)) return false;

        StringPair other = (StringPair)obj;

        // Equal only when AuthResult's equals agrees and both key and value match under
        // StringUtils.equal.
        boolean result = super.equals(obj);
        result = result && StringUtils.equal(getKey(), other.getKey());
        result = result && StringUtils.equal(getValue(), other.getValue());

        return result;
    }
}
