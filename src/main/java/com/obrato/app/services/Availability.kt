/*
 * Gson-mapped availability record for a user, holding a duration and an Instant start time.
 */
package com.obrato.app.services

import com.google.gson.annotations.SerializedName
import java.time.Instant

data class Availability (
    @SerializedName("user_id")
    val userID: Int,
    @SerializedName("duration")
    val duration: Int,
    @SerializedName("start_time")
    val startTime: Instant,
)
