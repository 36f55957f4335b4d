/*
 * Feedback record that AppointmentService.setAppointmentFeedback sends as its PUT body; feedback
 * is a numeric code and startDate may be null.
 */
package com.obrato.app.services

import com.google.gson.annotations.SerializedName
import java.time.Instant

data class AppointmentParticipant(
    @SerializedName("appointmentID") val appointmentID: Int,
    @SerializedName("feedback") val feedback: Int,
    @SerializedName("feedbackMessage") val feedbackMessage: String,
    @SerializedName("userID") val userID: Int,
    @SerializedName("startDate") val startDate: Instant?
)
