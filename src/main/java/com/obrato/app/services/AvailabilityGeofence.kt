/*
 * A circular geofence for an organization, with its radius in meters and a GeofenceTransition
 * stored in switchToAvailableOn.
 */
package com.obrato.app.services

data class AvailabilityGeofence (
    val organizationID: Int,
    val name: String,
    val latitude: Float,
    val longitude: Float,
    val radius: Float, // in meter
    val switchToAvailableOn: GeofenceTransition,
)
