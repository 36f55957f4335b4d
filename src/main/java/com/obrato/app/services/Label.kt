package com.obrato.app.services

import com.google.gson.annotations.SerializedName

/**
 * A label of an organization. smartLabelConfiguration is null for a normal label and set for a
 * smart label, whose members are derived from other labels.
 */
data class Label(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("smartLabelConfiguration")
    val smartLabelConfiguration: SmartLabelConfiguration?
)
