/*
 * Retrofit interface for reading organizations, where each call suspends and returns the raw
 * Response, so callers check isSuccessful themselves.
 */
package com.obrato.app.services

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

interface OrganizationService {
    @GET("/api/v1/organizations")
    suspend fun getAllOrganizations(): Response<List<Organization>>

    @GET("/api/v1/organization/{organizationID}")
    suspend fun getOrganization(@Path(value = "organizationID") organizationID: Int): Response<Organization>

    @GET("/api/v1/organizations/member")
    suspend fun getMemberOrganizations(): Response<List<Organization>>

}
