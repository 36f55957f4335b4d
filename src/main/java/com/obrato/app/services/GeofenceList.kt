/*
 * Gson-mapped list of geofences plus a separate total count from the server.
 */
package com.obrato.app.services

import com.google.gson.annotations.SerializedName

data class GeofenceList(
        @SerializedName("geofences")
        val geofences: List<Geofence>,
        @SerializedName("total")
        val total: Int,
)
