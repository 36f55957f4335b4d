package com.obrato.app.services

import com.google.gson.annotations.SerializedName

/**
 * Coordinates of a geocoding result, sent by the server under the short keys lat and lng.
 */
data class AddressGeoencodeGeometryLocation(
    @SerializedName("lat")
    val latitude: Double,
    @SerializedName("lng")
    val longitude: Double
)
