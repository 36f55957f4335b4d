/*
 * Address autocomplete response: the prediction list plus a status string, mapped by Gson.
 */
package com.obrato.app.services

import com.google.gson.annotations.SerializedName

data class AddressSearchResult (
    @SerializedName("predictions")
    val predictions: List<AddressPrediction>,
    @SerializedName("status")
    val status: String
)
