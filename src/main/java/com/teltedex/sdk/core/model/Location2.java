/*
 * Bundles an address, a LatLng2 point and a time zone string into one immutable value for
 * parceling and JSON. The nested Address and LatLng2 objects travel inside the same parcel through
 * writeParcelable. The private Parcel constructor reads them back in the order writeToParcel wrote
 * them.
 */
package com.teltedex.sdk.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.teltedex.sdk.core.StringUtils;
import com.teltedex.sdk.core.StringUtils.GsonHelper;

@SuppressWarnings({"unused", "WeakerAccess"})
public final class Location2 implements Parcelable, JsonConvertible {

	@SerializedName("address")
	private final Address address;

	@SerializedName("latLng")
	private final LatLng2 latLng;

	@SerializedName("timeZone")
	private final String timeZone;

	public Address getAddress() {
		return address;
	}

	public LatLng2 getLatLng() {
		return latLng;
	}

	@Override
	public boolean equals(Object that) {
		// Two locations are equal only when address, point and time zone all match through
		// StringUtils.equal.
		return (that instanceof Location2)
				&& StringUtils.equal(address, ((Location2)that).address)
				&& StringUtils.equal(latLng, ((Location2)that).latLng)
				&& StringUtils.equal(timeZone, ((Location2)that).timeZone);
	}

	@Override
	public String toString() {
		return "Location(address=" + address + ", latLng=" + latLng + ", timeZone=" + timeZone + ")";
	}


	// Parcelable Support

	private Location2(Parcel in) {
		// Each nested value is read with its own class's loader, so the platform can find
		// Address's and LatLng2's own CREATOR fields. The order here must match writeToParcel.
		address = in.readParcelable(Address.class.getClassLoader());
		latLng = in.readParcelable(LatLng2.class.getClassLoader());
		timeZone = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(address, flags);
		dest.writeParcelable(latLng, flags);
		dest.writeString(timeZone);
	}

	public static final Parcelable.Creator<Location2> CREATOR =
			new Parcelable.Creator<Location2>() {
		@Override
		public Location2 createFromParcel(Parcel parcel) {
			return new Location2(parcel);
		}

		@Override
		public Location2[] newArray(int i) {
			return new Location2[i];
		}
	};

	// JsonConvertible Support

	@Override
	public String toJson() {
		return GsonHelper.toJson(this);
	}
}
