package com.obrato.app.services

import com.google.gson.annotations.SerializedName

/**
 * Represents a user status for a particular geofence.
 */
data class GeofenceUser(

    @SerializedName("status") val status: GeofenceTransition,

    @SerializedName("timestamp") val timestamp: String
)
