/*
 * Models a warehouse with its location, owning company, phone, line-id list, nested Zones, and
 * creation, update and deletion times. It is rebuilt from a Parcel through CREATOR or from JSON
 * through fromJson, and written back with writeToParcel or toJson; callers read it through getName
 * and getLocation. The parcel layout is positional, so the constructor and writeToParcel must stay
 * in the same order. deletedAt is the one timestamp allowed to be null, and it is encoded as -1.
 */
package com.teltedex.sdk.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

import com.teltedex.sdk.core.StringUtils;
import com.teltedex.sdk.core.StringUtils.GsonHelper;

/**
 * Warehouse 자료구조를 정의한다.
 * <br/><br/>
 * <b>주의:</b> 이 자료구조는 사용자가 생성할 수 없다!
 *
 * @see Parcelable
 * @see JsonConvertible
 */
public final class Warehouse implements Parcelable, JsonConvertible {

    @SerializedName("id") private String warehouseId;
    @SerializedName("name") private String name;

    @SerializedName("location")
    private Location2 location;

    @SerializedName("companyId") private String companyId;
    @SerializedName("warehouseExternalId") private String warehouseExternalId;
    @SerializedName("phone") private String phone;
    @SerializedName("noIntersectionLineIds") private List<String> noIntersectionLineIds;
    @SerializedName("zones") private List<Zone> zones;
    @SerializedName("createdAt") private Date createdAt;
    @SerializedName("updatedAt") private Date updatedAt;
    @SerializedName("deletedAt") private Date deletedAt;

    /**
     * Mirrors writeToParcel field for field: strings, the Location2, more strings, the id list,
     * the Zone list, then three longs.
     */
    private Warehouse(Parcel in) {
        warehouseId = in.readString();
        name = in.readString();
        location = in.readParcelable(Location2.class.getClassLoader());
        companyId = in.readString();
        warehouseExternalId = in.readString();
        phone = in.readString();
        // createStringArrayList pairs with writeStringList; a list written as null reads back as
        // null.
        noIntersectionLineIds = in.createStringArrayList();
        // Each Zone is rebuilt by Zone.CREATOR, so Zone's own parcel order is nested inside this
        // one.
        zones = in.createTypedArrayList(Zone.CREATOR);
        createdAt = new Date(in.readLong());
        updatedAt = new Date(in.readLong());
        long time = in.readLong();
        // -1 is the null marker from writeToParcel, and any negative value becomes null; otherwise
        // the value is epoch milliseconds, so 0 gives the epoch itself.
        deletedAt = time < 0 ? null : new Date(time);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(warehouseId);
        dest.writeString(name);
        dest.writeParcelable(location, flags);
        dest.writeString(companyId);
        dest.writeString(warehouseExternalId);
        dest.writeString(phone);
        dest.writeStringList(noIntersectionLineIds);
        // writeTypedList calls each non-null Zone's writeToParcel, so every Zone needs non-null
        // createdAt and updatedAt.
        dest.writeTypedList(zones);
        dest.writeLong(createdAt.getTime());
        dest.writeLong(updatedAt.getTime());
        // Only deletedAt has a null encoding; createdAt and updatedAt above throw
        // NullPointerException if unset.
        dest.writeLong(deletedAt == null ? -1 : deletedAt.getTime());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Warehouse> CREATOR = new Creator<Warehouse>() {
        @Override
        public Warehouse createFromParcel(Parcel in) {
            return new Warehouse(in);
        }

        @Override
        public Warehouse[] newArray(int size) {
            return new Warehouse[size];
        }
    };

    /**
     * 창고 이름
     *
     * @return 창고 이름
     */
    public String getName() {
        return name;
    }

    /**
     * 창고 위치
     *
     * @return 창고 위치
     */
    public Location2 getLocation() {
        // Returns the stored reference without copying.
        return location;
    }

    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    /**
     * JSON에 해당하는 {@link Warehouse}를 생성한다.
     *
     * @param jsonStr Warehouse 정보를 포함한 JSON 문자열
     * @return {@link Warehouse}
     *
     * @throws JSONException 올바르지 않은 형식의 JSON 문자열일 때 발생한다.
     */
    public static Warehouse fromJson(String jsonStr) throws JSONException {
        // Gson syntax or I/O errors are printed and rethrown as a JSONException prefixed with
        // "Invalid Warehouse format:".
        try {
            Warehouse warehouse = GsonHelper.fromJson(jsonStr, Warehouse.class);
            return warehouse;
        } catch (JsonSyntaxException | JsonIOException e) {
            e.printStackTrace();

            final String msg = "Invalid Warehouse format:" + e.getMessage();
            throw new JSONException(msg);
        }
    }

    @Override
    public boolean equals(Object o) {
        boolean isEquals = false;
        // False for null or any non-Warehouse; otherwise all eleven fields, including location and
        // zones, must match through StringUtils.equal.
        if (o instanceof Warehouse) {
            Warehouse warehouse = (Warehouse) o;
            isEquals = StringUtils.equal(warehouseId, warehouse.warehouseId)
                    && StringUtils.equal(name, warehouse.name)
                    && StringUtils.equal(location, warehouse.location)
                    && StringUtils.equal(companyId, warehouse.companyId)
                    && StringUtils.equal(warehouseExternalId, warehouse.warehouseExternalId)
                    && StringUtils.equal(phone, warehouse.phone)
                    && StringUtils.equal(noIntersectionLineIds, warehouse.noIntersectionLineIds)
                    && StringUtils.equal(zones, warehouse.zones)
                    && StringUtils.equal(createdAt, warehouse.createdAt)
                    && StringUtils.equal(updatedAt, warehouse.updatedAt)
                    && StringUtils.equal(deletedAt, warehouse.deletedAt);
        }
        return isEquals;
    }

    @Override
    public int hashCode() {
        // Hashes nine fields, leaving out location and zones. Because equals compares every hashed
        // field, equal warehouses still hash alike, and null entries contribute 0.
        return Arrays.hashCode(new Object[] {
                warehouseId, name, companyId, warehouseExternalId, phone,
                noIntersectionLineIds, createdAt, updatedAt, deletedAt });
    }

    @Override
    public String toString() {
        // Prints every field, with location and each Zone using their own toString.
        return "Warehouse(" +
                "id=" + warehouseId + ", " +
                "name=" + name + ", " +
                "location=" + location + ", " +
                "companyId=" + companyId + ", " +
                "warehouseExternalId=" + warehouseExternalId + ", " +
                "phone=" + phone + ", " +
                "noIntersectionLineIds=" + noIntersectionLineIds + ", " +
                "zones=" + zones + ", " +
                "createdAt=" + createdAt + ", " +
                "updatedAt=" + updatedAt + ", " +
                "deletedAt=" + deletedAt + ")";
    }
}
