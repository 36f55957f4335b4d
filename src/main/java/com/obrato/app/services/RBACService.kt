package com.obrato.app.services

import retrofit2.Response
import retrofit2.http.GET

interface RBACService {
    @GET("/api/v1/rbac/user")
    suspend fun getUsersRoles(): Response<UserRoles>
}
