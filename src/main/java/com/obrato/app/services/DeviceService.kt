/*
 * Retrofit interface declaring suspend calls for device records under /api/v1/app. Each call
 * returns a Retrofit Response, so callers can check the HTTP status before reading the body.
 */
package com.obrato.app.services

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface DeviceService {
    @GET("/api/v1/app/device/{deviceID}")
    suspend fun getDevice(@Path("deviceID") deviceID: Int): Response<Device>

    @PUT("/api/v1/app/device/{deviceID}")
    suspend fun updateDevice(@Path("deviceID") deviceID: Int, @Body device: Device): Response<Device>

    @DELETE("/api/v1/app/device/{deviceID}")
    suspend fun deleteDevice(@Path("deviceID") deviceID: Int): Response<Void>

    /**
     * createDevice is the only call that takes an explicit Authorization header, and it passes the
     * jwtToken argument through unchanged.
     */
    @POST("/api/v1/app/device")
    suspend fun createDevice(@Header("Authorization") jwtToken: String, @Body device: Device): Response<Device>

    @PUT("/api/v1/app/device/{deviceID}/main")
    suspend fun setMainDevice(@Path("deviceID") deviceID: Int): Response<Void>

    @GET("/api/v1/app/devices/main")
    suspend fun getMainDevice(): Response<Device>
}
