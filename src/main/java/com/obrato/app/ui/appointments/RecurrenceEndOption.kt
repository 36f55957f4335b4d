/*
 * Pairs a RecurrenceEnd with display text and makes it Parcelable by hand. The enum is written as
 * its constant name, followed by the text. CREATOR reads both in that order and restores the enum
 * with valueOf.
 */
package com.obrato.app.ui.appointments

import android.os.Parcel
import android.os.Parcelable

internal data class RecurrenceEndOption(val id: RecurrenceEnd, val text: String) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id.name)
        dest.writeString(text)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RecurrenceEndOption> =
            object : Parcelable.Creator<RecurrenceEndOption> {
                override fun createFromParcel(parcel: Parcel): RecurrenceEndOption {
                    return RecurrenceEndOption(
                        RecurrenceEnd.valueOf(parcel.readString()!!),
                        parcel.readString()!!
                    )
                }

                override fun newArray(size: Int): Array<RecurrenceEndOption?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
