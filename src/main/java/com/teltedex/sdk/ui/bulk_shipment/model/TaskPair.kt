/*
 * Holds one order's pickup and delivery tasks and takes orderId from the pickup. It parcels them
 * as orderId, then pickup, then delivery, and the protected Parcel constructor reads them back in
 * that same order, so a subclass must append its own fields at the end.
 */
package com.teltedex.sdk.ui.bulk_shipment.model

import android.os.Parcel
import android.os.Parcelable
import com.teltedex.sdk.core.model.Task

open class TaskPair : Parcelable {
    val orderId: String
    val pickupTask: Task
    val deliveryTask: Task

    constructor(pickupTask: Task, deliveryTask: Task) {
        // The delivery's orderId is not checked against the pickup's.
        this.orderId = pickupTask.orderId
        this.pickupTask = pickupTask
        this.deliveryTask = deliveryTask
    }

    protected constructor(parcelIn: Parcel) {
        orderId = parcelIn.readString()
        pickupTask = parcelIn.readParcelable(Task::class.java.classLoader)
        deliveryTask = parcelIn.readParcelable(Task::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel?, flags: Int) {
        parcel?.writeString(orderId)
        parcel?.writeParcelable(pickupTask, flags)
        parcel?.writeParcelable(deliveryTask, flags)
    }

    override fun describeContents() = 0

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<TaskPair> {

            override fun createFromParcel(parcel: Parcel) = TaskPair(parcel)

            override fun newArray(size: Int): Array<TaskPair?> = arrayOfNulls(size)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (other !is TaskPair) return false
        return orderId == other.orderId && pickupTask == other.pickupTask && deliveryTask == other.deliveryTask
    }

    /**
     * Hashes only orderId: equal pairs always share it, so this matches equals, while two pairs
     * for the same order with different tasks collide.
     */
    override fun hashCode(): Int = orderId.hashCode()
}
