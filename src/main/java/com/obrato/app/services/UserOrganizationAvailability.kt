/*
 * Pairs an organization's id with one true/false preference, mapped to JSON by Gson.
 */
package com.obrato.app.services

import com.google.gson.annotations.SerializedName

data class UserOrganizationAvailability(
    @SerializedName("organizationID") val organizationID: Int, // int
    @SerializedName("preference") val preference: Boolean // bool
)
