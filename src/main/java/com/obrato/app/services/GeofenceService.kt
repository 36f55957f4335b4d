/*
 * Retrofit declaration of the geofence REST endpoints: a paged, suspending list call that returns
 * the full Response, and a status update returning a Call that the caller must execute or enqueue.
 */
package com.obrato.app.services

import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Represents RESTful geofence service interface.
 */
interface GeofenceService {

    @GET("/api/v1/geofences")
    suspend fun list(
        @Query("limit") limit: Int,
        @Query("offset") offset: Int,
        @Query("all") all: Boolean
    ): Response<GeofenceList>

    @PUT("/api/v1/geofences/{id}/status")
    fun setStatus(
        @Path("id") geofenceID: Int,
        @Body status: GeofenceUser
    ): Call<Void>
}
