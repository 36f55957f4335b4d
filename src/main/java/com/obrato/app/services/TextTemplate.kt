package com.obrato.app.services

import com.google.gson.annotations.SerializedName

/**
 * Represents a TextTemplate in the BackendService.
 */
data class TextTemplate(
    @SerializedName("id")
    val id: Int,
    @SerializedName("organizationID")
    val organizationID: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("message")
    val message: String
)
