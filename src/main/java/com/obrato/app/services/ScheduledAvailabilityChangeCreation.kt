package com.obrato.app.services

import com.google.gson.annotations.SerializedName

/**
 * Represents a request to the backend to create a scheduled availability change.
 */
data class ScheduledAvailabilityChangeCreation(
    @SerializedName("userID")
    val userId: Int,
    @SerializedName("changeTime")
    val startTime: String,
    @SerializedName("changeStatus")
    val status: AvailabilityChangeStatus
)
