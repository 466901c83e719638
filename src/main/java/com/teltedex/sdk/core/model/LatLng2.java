/*
 * Holds an immutable latitude and longitude pair that can be passed between Android components as
 * a Parcelable or written out as JSON through GsonHelper. The Parcel constructor and writeToParcel
 * move the two doubles in the same order, and CREATOR links them for the platform.
 */
package com.teltedex.sdk.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.teltedex.sdk.core.StringUtils.GsonHelper;

@SuppressWarnings({"WeakerAccess", "unused"})
public final class LatLng2 implements Parcelable, JsonConvertible {

	// The JSON keys are lat and lng rather than the field names, so payloads use the short forms.
	@SerializedName("lat")
	private final double latitude;

	@SerializedName("lng")
	private final double longitude;

	public LatLng2(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	@Override
	public boolean equals(Object that) {
		// Compares with ==, so NaN never equals itself and 0.0 equals -0.0.
		return (that instanceof LatLng2)
				&& latitude == ((LatLng2)that).latitude
				&& longitude == ((LatLng2)that).longitude;
	}

	@Override
	public String toString() {
		return "LatLng(" + latitude + ", " + longitude + ")";
	}

	// Parcelable Support

	private LatLng2(Parcel in) {
		// Reads in the same order writeToParcel writes.
		latitude = in.readDouble();
		longitude = in.readDouble();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
	}

	public static final Parcelable.Creator<LatLng2> CREATOR =
			new Parcelable.Creator<LatLng2>() {
				@Override
				public LatLng2 createFromParcel(Parcel parcel) {
					return new LatLng2(parcel);
				}

				@Override
				public LatLng2[] newArray(int i) {
					return new LatLng2[i];
				}
			};

	// JsonConvertible Support

	@Override
	public String toJson() {
		return GsonHelper.toJson(this);
	}
}
