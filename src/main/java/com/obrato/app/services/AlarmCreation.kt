/*
 * Gson model of an alarm creation payload, nesting resource and optional-content objects under the
 * JSON keys named in each annotation.
 */
package com.obrato.app.services

import com.google.gson.annotations.SerializedName

/**
 * Nullable fields may be absent; Gson fills fields reflectively, so the non-null ones are not
 * checked against missing keys.
 */
data class AlarmCreation (
        @SerializedName("alarmResources")
        val alarmResources: AlarmCreationResources,
        @SerializedName("eventID")
        val eventID: Int?,
        @SerializedName("eventName")
        val eventName: String?,
        @SerializedName("message")
        val message: String,
        @SerializedName("mode")
        val mode: String,
        @SerializedName("organizationID")
        val organizationID: Int,
        @SerializedName("startTime")
        val startTime: String,
        @SerializedName("optionalContent")
        val optionalContent: AlarmCreationOptionalContent,
        @SerializedName("scheduledEndTime")
        val scheduledEndTime: String?
)
