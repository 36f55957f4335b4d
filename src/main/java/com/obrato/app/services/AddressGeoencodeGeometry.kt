/*
 * Gson model wrapping the location object inside a match's geometry.
 */
package com.obrato.app.services

import com.google.gson.annotations.SerializedName

data class AddressGeoencodeGeometry (
    @SerializedName("location")
    val location: AddressGeoencodeGeometryLocation
)
