package com.obrato.app.services

import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Query

/**
 * All four calls share one path; organization selects which entry is removed.
 */
interface AvailabilityService {
    @GET("/api/v1/user/availability")
    suspend fun getUserAvailability(): Response<List<UserOrganizationAvailability>>

    @PUT("/api/v1/user/availability")
    suspend fun setUserAvailability(@Body availability: UserOrganizationAvailability)
            : Response<Void>

    /**
     * Non-suspending variant returning a Call, for callers outside a coroutine that execute or
     * enqueue it themselves.
     */
    @PUT("/api/v1/user/availability")
    fun setUserAvailabilityUnsuspended(@Body availability: UserOrganizationAvailability)
            : Call<Void>

    @DELETE("/api/v1/user/availability")
    suspend fun removeUserOrganizationAvailability(
        @Query("organization_id") organizationID: Int): Response<Void>
}
