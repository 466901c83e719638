/*
 * Holds a delivery status with an optional cancel code and a free-text cancel reason, and moves it
 * across Android parcels and out to JSON. Parcelling writes the status ordinal, then the cancel
 * code ordinal or -1 when there is none, then the reason string. The private parcel constructor
 * reads them back in that same order, so the two must change together. Equality compares all three
 * fields.
 */
package com.teltedex.sdk.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.teltedex.sdk.core.StringUtils;

public class ParcelStatus implements Parcelable, JsonConvertible {
    @SerializedName("type")
    private final DeliveryStatus type;
    @SerializedName("cancelCode")
    private final CancelReason cancelCode;
    @SerializedName("cancelReason")
    private final String cancelReason;

    public ParcelStatus(DeliveryStatus type) {
        this(type, null, null);
    }

    public ParcelStatus(DeliveryStatus type, CancelReason cancelCode, String cancelReason) {
        this.type = type;
        this.cancelCode = cancelCode;
        this.cancelReason = cancelReason;
    }

    public DeliveryStatus getType() {
        return type;
    }

    public CancelReason getCancelCode() {
        return cancelCode;
    }

    public String getCancelReason() {
        return cancelReason;
    }

    private ParcelStatus(Parcel parcel) {
        // This depends on DeliveryStatus ordinals, so reordering or inserting constants changes
        // which status a written int maps back to.
        type = DeliveryStatus.values()[parcel.readInt()];
        int cancelCodeOrdinal = parcel.readInt();
        // -1 is the marker that writeToParcel writes for a null cancel code; for example, a stored
        // 0 maps to the first CancelReason constant.
        if (cancelCodeOrdinal > -1) {
            cancelCode = CancelReason.values()[cancelCodeOrdinal];
        } else {
            cancelCode = null;
        }
        cancelReason = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // type must be non-null here, since calling ordinal() on null throws, and neither
        // constructor checks it.
        dest.writeInt(type.ordinal());
        dest.writeInt(cancelCode == null ? -1 : cancelCode.ordinal());
        dest.writeString(cancelReason);
    }

    public static final Parcelable.Creator<ParcelStatus> CREATOR
            = new Parcelable.Creator<ParcelStatus>() {
        // The create and createArray helpers hold the real work; the Creator overrides below only
        // delegate to them.
        public ParcelStatus create(Parcel in) {
            return new ParcelStatus(in);
        }

        public ParcelStatus[] createArray(int size) {
            return new ParcelStatus[size];
        }

        @Override
        public ParcelStatus createFromParcel(Parcel source) {
            return create(source);
        }

        @Override
        public ParcelStatus[] newArray(int size) {
            return createArray(size);
        }
    };

    @Override
    public String toJson() {
        // Gson takes the JSON keys from the SerializedName annotations on the fields.
        return StringUtils.GsonHelper.toJson(this);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ParcelStatus) {
            ParcelStatus that = (ParcelStatus) o;
            return StringUtils.isEqual(type, that.type)
                    && StringUtils.isEqual(cancelCode, that.cancelCode)
                    && StringUtils.isEqual(cancelReason, that.cancelReason);
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        return "ParcelStatus(type=" + type
                + ", cancelCode=" + cancelCode
                + ", cancelReason=" + cancelReason
                + ")";
    }
}
