/*
 * Pairs a RecurrenceCustomUnit with display text and makes it Parcelable by hand. The unit travels
 * as its constant name, written before the text. CREATOR rebuilds it with valueOf in the same
 * order.
 */
package com.obrato.app.ui.appointments

import android.os.Parcel
import android.os.Parcelable

internal data class RecurrenceCustomUnitOption(
    val id: RecurrenceCustomUnit,
    val text: String
) :
    Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Writing the name, not the ordinal, keeps old parcels readable when constants are
        // reordered. Renaming a constant breaks them.
        dest.writeString(id.name)
        dest.writeString(text)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RecurrenceCustomUnitOption> =
            object : Parcelable.Creator<RecurrenceCustomUnitOption> {
                override fun createFromParcel(parcel: Parcel): RecurrenceCustomUnitOption {
                    return RecurrenceCustomUnitOption(
                        RecurrenceCustomUnit.valueOf(parcel.readString()!!),
                        parcel.readString()!!
                    )
                }

                override fun newArray(size: Int): Array<RecurrenceCustomUnitOption?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
