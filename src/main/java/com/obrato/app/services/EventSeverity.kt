/*
 * Gson-mapped severity definition for an organization, with a name, a numeric level, and color and
 * icon strings. Field names match the JSON keys exactly.
 */
package com.obrato.app.services

import com.google.gson.annotations.SerializedName

data class EventSeverity(
        @SerializedName("organizationID")
        val organizationID: Int,
        @SerializedName("name")
        val name: String,
        @SerializedName("level")
        val level: Int,
        @SerializedName("color")
        val color: String,
        @SerializedName("icon")
        val icon: String
)
