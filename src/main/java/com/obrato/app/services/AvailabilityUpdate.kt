/*
 * The request body for the simple POST availability endpoint, carrying only the duration.
 */
package com.obrato.app.services

import com.google.gson.annotations.SerializedName

data class AvailabilityUpdate(
    @SerializedName("duration")
    val duration: Int
)
