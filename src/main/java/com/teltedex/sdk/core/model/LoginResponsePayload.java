/*
 * Holds the result of a login: an access token, the Driver record and whether the login is
 * concurrent. Instances are built either by fromJson from a response body or by CREATOR from a
 * parcel. They are written back out through toJson or writeToParcel, and the two parcel paths must
 * keep the same field order.
 */
package com.teltedex.sdk.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;

import com.teltedex.sdk.core.StringUtils;
import com.teltedex.sdk.core.StringUtils.GsonHelper;

@SuppressWarnings("unused, WeakerAccess")
public final class LoginResponsePayload implements Parcelable, JsonConvertible {

	@SerializedName("accessToken")
	private String accessToken;

	@SerializedName("driver")
	private Driver driver;

	/**
	 * Maps the JSON key isConcurrent. A missing key leaves the default false.
	 */
	@SerializedName("isConcurrent")
	private boolean concurrent;

	public String getAccessToken() {
		return accessToken;
	}

	public Driver getDriver() {
		return driver;
	}

	public boolean isConcurrent() {
		return concurrent;
	}

	// Parcelable Support

	private LoginResponsePayload(Parcel in) {
		accessToken = in.readString();
		driver = in.readParcelable(Driver.class.getClassLoader());
		// The boolean travels as an int: writeToParcel writes 1 or 0, and any positive value reads
		// back as true.
		concurrent = (in.readInt() > 0);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(accessToken);
		dest.writeParcelable(driver, flags);
		dest.writeInt(concurrent ? 1 : 0);
	}

	public static final Parcelable.Creator<LoginResponsePayload> CREATOR =
			new Parcelable.Creator<LoginResponsePayload>() {
		@Override
		public LoginResponsePayload createFromParcel(Parcel parcel) {
			return new LoginResponsePayload(parcel);
		}

		@Override
		public LoginResponsePayload[] newArray(int i) {
			return new LoginResponsePayload[i];
		}
	};

	// JsonConvertible Support

    @Override
	public String toJson() {
		return GsonHelper.toJson(this);
	}

	@Override
	public boolean equals(Object that) {
		return (that instanceof LoginResponsePayload)
				&& StringUtils.equal(accessToken, ((LoginResponsePayload)that).accessToken)
				&& StringUtils.equal(driver, ((LoginResponsePayload)that).driver)
				&& StringUtils.equal(concurrent, ((LoginResponsePayload)that).concurrent);
	}

	@Override
	public String toString() {
		return "LoginResponsePayload(accessToken=" + accessToken + ", driver=" + driver +
				", isConcurrent=" + concurrent + ")";
	}

    /**
     * Parses the JSON with GsonHelper and turns Gson's syntax and I/O exceptions into
     * JSONException, so callers handle one checked exception type. The message is a fixed prefix
     * followed by Gson's own message.
     */
    public static LoginResponsePayload fromJson(String json) throws JSONException {

        try {
            return GsonHelper.fromJson(json, LoginResponsePayload.class);
        }
        catch (JsonSyntaxException | JsonIOException exception) {
            exception.printStackTrace();
            throw new JSONException("Invalid login response format:" + exception.getMessage());
        }
    }
}
