/*
 * Pairs a RecurrencePreset with its display text as a Parcelable value.
 */
package com.obrato.app.ui.appointments

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
internal data class RecurrencePresetOption(
    val id: RecurrencePreset,
    val text: String,
) : Parcelable
