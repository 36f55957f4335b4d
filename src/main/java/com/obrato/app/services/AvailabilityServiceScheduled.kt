/*
 * Retrofit endpoints for scheduled availability changes, covering paged listing by limit and
 * offset, creation, and deletion by path ID. Unlike the recurring endpoints, listing takes no
 * organization parameter.
 */
package com.obrato.app.services

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface AvailabilityServiceScheduled {
    @GET("/api/v1/users/scheduled-availability")
    suspend fun getScheduledAvailabilityChanges(
        @Query("limit") limit: Int,
        @Query("offset") offset: Int,
    ): Response<ScheduledAvailabilityChangeList>

    /**
     * Creation sends a ScheduledAvailabilityChangeCreation but gets back a
     * ScheduledAvailabilityChange.
     */
    @POST("/api/v1/users/scheduled-availability")
    suspend fun createScheduledAvailabilityChange(
        @Body change: ScheduledAvailabilityChangeCreation
    ): Response<ScheduledAvailabilityChange>

    @DELETE("/api/v1/users/scheduled-availability/{changeID}")
    suspend fun deleteScheduledAvailabilityChange(@Path("changeID") changeID: Int) : Response<Void>
}
