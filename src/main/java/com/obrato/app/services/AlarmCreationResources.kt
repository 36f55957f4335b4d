/*
 * Gson-mapped payload holding integer lists for scenarios, units and users, a per-label amount
 * list, and an allUsers flag.
 */
package com.obrato.app.services

import com.google.gson.annotations.SerializedName

data class AlarmCreationResources(
    @SerializedName("scenarios")
    val scenarios: List<Int>,
    @SerializedName("units")
    val units: List<Int>,
    @SerializedName("labels")
    val labels: List<AlarmCreationResourcesLabel>,
    @SerializedName("users")
    val users: List<Int>,
    @SerializedName("allUsers")
    val allUsers: Boolean
)
