/*
 * Describes a role parsed from JSON: its organization and associated organization IDs, its name,
 * and RoleAccess entries listing endpoints and methods.
 */
package com.obrato.app.services

import com.google.gson.annotations.SerializedName

data class Role(
    @SerializedName("id") val id: Int,
    @SerializedName("organizationID") val organizationID: Int,
    @SerializedName("name") val name: String, // Name of the role
    @SerializedName("role_access") val roleAccess: List<RoleAccess>,
    @SerializedName("associatedOrganizationID") val associatedOrganizationID: Int
)
