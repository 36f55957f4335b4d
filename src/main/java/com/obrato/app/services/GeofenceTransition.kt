/*
 * The two geofence transitions, which Gson writes and reads as their annotated strings.
 */
package com.obrato.app.services

import com.google.gson.annotations.SerializedName

/**
 * Either 'entered' or 'exited'.
 */
enum class GeofenceTransition(val value: String) {
    @SerializedName("entered")
    ENTERED("entered"),

    @SerializedName("exited")
    EXITED("exited"),
}
