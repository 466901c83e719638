/*
 * Holds run sheets sorted by departure time, together with an id index for direct lookup. When
 * parcelled, only the sorted list is written. Reading it back goes through the primary
 * constructor, which sorts and indexes the list again.
 */
package com.teltedex.sdk.core.model

import android.os.Parcel
import android.os.Parcelable

class RunSheetList(
        unsortedRunSheets: List<RunSheet> = ArrayList()
) : Parcelable {

    /**
     * Built from the unsorted input; when ids repeat, the last run sheet wins here, while
     * runSheets still keeps every entry.
     */
    private val runSheetsById: Map<String, RunSheet>
    val runSheets: List<RunSheet> = unsortedRunSheets.sortedWith(RunSheetDateComparator)

    init {
        val runSheetsById = hashMapOf<String, RunSheet>()
        for (runSheet in unsortedRunSheets) {
            runSheetsById[runSheet.runSheetId] = runSheet
        }
        this.runSheetsById = runSheetsById
    }

    fun findRunSheet(id: String): RunSheet? {
        return runSheetsById[id]
    }

    /**
     * Reads the list into a fresh ArrayList and hands it to the primary constructor, so sorting
     * and indexing run again.
     */
    private constructor(parcel: Parcel) : this(
            ArrayList<RunSheet>().apply {
                parcel.readList(this, RunSheet::class.java.classLoader)
            })

    override fun writeToParcel(parcel: Parcel?, flags: Int) {
        // A null parcel writes nothing.
        parcel?.writeList(runSheets)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<RunSheetList> {
            override fun createFromParcel(parcel: Parcel): RunSheetList = RunSheetList(parcel)
            override fun newArray(size: Int): Array<RunSheetList?> = arrayOfNulls(size)
        }
    }
}
