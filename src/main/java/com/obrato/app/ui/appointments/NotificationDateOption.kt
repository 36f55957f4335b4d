/*
 * Pairs display text with a day count and makes the pair Parcelable by hand. writeToParcel writes
 * text, then days, and CREATOR reads them back in that same order.
 */
package com.obrato.app.ui.appointments

import android.os.Parcel
import android.os.Parcelable

internal data class NotificationDateOption(val text: String, val days: Int) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(text)
        dest.writeInt(days)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NotificationDateOption> =
            object : Parcelable.Creator<NotificationDateOption> {
                override fun createFromParcel(parcel: Parcel): NotificationDateOption {
                    // Reads must follow write order; a null string fails here with a
                    // NullPointerException from !!.
                    return NotificationDateOption(parcel.readString()!!, parcel.readInt())
                }

                override fun newArray(size: Int): Array<NotificationDateOption?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
