/*
 * Pairs a Weekday with the text shown for it, as a Parcelable value that can be written to a
 * Parcel.
 */
package com.obrato.app.ui.appointments

import android.os.Parcelable
import com.obrato.app.services.Weekday
import kotlinx.parcelize.Parcelize

@Parcelize
internal data class RecurrenceWeekdayOption(
    val id: Weekday,
    val text: String,
) : Parcelable
