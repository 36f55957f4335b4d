/*
 * Pairs a RecurrenceMonthDay with display text and makes it Parcelable by hand. Only the constant
 * name and the text cross the Parcel, in that order. CREATOR reads them back in the same sequence.
 */
package com.obrato.app.ui.appointments

import android.os.Parcel
import android.os.Parcelable

internal data class RecurrenceMonthDayOption(val id: RecurrenceMonthDay, val text: String) :
    Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The Int value is not written; valueOf on the name restores the constant, and the value
        // comes with it, e.g. "LAST" gives -1.
        dest.writeString(id.name)
        dest.writeString(text)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RecurrenceMonthDayOption> =
            object : Parcelable.Creator<RecurrenceMonthDayOption> {
                override fun createFromParcel(parcel: Parcel): RecurrenceMonthDayOption {
                    return RecurrenceMonthDayOption(
                        RecurrenceMonthDay.valueOf(parcel.readString()!!),
                        parcel.readString()!!
                    )
                }

                override fun newArray(size: Int): Array<RecurrenceMonthDayOption?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
