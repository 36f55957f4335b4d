package com.obrato.app.services

import com.google.gson.annotations.SerializedName

/**
 * One autocomplete suggestion. The description is the full address text, which is shown and
 * later passed to geoencode.
 */
data class AddressPrediction(
    @SerializedName("description")
    val description: String
)
