/*
 * Retrofit endpoints for a single availability record. GET reads it as an Availability, and POST
 * sends only a duration through AvailabilityUpdate.
 */
package com.obrato.app.services

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface AvailabilityServiceSimple {
    @GET("/api/v1/users/availability")
    suspend fun getAvailability(): Response<Availability>

    @POST("/api/v1/users/availability")
    suspend fun setAvailability(@Body availability: AvailabilityUpdate): Response<Void>
}
