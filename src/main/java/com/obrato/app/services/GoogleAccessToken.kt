/*
 * Holds the token Gson maps from the JSON field access_token.
 */
package com.obrato.app.services

import com.google.gson.annotations.SerializedName

data class GoogleAccessToken(
    @SerializedName("access_token")
    val accessToken: String
)
