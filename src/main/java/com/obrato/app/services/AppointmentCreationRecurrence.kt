package com.obrato.app.services

import com.google.gson.annotations.SerializedName

/**
 * Recurrence rule for a new appointment. Only frequency and interval are required; byDay,
 * byMonthDay, endCount and endDate may be null.
 */
data class AppointmentCreationRecurrence(
    @SerializedName("frequency") val frequency: AppointmentRecurrenceFrequency,
    @SerializedName("interval") val interval: Int,
    @SerializedName("days") val byDay: List<Weekday>?,
    @SerializedName("week") val byMonthDay: Int?,
    @SerializedName("count") val endCount: Int?,
    @SerializedName("until") val endDate: String?
)
