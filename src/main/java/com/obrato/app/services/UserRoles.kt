/*
 * Maps a user id to its list of Role values for Gson.
 */
package com.obrato.app.services

import com.google.gson.annotations.SerializedName

data class UserRoles(
    @SerializedName("userID") val userID: Int, // int
    @SerializedName("roles") val roles: List<Role> // Role[]
)
