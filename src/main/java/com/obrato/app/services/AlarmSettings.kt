/*
 * Gson-mapped flags saying whether geolocation and feedback are hidden.
 */
package com.obrato.app.services

import com.google.gson.annotations.SerializedName

data class AlarmSettings(
    @SerializedName("hideGeolocation")
    val hideGeolocation: Boolean,
    @SerializedName("hideFeedback")
    val hideFeedback: Boolean
)
