/*
 * Retrofit endpoints under /api/v1; each suspend call returns the raw Response, so callers must
 * check the status before reading the body.
 */
package com.obrato.app.services

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Because every path starts with a slash, Retrofit resolves it against the host root and ignores
 * any path in the base URL.
 */
interface AlarmService {

    @GET("/api/v1/labels")
    suspend fun getLabels(@Query("organization") organizationID: Int): Response<List<Label>>

    /**
     * This uses the same endpoint as getLabels but decodes a LabelList; callers who leave out type
     * and all send the NORMAL type value and all=false.
     */
    @GET("/api/v1/labels")
    suspend fun getAllLabels(
        @Query("organization") organizationID: Int,
        @Query("type") type: String = LabelType.NORMAL.value,
        @Query("all") all: Boolean = false
    ): Response<LabelList>

    @GET("/api/v1/units")
    suspend fun getUnits(@Query("organization") organizationID: Int): Response<List<Unit>>

    @GET("/api/v1/scenarios")
    suspend fun getScenarios(@Query("organization") organizationID: Int): Response<List<Scenario>>

    /**
     * Unlike the other organization queries, this one sends the key organization_id.
     */
    @GET("/api/v1/alarms/templates")
    suspend fun getTextTemplates(@Query("organization_id") organizationID: Int): Response<List<TextTemplate>>

    @POST("/api/v1/alarm")
    suspend fun createAlarm(@Body alarmCreation: AlarmCreation): Response<Void>

    @GET("/api/v1/events/open")
    suspend fun getOpenEvents(@Query("organization") organizationID: Int): Response<List<Event>>

    @GET("/api/v1/alarms/settings/{organizationID}")
    suspend fun getAlarmSettings(@Path("organizationID") organizationID: Int): Response<AlarmSettings>

    @POST("/api/v1/app/push/answered/{confirmToken}/{answer}")
    suspend fun setAnswer(
        @Path("confirmToken") confirmToken: String,
        @Path("answer") answer: String,
        @Body data: AnswerData
    ): Response<Void>

    @POST("/api/v1/app/push/delivered/{confirmToken}")
    suspend fun confirmReceipt(@Path("confirmToken") confirmToken: String): Response<Void>

    /**
     * This overloads setAnswer with the same Kotlin name; the AppFeedback body type selects this
     * feedback endpoint.
     */
    @POST("/api/v1/app/feedback")
    suspend fun setAnswer(@Body data: AppFeedback): Response<Void>
}
