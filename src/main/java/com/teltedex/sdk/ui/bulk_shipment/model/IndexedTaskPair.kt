/*
 * A TaskPair that also carries an index, which is parcelled after the parent's fields and counts
 * in equality.
 */
package com.teltedex.sdk.ui.bulk_shipment.model

import android.os.Parcel
import android.os.Parcelable
import com.teltedex.sdk.core.model.Task

open class IndexedTaskPair : TaskPair {
    val index: Int

    constructor(index: Int, pickupTask: Task, deliveryTask: Task) : super(pickupTask, deliveryTask) {
        this.index = index
    }

    protected constructor(parcelIn: Parcel) : super(parcelIn) {
        // The index is read after super's fields because writeToParcel appends it after them, and
        // a different order would misread the parcel.
        index = parcelIn.readInt()
    }

    override fun writeToParcel(parcel: Parcel?, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel?.writeInt(index)
    }

    override fun describeContents() = 0

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<IndexedTaskPair> {

            override fun createFromParcel(parcel: Parcel) = IndexedTaskPair(parcel)

            override fun newArray(size: Int): Array<IndexedTaskPair?> = arrayOfNulls(size)
        }
    }

    /**
     * The inherited hashCode uses only orderId, which stays consistent because equal pairs share
     * an orderId.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is IndexedTaskPair) return false
        return index == other.index && super.equals(other)
    }
}
