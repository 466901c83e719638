/*
 * Describes one parcel: its identifiers, the pickup and delivery tasks it belongs to with their
 * statuses, its type, its features and optional measurements. It is read from JSON through Gson
 * and passed between Android components as a Parcelable, so writeToParcel and the private Parcel
 * constructor must stay in the same field order. Enums other than the parcel status travel as
 * ordinals, measurements use -1 for absence, and dates travel as epoch milliseconds.
 */
package com.teltedex.sdk.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import com.teltedex.sdk.core.StringUtils;
import com.teltedex.sdk.core.StringUtils.GsonHelper;

@SuppressWarnings({"WeakerAccess", "unused"})
public final class Parcel2 implements Parcelable, JsonConvertible {

    @SerializedName("id")
    private final String id;

    @SerializedName("parcelNumber")
    private final String parcelNumber;

    @SerializedName("pickupTaskId")
    private final String pickupTaskId;

    @SerializedName("pickupStatus")
    private final TaskStatus pickupStatus;

    // The delivery-side JSON keys use deliver rather than delivery, as in deliverTaskId and
    // deliverStatus.
    @SerializedName("deliverTaskId")
    private final String deliverTaskId;

    @SerializedName("deliverStatus")
    private final TaskStatus deliverStatus;

    @SerializedName("parcelStatus")
    private final ParcelStatus parcelStatus;

    @SerializedName("parcelType")
    private final PackageSize parcelType;

    // Read from the JSON key feature, singular, though it holds a list.
    @SerializedName("feature")
    private final List<ParcelFeature> features;

    @SerializedName("description")
    private final String description;

    // A boxed Double, so a missing measurement can stay null. The parcel form encodes that null as
    // -1.
    @SerializedName("weight")
    private final Double weight;

    @SerializedName("volume")
    private final Double volume;

    @SerializedName("length")
    private final Double length;

    @SerializedName("width")
    private final Double width;

    @SerializedName("height")
    private final Double height;

    @SerializedName("updatedAt")
    private final Date updatedAt;

    @SerializedName("createdAt")
    private final Date createdAt;

    public String getId() {
        return id;
    }

    public String getParcelNumber() {
        return parcelNumber;
    }

    public TaskStatus getPickupStatus() {
        return pickupStatus;
    }

    public TaskStatus getDeliverStatus() {
        return deliverStatus;
    }

    public ParcelStatus getParcelStatus() {
        return parcelStatus;
    }

    public PackageSize getParcelType() {
        return parcelType;
    }

    public List<ParcelFeature> getFeatures() {
        return features;
    }

    public Double getWeight() {
        return weight;
    }

    @Override
    public boolean equals(Object that) {

        // Compares every field, unlike toString, which prints only the id.
        return (that instanceof Parcel2)
                && StringUtils.equal(id, ((Parcel2) that).id)
                && StringUtils.equal(parcelNumber, ((Parcel2) that).parcelNumber)
                && StringUtils.equal(pickupTaskId, ((Parcel2) that).pickupTaskId)
                && StringUtils.equal(pickupStatus, ((Parcel2) that).pickupStatus)
                && StringUtils.equal(deliverTaskId, ((Parcel2) that).deliverTaskId)
                && StringUtils.equal(deliverStatus, ((Parcel2) that).deliverStatus)
                && StringUtils.equal(parcelStatus, ((Parcel2) that).parcelStatus)
                && StringUtils.equal(parcelType, ((Parcel2) that).parcelType)
                && StringUtils.equal(features, ((Parcel2) that).features)
                && StringUtils.equal(description, ((Parcel2) that).description)
                && StringUtils.equal(weight, ((Parcel2) that).weight)
                && StringUtils.equal(volume, ((Parcel2) that).volume)
                && StringUtils.equal(length, ((Parcel2) that).length)
                && StringUtils.equal(width, ((Parcel2) that).width)
                && StringUtils.equal(height, ((Parcel2) that).height)
                && StringUtils.equal(updatedAt, ((Parcel2) that).updatedAt)
                && StringUtils.equal(createdAt, ((Parcel2) that).createdAt);
    }

    @Override
    public int hashCode() {
        // Covers the same seventeen fields that equals compares, in the same order.
        return Arrays.hashCode(new Object[]{id, parcelNumber, pickupTaskId, pickupStatus,
                deliverTaskId, deliverStatus, parcelStatus, parcelType, features, description,
                weight, volume, length, width, height, updatedAt, createdAt});
    }

    @Override
    public String toString() {
        return "Parcel(" + id + ")";
    }

    // Parcelable Support

    private Parcel2(Parcel in) {
        id = in.readString();
        parcelNumber = in.readString();
        pickupTaskId = in.readString();
        // Status values are indexes into TaskStatus.values(), so the writer and reader need the
        // same constant order. An index out of range throws ArrayIndexOutOfBoundsException.
        pickupStatus = TaskStatus.values()[in.readInt()];
        deliverTaskId = in.readString();
        deliverStatus = TaskStatus.values()[in.readInt()];
        // Unlike the other enums here, the parcel status goes through writeParcelable, so it is
        // read with its own class loader.
        parcelStatus = in.readParcelable(ParcelStatus.class.getClassLoader());
        parcelType = PackageSize.values()[in.readInt()];
        features = new ArrayList<>();
        // Features arrive as an int array of ParcelFeature ordinals; for example, [1, 2] becomes
        // FRESH, FROZEN.
        int[] featureCodes = in.createIntArray();
        for (int featureCode: featureCodes) {
            features.add(ParcelFeature.values()[featureCode]);
        }
        description = in.readString();
        // A value of -1 marks a missing measurement.
        double fvalue = in.readDouble();
        // Any value above -1 is kept and anything else becomes null. Example: a null weight is
        // written as -1, reads back as -1, fails the test and is null again, while a weight of 2.5
        // comes back as 2.5. A real measurement of -1 or less would also read back as null.
        weight = fvalue > -1 ? fvalue : null;
        fvalue = in.readDouble();
        volume = fvalue > -1 ? fvalue : null;
        fvalue = in.readDouble();
        length = fvalue > -1 ? fvalue : null;
        fvalue = in.readDouble();
        width = fvalue > -1 ? fvalue : null;
        fvalue = in.readDouble();
        height = fvalue > -1 ? fvalue : null;
        // Rebuilds each date from the epoch milliseconds that getTime wrote.
        updatedAt = new Date(in.readLong());
        createdAt = new Date(in.readLong());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(parcelNumber);
        dest.writeString(pickupTaskId);
        dest.writeInt(pickupStatus.ordinal());
        dest.writeString(deliverTaskId);
        dest.writeInt(deliverStatus.ordinal());
        dest.writeParcelable(parcelStatus, flags);
        dest.writeInt(parcelType.ordinal());
        // Encodes each feature as its ordinal so the list travels as one int array. features must
        // be non-null here, and an empty list writes an empty array.
        int count = features.size();
        int[] featureCodes = new int[count];
        for (int i = 0; i < count; i++) {
            featureCodes[i] = features.get(i).ordinal();
        }
        dest.writeIntArray(featureCodes);
        dest.writeString(description);
        // Writes a null measurement as -1, the sentinel the Parcel constructor turns back into
        // null.
        dest.writeDouble(weight != null ? weight : -1);
        dest.writeDouble(volume != null ? volume : -1);
        dest.writeDouble(length != null ? length : -1);
        dest.writeDouble(width != null ? width : -1);
        dest.writeDouble(height != null ? height : -1);
        // updatedAt and createdAt must be non-null, since getTime is called on them.
        dest.writeLong(updatedAt.getTime());
        dest.writeLong(createdAt.getTime());
    }

    public static final Parcelable.Creator<Parcel2> CREATOR =
            new Parcelable.Creator<Parcel2>() {
                @Override
                public Parcel2 createFromParcel(Parcel parcel) {
                    return new Parcel2(parcel);
                }

                @Override
                public Parcel2[] newArray(int i) {
                    return new Parcel2[i];
                }
            };

    // JsonConvertible Support

    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }
}
