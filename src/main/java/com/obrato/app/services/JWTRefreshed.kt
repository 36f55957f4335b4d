package com.obrato.app.services

import com.google.gson.annotations.SerializedName

/**
 * Reply of the JWT refresh; the new refresh token itself arrives as a cookie.
 */
data class JWTRefreshed(
    @SerializedName("token")
    val token: String
)
