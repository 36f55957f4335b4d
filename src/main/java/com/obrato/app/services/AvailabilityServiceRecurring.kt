/*
 * Retrofit endpoints for recurring availability changes, all suspending and returning the raw
 * Response. They list changes per organization a page at a time using limit and offset. They also
 * create a change, returning the stored one, and delete a change by its path ID.
 */
package com.obrato.app.services

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface AvailabilityServiceRecurring {
    @GET("/api/v1/users/recurring-availability")
    suspend fun getRecurringAvailabilityChanges(
        @Query("organization") organizationID: Int,
        @Query("limit") limit: Int,
        @Query("offset") offset: Int,
    ): Response<RecurringAvailabilityChangeList>

    /**
     * The body is a full RecurringAvailabilityChange, the same type the response returns.
     */
    @POST("/api/v1/users/recurring-availability")
    suspend fun createRecurringAvailabilityChange(
        @Body change: RecurringAvailabilityChange
    ): Response<RecurringAvailabilityChange>

    @DELETE("/api/v1/users/recurring-availability/{changeID}")
    suspend fun deleteRecurringAvailabilityChange(@Path("changeID") changeID: Int) : Response<Void>
}
