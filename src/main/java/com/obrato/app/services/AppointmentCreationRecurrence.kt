package com.obrato.app.services

import com.google.gson.annotations.SerializedName

/**
 * Recurrence rule for a new appointment. Only frequency and interval are required; days, week,
 * count and until may be null.
 */
data class AppointmentCreationRecurrence(
    @SerializedName("frequency") val frequency: AppointmentRecurrenceFrequency,
    @SerializedName("interval") val interval: Int,
    @SerializedName("days") val days: List<Weekday>?,
    @SerializedName("week") val week: Int?,
    @SerializedName("count") val count: Int?,
    @SerializedName("until") val until: String?
)
