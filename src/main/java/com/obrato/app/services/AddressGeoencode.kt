/*
 * Gson model for one geocoding match, reading only its geometry object.
 */
package com.obrato.app.services

import com.google.gson.annotations.SerializedName

data class AddressGeoencode (
    @SerializedName("geometry")
    val geometry: AddressGeoencodeGeometry
)
