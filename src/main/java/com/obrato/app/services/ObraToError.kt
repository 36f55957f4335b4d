package com.obrato.app.services

import com.google.gson.annotations.SerializedName

/**
 * Represents a ObraTo client error.
 */
data class ObraToError(
    @SerializedName("success") val success: Boolean,
    @SerializedName("message") val message: String,
    @SerializedName("error") val error: String
)
