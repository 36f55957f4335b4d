/*
 * Top-level geocoding response: the list of matches plus a status string.
 */
package com.obrato.app.services

import com.google.gson.annotations.SerializedName

data class AddressGeoencodeResult (
    @SerializedName("results")
    val results: List<AddressGeoencode>,
    @SerializedName("status")
    val status: String
)
