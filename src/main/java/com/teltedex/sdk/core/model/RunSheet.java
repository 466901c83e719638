/*
 * Models a run sheet: ID, schedule name, departure time, warehouse, ordered task list, version and
 * timestamps. It is read from and written to JSON through GsonHelper, with fromJson turning Gson
 * failures into JSONException. It is also carried in Parcels, where the private constructor must
 * read fields in exactly the order writeToParcel writes them. Tasks travel as a typed list built
 * with Task.CREATOR, and the warehouse as a nested Parcelable.
 */
package com.teltedex.sdk.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.teltedex.sdk.core.StringUtils;

import java.util.Date;
import java.util.List;

import org.json.JSONException;

/**
 * Represents a run sheet: a scheduled list of tasks and its warehouse.
 */
public final class RunSheet implements Parcelable, JsonConvertible {
    public static final Parcelable.Creator<RunSheet> CREATOR
            = new Parcelable.Creator<RunSheet>() {
        public RunSheet createFromParcel(Parcel in) {
            return new RunSheet(in);
        }

        public RunSheet[] newArray(int size) {
            return new RunSheet[size];
        }
    };

    @SerializedName("id")
    private String runSheetId;

    @SerializedName("scheduleName")
    private String scheduleName;

    @SerializedName("departureTime")
    private Date departureTime;

    @SerializedName("warehouse")
    private Warehouse warehouse;

    @SerializedName("tasks")
    private List<Task> tasks;

    /**
     * Holds whatever version number the JSON or constructor supplies; this class neither changes
     * it nor uses it beyond equals.
     */
    @SerializedName("version")
    private long version;

    @SerializedName("updatedAt")
    private Date updatedAt;

    @SerializedName("createdAt")
    private Date createdAt;

    /**
     * Values are stored as given, including the task list reference, so later changes to that list
     * show through getTasks.
     */
    public RunSheet(String runSheetId, String scheduleName, Date departureTime,
                    Warehouse warehouse, List<Task> tasks, long version,
                    Date updatedAt, Date createdAt) {
        this.runSheetId = runSheetId;
        this.scheduleName = scheduleName;
        this.departureTime = departureTime;
        this.warehouse = warehouse;
        this.tasks = tasks;
        this.version = version;
        this.updatedAt = updatedAt;
        this.createdAt = createdAt;
    }

    public String getRunSheetId() {
        return runSheetId;
    }

    public String getScheduleName() {
        return scheduleName;
    }

    public Date getDepartureTime() {
        return departureTime;
    }

    public Warehouse getWarehouse() {
        return warehouse;
    }

    public List<Task> getTasks() {
        return tasks;
    }

    public long getVersion() {
        return version;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private RunSheet(Parcel in) {
        this.runSheetId = in.readString();
        this.scheduleName = in.readString();
        // A null departure time is written as -1, and any negative value read back becomes null;
        // every other value is epoch milliseconds.
        long departureTimeMillisec = in.readLong();
        if (departureTimeMillisec < 0) {
            this.departureTime = null;
        } else {
            this.departureTime = new Date(departureTimeMillisec);
        }
        this.warehouse = in.readParcelable(Warehouse.class.getClassLoader());
        // Pairs with writeTypedList on the write side; the tasks come back as a new list of Task
        // objects.
        this.tasks = in.createTypedArrayList(Task.CREATOR);
        this.version = in.readLong();
        // Unlike departureTime, these two timestamps have no null marker. writeToParcel calls
        // getTime on both, so both must be non-null before writing.
        this.updatedAt = new Date(in.readLong());
        this.createdAt = new Date(in.readLong());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.runSheetId);
        dest.writeString(this.scheduleName);
        dest.writeLong(this.departureTime == null ? -1 : departureTime.getTime());
        dest.writeParcelable(this.warehouse, flags);
        dest.writeTypedList(this.tasks);
        dest.writeLong(this.version);
        dest.writeLong(this.updatedAt.getTime());
        dest.writeLong(this.createdAt.getTime());
    }

    @Override
    public String toJson() {
        return StringUtils.GsonHelper.toJson(this);
    }

    public static RunSheet fromJson(String json) throws JSONException {
        try {
            // Gson syntax and I/O errors are printed and wrapped in JSONException with the Gson
            // message appended.
            return StringUtils.GsonHelper.fromJson(json, RunSheet.class);
        } catch (JsonSyntaxException | JsonIOException e) {
            e.printStackTrace();
            throw new JSONException("Invalid runsheet format:" + e.getMessage());
        }
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof RunSheet) {
            RunSheet runSheet = (RunSheet) obj;
            // Compares every field, including the whole task list and the version; a null or
            // non-RunSheet argument gives false.
            result = StringUtils.equals(this.runSheetId, runSheet.runSheetId) &&
                    StringUtils.equals(this.scheduleName, runSheet.scheduleName) &&
                    StringUtils.equals(this.departureTime, runSheet.departureTime) &&
                    StringUtils.equals(this.warehouse, runSheet.warehouse) &&
                    StringUtils.equals(this.version, runSheet.version) &&
                    StringUtils.equals(this.tasks, runSheet.tasks) &&
                    StringUtils.equals(this.updatedAt, runSheet.updatedAt) &&
                    StringUtils.equals(this.createdAt, runSheet.createdAt);
        }
        return result;
    }

    @Override
    public String toString() {
        // Shows only the ID, so two run sheets that differ elsewhere print the same.
        return "RunSheet(" + runSheetId + ")";
    }
}
