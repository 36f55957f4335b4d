/*
 * Retrofit calls that fetch one event by ID and an organization's event severities; both return a
 * raw Response, leaving status checks to callers.
 */
package com.obrato.app.services

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface EventService {
    @GET("/api/v1/event/{eventID}")
    suspend fun getEvent(@Path("eventID") eventID: Int): Response<Event>

    @GET("/api/v1/events/severities")
    suspend fun getEventSeverities(@Query("organizationID") organizationID: Int): Response<List<EventSeverity>>
}
