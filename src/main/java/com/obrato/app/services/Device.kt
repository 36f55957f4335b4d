/*
 * Gson data model for a device record; os and pushToken are the only mutable properties, and every
 * other field is set at construction.
 */
package com.obrato.app.services

import com.google.gson.annotations.SerializedName

data class Device(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("active")
    val active: Boolean,
    @SerializedName("os")
    var os: String,
    @SerializedName("ownerID")
    val ownerID: Int,
    @SerializedName("pushToken")
    var pushToken: String,
    @SerializedName("pushTokenDevelopment")
    val pushTokenDevelopment: Boolean,
    @SerializedName("isMainDevice")
    val isMainDevice: Boolean
)
