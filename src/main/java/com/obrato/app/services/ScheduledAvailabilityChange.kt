package com.obrato.app.services

import com.google.gson.annotations.SerializedName
import java.time.Instant

/**
 * Represents a scheduled availability change of a user.
 */
data class ScheduledAvailabilityChange(
    @SerializedName("id")
    val id: Int,
    @SerializedName("userID")
    val userID: Int,
    @SerializedName("changeTime")
    val changeTime: Instant,
    @SerializedName("changeStatus")
    val changeStatus: AvailabilityChangeStatus
) {
    /**
     * Gives a Boolean value for the change status. True is the user becomes "available", false otherwise.
     */
    fun changeStatusAsBoolean() = changeStatus == AvailabilityChangeStatus.AVAILABLE
}
