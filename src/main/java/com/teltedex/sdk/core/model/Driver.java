/*
 * Represents a driver with contact details, a DriverStatus, the employing Courier and three
 * timestamps. Instances are rebuilt from a Parcel through CREATOR or from JSON through fromJson,
 * and leave through writeToParcel or toJson. The parcel form is positional and stores status by
 * enum ordinal and dates as epoch milliseconds, so the constructor, writeToParcel and
 * DriverStatus's constant order must stay in step. Equality covers all ten fields.
 */
package com.teltedex.sdk.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.Date;

import org.json.JSONException;

import com.teltedex.sdk.core.StringUtils;
import com.teltedex.sdk.core.StringUtils.GsonHelper;

/**
 * Driver 정보를 관리하는 자료구조.
 * <br/><br/>
 * <b>주의:</b> 해당 자료구조는 사용자가 직접 생성할 수 없다!
 * <br/>
 * {@link JsonConvertible}을 구현하여, JSON 문자열 데이터로 변환이 가능하다.
 *
 * @see Parcelable
 * @see JsonConvertible
 */
public final class Driver implements Parcelable, JsonConvertible {

    @SerializedName("id") private final String id;
    @SerializedName("driverExternalId") private final String driverExternalId;
    @SerializedName("name") private final String name;
    @SerializedName("phone") private final String phone;
    @SerializedName("email") private final String email;
    @SerializedName("status") private final DriverStatus status;

    @SerializedName("courier")
    private final Courier courier;

    @SerializedName("joinedAt") private final Date joinedAt;
    @SerializedName("updatedAt") private final Date updatedAt;
    @SerializedName("createdAt") private final Date createdAt;

    public static final Creator<Driver> CREATOR = new Creator<Driver>() {
        @Override
        public Driver createFromParcel(Parcel in) {
            return new Driver(in);
        }

        @Override
        public Driver[] newArray(int size) {
            return new Driver[size];
        }
    };

    public String getId() { return id; }

    public String getName() { return name; }

    public String getEmail() { return email; }

    public String getPhone() { return phone; }

    /**
     * Returns the enum as parceled or parsed; getValue() on it yields the "Active" or "Inactive"
     * label.
     */
    public DriverStatus getStatus() { return status; }

    public Courier getCourier() { return courier; }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads in the order writeToParcel writes: five strings, the status ordinal, the Courier, then
     * joinedAt, updatedAt and createdAt.
     */
    private Driver(Parcel in) {
        id = in.readString();
        driverExternalId = in.readString();
        name = in.readString();
        phone = in.readString();
        email = in.readString();
        // The int indexes values(): ordinal 1 becomes LEFT, and a value outside 0 to 1 throws
        // ArrayIndexOutOfBoundsException.
        status = DriverStatus.values()[in.readInt()];
        courier = in.readParcelable(Courier.class.getClassLoader());
        joinedAt = new Date(in.readLong());
        updatedAt = new Date(in.readLong());
        createdAt = new Date(in.readLong());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(driverExternalId);
        dest.writeString(name);
        dest.writeString(phone);
        dest.writeString(email);
        // status must be non-null here, since ordinal() on null throws NullPointerException.
        dest.writeInt(status.ordinal());
        dest.writeParcelable(courier, flags);
        // Each Date goes out as getTime() milliseconds, so all three timestamps must be non-null.
        dest.writeLong(joinedAt.getTime());
        dest.writeLong(updatedAt.getTime());
        dest.writeLong(createdAt.getTime());
    }

    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    /**
     * JSON에 해당하는 {@link Driver}를 생성한다.
     *
     * @param jsonStr Driver 정보를 포함한 JSON 문자열
     * @return {@link Driver}
     *
     * @throws JSONException 올바르지 않은 형식의 JSON 문자열일 때 발생한다.
     */
    public static Driver fromJson(String jsonStr) throws JSONException {
        // Gson failures are printed and converted to the checked JSONException this method
        // declares, with Gson's message appended to "Invalid driver format:".
        try {
            Driver driver = GsonHelper.fromJson(jsonStr, Driver.class);
            return driver;
        } catch (JsonSyntaxException | JsonIOException e) {
            e.printStackTrace();

            final String msg = "Invalid driver format:" + e.getMessage();
            throw new JSONException(msg);
        }
    }

    @Override
    public boolean equals(Object o) {

        boolean isEquals = false;
        // Non-Driver arguments and null give false; otherwise all ten fields, the nested Courier
        // included, must match through StringUtils.equal.
        if (o instanceof Driver) {
            Driver d = (Driver) o;
            isEquals = StringUtils.equal(this.id, d.id)
                    && StringUtils.equal(this.driverExternalId, d.driverExternalId)
                    && StringUtils.equal(this.name, d.name)
                    && StringUtils.equal(this.phone, d.phone)
                    && StringUtils.equal(this.email, d.email)
                    && StringUtils.equal(this.status, d.status)
                    && StringUtils.equal(this.courier, d.courier)
                    && StringUtils.equal(this.joinedAt, d.joinedAt)
                    && StringUtils.equal(this.updatedAt, d.updatedAt)
                    && StringUtils.equal(this.createdAt, d.createdAt);
        }

        return isEquals;
    }

    /**
     * Arrays.hashCode tolerates null elements, so unset fields hash without error.
     */
    @Override
    public int hashCode() {
        // courier is left out; equal drivers still get equal hashes.
        return Arrays.hashCode(new Object[] {
                id, driverExternalId, name, phone, email, status, joinedAt, updatedAt, createdAt
        });
    }

    @Override
    public String toString() {
        // Shows only the id; no other field appears in this string.
        return "Driver(" + this.id + ")";
    }
}
