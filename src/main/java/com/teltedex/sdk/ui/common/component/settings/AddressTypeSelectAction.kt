/*
 * Carries one selectable address type (a title, a description and an integer type) as a
 * Parcelable, so that a list of these can travel in a Bundle to the selection dialog.
 */
package com.teltedex.sdk.ui.common.component.settings

import android.os.Parcel
import android.os.Parcelable

data class AddressTypeSelectAction(
    val title: String,
    val description: String,
    val type: Int
) : Parcelable
{
    // Reads the fields in the same order that writeToParcel writes them. Changing one order
    // without the other misaligns every later read.
    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readInt()
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeInt(type)
    }

    // Named CREATOR so that it appears as the static CREATOR field that Android's Parcelable
    // lookup requires.
    companion object CREATOR : Parcelable.Creator<AddressTypeSelectAction> {
        override fun createFromParcel(parcel: Parcel): AddressTypeSelectAction {
            return AddressTypeSelectAction(parcel)
        }

        override fun newArray(size: Int): Array<AddressTypeSelectAction?> {
            return arrayOfNulls(size)
        }
    }
}
