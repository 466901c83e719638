/*
 * Represents one zone of a warehouse: ids, a name, an area list, and creation, update and deletion
 * times. Warehouse carries Zones as a typed parcel list and rebuilds each one through CREATOR, and
 * Zone also converts to JSON. equals and hashCode both cover all eight fields. writeToParcel and
 * the private constructor share a positional layout in which a null deletedAt travels as -1.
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

/**
 * Zone 자료구조를 정의한다.
 *
 * <b>NOTE:</b> Constructor is defined as <i>private</i>.
 */
public class Zone implements Parcelable, JsonConvertible {

    @SerializedName("id") private String zoneId;
    @SerializedName("companyId") private String companyId;
    @SerializedName("warehouseId") private String warehouseId;
    @SerializedName("name") private String name;
    @SerializedName("areas") private List<String> areas;
    @SerializedName("createdAt") private Date createdAt;
    @SerializedName("updatedAt") private Date updatedAt;
    @SerializedName("deletedAt") private Date deletedAt;

    /**
     * The private constructor reads these in the same order; createdAt and updatedAt must be
     * non-null because getTime() is called on them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(zoneId);
        dest.writeString(companyId);
        dest.writeString(warehouseId);
        dest.writeString(name);
        dest.writeStringList(areas);
        dest.writeLong(createdAt.getTime());
        dest.writeLong(updatedAt.getTime());
        // -1 marks a missing deletion time.
        dest.writeLong(deletedAt == null ? -1 : deletedAt.getTime());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Zone> CREATOR = new Creator<Zone>() {
        @Override
        public Zone createFromParcel(Parcel in) {
            return new Zone(in);
        }

        @Override
        public Zone[] newArray(int size) {
            return new Zone[size];
        }
    };

    private Zone(Parcel in) {
        zoneId = in.readString();
        companyId = in.readString();
        warehouseId = in.readString();
        name = in.readString();
        // A fresh list is filled in place by readStringList, so areas is non-null after
        // unparceling.
        areas = new ArrayList<>();
        in.readStringList(areas);
        createdAt = new Date(in.readLong());
        updatedAt = new Date(in.readLong());
        long time = in.readLong();
        // Negative longs, including the -1 marker, restore null; 0, for example, restores the
        // epoch.
        deletedAt = time < 0 ? null : new Date(time);
    }

    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    @Override
    public boolean equals(Object o) {
        boolean isEquals = false;
        // Null or a non-Zone gives false; otherwise all eight fields must match through
        // StringUtils.equal.
        if (o instanceof Zone) {
            Zone that = (Zone) o;
            isEquals = StringUtils.equal(this.zoneId, that.zoneId)
                    && StringUtils.equal(this.companyId, that.companyId)
                    && StringUtils.equal(this.warehouseId, that.warehouseId)
                    && StringUtils.equal(this.name, that.name)
                    && StringUtils.equal(this.areas, that.areas)
                    && StringUtils.equal(this.createdAt, that.createdAt)
                    && StringUtils.equal(this.updatedAt, that.updatedAt)
                    && StringUtils.equal(this.deletedAt, that.deletedAt);
        }
        return isEquals;
    }

    @Override
    public int hashCode() {
        // Hashes the same eight fields that equals compares, so the two stay consistent; null
        // fields add 0.
        return Arrays.hashCode(new Object[] {
                zoneId, companyId, warehouseId, name, areas, createdAt, updatedAt, deletedAt
        });
    }

    @Override
    public String toString() {
        // Lists every field, with areas shown through the List's own toString.
        return "Zone(" +
                "id=" + zoneId + ", " +
                "companyId=" + companyId + ", " +
                "warehouseId=" + warehouseId + ", " +
                "name=" + name + ", " +
                "areas=" + areas + ", " +
                "createdAt=" + createdAt + ", " +
                "updatedAt=" + updatedAt + ", " +
                "deletedAt=" + deletedAt + ")";
    }
}
