/*
 * Gson model for one row, holding its list of elements.
 */
package com.obrato.app.services

import com.google.gson.annotations.SerializedName

data class DistanceRow(
    @SerializedName("elements")
    val elements: List<DistanceElement>
)
