/*
 * Pairs endpoint strings with method strings for one access entry of a Role, as parsed from JSON.
 */
package com.obrato.app.services

import com.google.gson.annotations.SerializedName

data class RoleAccess(
    @SerializedName("id") val id: Int,
    @SerializedName("endpoints") val endpoints: List<String>,
    @SerializedName("methods") val methods: List<String>
)
