package com.obrato.app.services

import com.google.gson.annotations.SerializedName

/**
 * Represents the smartLabelConfiguration Object of an alert.
 */
data class SmartLabelConfiguration(
    @SerializedName("conjunctionType")
    val conjunctionType: String,
    @SerializedName("labelIDs")
    val labelIDs: List<Int>
)
