/*
 * Fetches the user's roles and checks them for endpoint access within one organization.
 */
package com.obrato.app.services

import retrofit2.Response
import retrofit2.http.GET

interface RBACService {
    @GET("/api/v1/rbac/user")
    suspend fun getUsersRoles(): Response<UserRoles>
}

/**
 * Returns true only if a single access entry of a role for this organization lists both the
 * endpoint and the method, and false otherwise.
 */
fun isAuthorizedForServiceInOrganization(endpoint: String, method:String, organizationID: Int, userRoles: UserRoles): Boolean {
        userRoles.roles.forEach{role ->
            if (role.associatedOrganizationID == organizationID) {
                role.roleAccess.forEach{access ->
                    if (access.endpoints.contains(endpoint) && access.methods.contains(method)) {
                        return true
                    }
                }
            }
        }
    return false
}
