package com.obrato.app.services

import com.google.gson.annotations.SerializedName

/**
 * Represents a Scenario in the BackendService.
 */
data class Scenario(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("units")
    val units: List<Unit>
)
