/*
 * Delivery or pickup task received as JSON and passed between Android components as a Parcelable.
 * fromJson builds a Task with Gson and rethrows Gson parse failures as org.json JSONException, and
 * toJson goes back through the same helper. writeToParcel and the private Parcel constructor must
 * agree field by field: enums travel as ordinals, nested objects as parcelables, the parcel list
 * as a typed list, and dates as epoch milliseconds. equals compares every field, while toString
 * shows only the id.
 */
package com.teltedex.sdk.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.teltedex.sdk.core.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

import static com.teltedex.sdk.core.StringUtils.isEqual;

public final class Task implements Parcelable, JsonConvertible {
    @SerializedName("id") private final String taskId;
    @SerializedName("orderId") private String orderId;
    @SerializedName("orderExtId") private String orderExtId;
    @SerializedName("taskType") private TaskType taskType;
    @SerializedName("location") private Location2 location;
    @SerializedName("taskStatus") private OrderStatus taskStatus;
    @SerializedName("client") private Client client;
    @SerializedName("description") private String description;
    @SerializedName("timeWindow") private TimeWindow timeWindow;
    @SerializedName("parcels") private List<Parcel2> parcels;
    @SerializedName("drivingDistance") private double drivingDistance;
    @SerializedName("drivingDuration") private long drivingDuration;
    @SerializedName("estimatedArrivalAt") private Date estimatedArrivalAt;
    @SerializedName("completedAt") private Date completedAt;
    @SerializedName("updatedAt") private Date updatedAt;
    @SerializedName("createdAt") private Date createdAt;
    @SerializedName("runsheetId") private String runsheetId;

    public String getTaskId() {
        return taskId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderExtId() {
        return orderExtId;
    }

    public TaskType getTaskType() {
        return taskType;
    }

    public Location2 getLocation() {
        return location;
    }

    public OrderStatus getTaskStatus() {
        return taskStatus;
    }

    public Client getClient() {
        return client;
    }

    public TimeWindow getTimeWindow() {
        return timeWindow;
    }

    public Date getEstimatedArrivalAt() {
        return estimatedArrivalAt;
    }

    public Date getCompletedAt() {
        return completedAt;
    }

    public List<Parcel2> getParcels() {
        return parcels;
    }

    public String getDescription() {
        return description;
    }

    public String getRunsheetId() {
        return runsheetId;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; any field added to one must be
     * added at the same position in the other.
     */
    private Task(Parcel in) {
        taskId = in.readString();
        orderId = in.readString();
        orderExtId = in.readString();
        // Ordinal decoding depends on the enum's declaration order being the same on both ends;
        // reordering or inserting constants changes what a stored ordinal means, and an
        // out-of-range ordinal throws ArrayIndexOutOfBoundsException.
        taskType = TaskType.values()[in.readInt()];
        location = in.readParcelable(LatLng2.class.getClassLoader());
        taskStatus = OrderStatus.values()[in.readInt()];
        client = in.readParcelable(Client.class.getClassLoader());
        description = in.readString();
        timeWindow = in.readParcelable(TimeWindow.class.getClassLoader());
        // readTypedList fills an existing list, so an empty ArrayList is created before the read.
        parcels = new ArrayList<>();
        in.readTypedList(parcels, Parcel2.CREATOR);
        drivingDistance = in.readDouble();
        drivingDuration = in.readLong();
        estimatedArrivalAt = new Date(in.readLong());
        long completedAtTime = in.readLong();
        // -1 is the marker for a missing completion time, matching writeToParcel: writing null
        // stores -1 and reading -1 gives null, while 1500 becomes new Date(1500).
        completedAt = completedAtTime == -1L ? null : new Date(completedAtTime);
        updatedAt = new Date(in.readLong());
        createdAt = new Date(in.readLong());
        runsheetId = in.readString();
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(taskId);
        dest.writeString(orderId);
        dest.writeString(orderExtId);
        // taskType and taskStatus must be non-null here, since ordinal() is called on them.
        dest.writeInt(taskType.ordinal());
        dest.writeParcelable(location, flags);
        dest.writeInt(taskStatus.ordinal());
        dest.writeParcelable(client, flags);
        dest.writeString(description);
        dest.writeParcelable(timeWindow, flags);
        dest.writeTypedList(parcels);
        dest.writeDouble(drivingDistance);
        dest.writeLong(drivingDuration);
        // estimatedArrivalAt, updatedAt and createdAt must be non-null because getTime() is called
        // directly; only completedAt has the -1 fallback.
        dest.writeLong(estimatedArrivalAt.getTime());
        dest.writeLong(completedAt == null ? -1L : completedAt.getTime());
        dest.writeLong(updatedAt.getTime());
        dest.writeLong(createdAt.getTime());
        dest.writeString(runsheetId);
    }

    public static final Creator<Task> CREATOR = new Creator<Task>() {
        @Override public Task createFromParcel(Parcel in) {
            return new Task(in);
        }

        @Override public Task[] newArray(int size) {
            return new Task[size];
        }
    };

    @Override public String toJson() {
        return StringUtils.GsonHelper.toJson(this);
    }

    /**
     * Gson syntax and I/O errors are printed, then rethrown as JSONException with the Gson message
     * appended, so callers handle a single checked exception type; other runtime exceptions pass
     * through unchanged.
     */
    public static Task fromJson(String json) throws JSONException {
        try {
            return StringUtils.GsonHelper.fromJson(json, Task.class);
        } catch (JsonSyntaxException | JsonIOException e) {
            e.printStackTrace();
            throw new JSONException("Invalid task format:" + e.getMessage());
        }
    }

    /**
     * Compares each field with isEqual and the primitives directly. drivingDistance uses ==, so a
     * NaN distance never equals itself. Any non-Task argument, null included, is unequal.
     */
    @Override public boolean equals(Object obj) {
        if (obj instanceof Task) {
            final Task t = (Task) obj;
            return isEqual(taskId, t.taskId)
                    && isEqual(orderId, t.orderId)
                    && isEqual(orderExtId, t.orderExtId)
                    && isEqual(taskType, t.taskType)
                    && isEqual(location, t.location)
                    && isEqual(taskStatus, t.taskStatus)
                    && isEqual(client, t.client)
                    && isEqual(description, t.description)
                    && isEqual(timeWindow, t.timeWindow)
                    && isEqual(parcels, t.parcels)
                    && drivingDistance == t.drivingDistance
                    && drivingDuration == t.drivingDuration
                    && isEqual(estimatedArrivalAt, t.estimatedArrivalAt)
                    && isEqual(completedAt, t.completedAt)
                    && isEqual(updatedAt, t.updatedAt)
                    && isEqual(createdAt, t.createdAt)
                    && isEqual(runsheetId, t.runsheetId);
        }
        return false;
    }

    @Override public String toString() {
        return "Task(" + taskId + ")";
    }
}
