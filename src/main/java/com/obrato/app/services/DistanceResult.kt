/*
 * Top-level Gson response model holding the rows and an overall status.
 */
package com.obrato.app.services

import com.google.gson.annotations.SerializedName

data class DistanceResult(
    @SerializedName("rows")
    val rows: List<DistanceRow>,
    @SerializedName("status")
    val status: String
)
