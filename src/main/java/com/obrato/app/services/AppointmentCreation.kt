/*
 * Request body that AppointmentService.createAppointment posts to create an appointment; Gson
 * writes each property under the key in its SerializedName annotation and nests participant and
 * recurrence objects.
 */
package com.obrato.app.services

import com.google.gson.annotations.SerializedName

/**
 * Dates and timezone are strings sent unparsed, so their format is whatever the caller builds.
 */
data class AppointmentCreation(
    @SerializedName("organizationID") val organizationID: Int,
    @SerializedName("name") val name: String,
    @SerializedName("description") val description: String,
    @SerializedName("startDate") val startDate: String,
    @SerializedName("endDate") val endDate: String,
    @SerializedName("timezone") val timezone: String,
    @SerializedName("participants") val participants: List<AppointmentCreationParticipant>,
    @SerializedName("labelIDs") val labelIDs: List<Int>,
    @SerializedName("keepLabelParticipantsInSync") val keepLabelParticipantsInSync: Boolean,
    @SerializedName("notificationDate") val notificationDate: String?,
    @SerializedName("recurrence") val recurrence: AppointmentCreationRecurrence?
)
