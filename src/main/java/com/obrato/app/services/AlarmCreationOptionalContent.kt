/*
 * Optional alarm location: address and coordinates, each nullable and possibly absent in the JSON.
 */
package com.obrato.app.services

import com.google.gson.annotations.SerializedName

data class AlarmCreationOptionalContent (
    @SerializedName("address")
    val address: String?,
    @SerializedName("latitude")
    val latitude: Double?,
    @SerializedName("longitude")
    val longitude: Double?
)
