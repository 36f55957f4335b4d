/*
 * Declares the Retrofit calls for the server's /api/v1 user and auth endpoints. The suspend
 * functions return Response, so callers check the HTTP status themselves. The calls for refresh
 * and confirmRefreshToken return a Call, which the caller runs directly or queues.
 */
package com.obrato.app.services

import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HEAD
import retrofit2.http.POST
import retrofit2.http.Query

interface UserService {
    @FormUrlEncoded
    @POST("/api/v1/auth/login")
    suspend fun login(
        @Field("email") email: String,
        @Field("password") password: String,
        @Field("mfa") mfa: String
    ): Response<User>

    @GET("/api/v1/user")
    suspend fun getCurrentUser(): Response<User>

    @POST("/api/v1/auth/logout")
    suspend fun logout(): Response<Void?>

    @POST("/api/v1/auth/refresh")
    fun refresh(): Call<JWTRefreshed>

    @HEAD("/api/v1/auth/refresh/confirm")
    fun confirmRefreshToken(): Call<Void>

    @GET("/api/v1/users")
    suspend fun getUsers(
        @Query("organization") organizationID: Int
    ): Response<List<User>>

    /**
     * Posts to the same login path as login and loginWithGoogle, sending only google_auth_code.
     * The body is read as GoogleAccessToken.
     */
    @FormUrlEncoded
    @POST("/api/v1/auth/login")
    suspend fun getGoogleAccessToken(
        @Field("google_auth_code") authCode: String
    ): Response<GoogleAccessToken>

    @FormUrlEncoded
    @POST("/api/v1/auth/login")
    suspend fun loginWithGoogle(
        @Field("google_access_token") accessToken: String,
        @Field("mfa") mfa: String
    ): Response<User>

}
