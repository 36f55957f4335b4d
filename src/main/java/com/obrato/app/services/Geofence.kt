/*
 * Gson-mapped geofence owned by an organization, defined by a center latitude and longitude with a
 * radius, plus a name, a color string and the IDs of its assignees.
 */
package com.obrato.app.services

import com.google.gson.annotations.SerializedName

data class Geofence(
        @SerializedName("id")
        val id: Int,
        @SerializedName("organizationID")
        val organizationID: Int,
        @SerializedName("name")
        val name: String,
        @SerializedName("color")
        val color: String,
        @SerializedName("latitude")
        val latitude: Float,
        @SerializedName("longitude")
        val longitude: Float,
        @SerializedName("radius")
        val radius: Float,
        @SerializedName("assignees")
        val assignees: List<Int>,
)
