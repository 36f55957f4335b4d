/*
 * Groups an organization's id and name with its list of geofences.
 */
package com.obrato.app.services

data class OrganizationGeofences(
    val organizationID: Int,
    val organizationName: String,
    val geofences: List<Geofence>
)
