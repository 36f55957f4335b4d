package com.obrato.app.services

import com.google.gson.annotations.SerializedName

/**
 * XMPP login of the current user. The username is the local part; the chat host is appended
 * to form the JID.
 */
data class ChatCredentials(
    @SerializedName("username")
    val username: String,
    @SerializedName("password")
    val password: String
)
