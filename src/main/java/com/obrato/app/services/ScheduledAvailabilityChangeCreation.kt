package com.obrato.app.services

import com.google.gson.annotations.SerializedName

/**
 * Represents a request to the backend to create a scheduled availability change.
 */
data class ScheduledAvailabilityChangeCreation(
    @SerializedName("userID")
    val userID: Int,
    @SerializedName("changeTime")
    val changeTime: String,
    @SerializedName("changeStatus")
    val changeStatus: AvailabilityChangeStatus
)
