/*
 * Retrofit interface for writing appointments: one call posts an AppointmentCreation, and the
 * other puts an AppointmentParticipant to one appointment's feedback path.
 */
package com.obrato.app.services

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface AppointmentService {
    /**
     * Response<Void> carries no body, so callers judge success by the status code.
     */
    @POST("/api/v1/appointment")
    suspend fun createAppointment(
        @Body data: AppointmentCreation
    ): Response<Void>

    @PUT("/api/v1/appointment/{appointmentID}/feedback")
    suspend fun setAppointmentFeedback(
        @Path("appointmentID") appointmentID : Int,
        @Body data: AppointmentParticipant
    ): Response<Void>
}
