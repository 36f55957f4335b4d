package com.obrato.app.services

import com.google.gson.annotations.SerializedName

/**
 * Represents a list of Scheduled Availability Changes of a user.
 */
data class ScheduledAvailabilityChangeList(
    @SerializedName("entries")
    val entries: List<ScheduledAvailabilityChange>,
    @SerializedName("total")
    val total: Int
)
