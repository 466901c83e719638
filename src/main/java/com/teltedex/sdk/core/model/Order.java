/*
 * Models an order with its tasks, status and timestamps, convertible to and from JSON and passable
 * as a Parcelable. getParcels derives the parcel list from the tasks rather than storing one, so a
 * parcel shared by several tasks appears once. The parcel form writes, in one fixed order, the
 * status by ordinal, the tasks as a typed list through Task.CREATOR, and both dates as epoch
 * milliseconds.
 */
package com.teltedex.sdk.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

import com.teltedex.sdk.core.StringUtils;
import com.teltedex.sdk.core.StringUtils.GsonHelper;

@SuppressWarnings({"WeakerAccess", "unused"})
public final class Order implements Parcelable, JsonConvertible {

	@SerializedName("id")
	private final String id;

	@SerializedName("orderExternalId")
	private final String orderExternalId;

	@SerializedName("status")
	private final OrderStatus status;

	@SerializedName("tasks")
	private final List<Task> tasks;

	@SerializedName("updatedAt")
	private final Date updatedAt;

	@SerializedName("createdAt")
	private final Date createdAt;

	public String getId() {
		return id;
	}

	public String getOrderExternalId() {
		return orderExternalId;
	}

	public OrderStatus getStatus() {
		return status;
	}

	public List<Task> getTasks() {
		return tasks;
	}

	// Walks the tasks in list order and keeps the first parcel seen for each id. Example: task A
	// holds p1 and p2 and task B holds p2 and p3; the flat list is p1, p2, p2, p3 and the result
	// is p1, p2, p3.
	public List<Parcel2> getParcels() {
		// Flat the parcels in tasks.
		List<Parcel2> parcels = new ArrayList<>();
		for (Task task: tasks) {
			parcels.addAll(task.getParcels());
		}

		// Leave the unique parcels.
		List<Parcel2> uniqueParcels = new ArrayList<>();
		// Holds the ids seen so far. A HashSet accepts null, so parcels without an id collapse to
		// the first such parcel.
		Set<String> checkedParcels = new HashSet<>();
		for (Parcel2 parcel: parcels) {
			if (!checkedParcels.contains(parcel.getId())) {
				checkedParcels.add(parcel.getId());
				uniqueParcels.add(parcel);
			}
		}

		return uniqueParcels;
	}

	@Override
	public boolean equals(Object that) {
		return (that instanceof Order)
				&& StringUtils.equal(id, ((Order)that).id)
				&& StringUtils.equal(orderExternalId, ((Order)that).orderExternalId)
				&& StringUtils.equal(status, ((Order)that).status)
				&& StringUtils.equal(tasks, ((Order)that).tasks)
				&& StringUtils.equal(updatedAt, ((Order)that).updatedAt)
				&& StringUtils.equal(createdAt, ((Order)that).createdAt);
	}

	@Override
	public String toString() {
		return "Order(" + id + ")";
	}

	// Parcelable Support

	private Order(Parcel in) {
		id = in.readString();
		orderExternalId = in.readString();
		// Status travels as its ordinal, so the writer and the reader need the same OrderStatus
		// constant order.
		status = OrderStatus.values()[in.readInt()];
		// readTypedList fills an existing list, so the list is created first.
		tasks = new ArrayList<>();
		in.readTypedList(tasks, Task.CREATOR);
		// The dates were written with getTime, so each comes back as the same millisecond instant.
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
		dest.writeString(orderExternalId);
		dest.writeInt(status.ordinal());
		dest.writeTypedList(tasks);
		// status, updatedAt and createdAt must be non-null here, since methods are called on them.
		dest.writeLong(updatedAt.getTime());
		dest.writeLong(createdAt.getTime());
	}

	public static final Parcelable.Creator<Order> CREATOR =
			new Parcelable.Creator<Order>() {
				@Override
				public Order createFromParcel(Parcel parcel) {
					return new Order(parcel);
				}

				@Override
				public Order[] newArray(int i) {
					return new Order[i];
				}
	};

	// JsonConvertible Support

	@Override
	public String toJson() {
		return GsonHelper.toJson(this);
	}

	// Wraps failures the same way as LoginResponsePayload: Gson syntax and I/O failures become
	// JSONException with an order-specific prefix.
	public static Order fromJson(String json) throws JSONException {

        try {
            return GsonHelper.fromJson(json, Order.class);
        }
        catch (JsonSyntaxException | JsonIOException exception) {
            exception.printStackTrace();
            throw new JSONException("Invalid order format:" + exception.getMessage());
        }
    }
}
