/*
 * Gson model for one element: optional distance, duration and duration-in-traffic values, plus a
 * required status string.
 */
package com.obrato.app.services

import com.google.gson.annotations.SerializedName

data class DistanceElement(
    @SerializedName("distance")
    val distance: DistanceData?,
    @SerializedName("duration")
    val duration: DistanceData?,
    @SerializedName("duration_in_traffic")
    val durationInTraffic: DistanceData?,
    @SerializedName("status")
    val status: String
)
