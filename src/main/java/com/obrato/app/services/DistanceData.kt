/*
 * Gson model pairing a display text with a numeric value, both nullable.
 */
package com.obrato.app.services

import com.google.gson.annotations.SerializedName

data class DistanceData(
    @SerializedName("text")
    val text: String?,
    @SerializedName("value")
    val value: Int?
)
