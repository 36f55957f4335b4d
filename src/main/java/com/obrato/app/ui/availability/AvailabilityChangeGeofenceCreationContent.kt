/*
 * Wraps the geofence creation form in a Material Surface padded by the caller's insets, then
 * builds AvailabilityChangeGeofenceCreationBody from every constructor value and renders its
 * Content. No logic runs here. The MutableState fields (latitude, longitude, radius,
 * switchCondition) are passed on as the same objects, so edits made in the body are visible to
 * whoever created them.
 */
package com.obrato.app.ui.availability

import android.content.Context
import android.location.Location

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedback

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.CameraPositionState
import com.google.maps.android.compose.MarkerState
import com.obrato.app.services.AvailabilityGeofence
import com.obrato.app.services.GeofenceTransition
import com.obrato.app.services.Organization

/**
 * Parameters are passed to the body by position, so any reorder or insertion must match the body's
 * parameter order. Otherwise same-typed neighbours such as latitude and longitude, or
 * validLatitude and validLongitude, could swap without a compile error. The Boolean flags are
 * fixed when this object is built, while the State fields reflect later changes when read.
 */
internal class AvailabilityChangeGeofenceCreationContent(
    private val cameraPositionState: CameraPositionState,
    private val haptic: HapticFeedback,
    private val latitude: MutableState<String>,
    private val longitude: MutableState<String>,
    private val markerState: MarkerState,
    private val geofencePosition: LatLng,
    private val defaultRadius: String,
    private val radius: MutableState<String>,
    private val context: Context,
    private val geofencePermissionsGranted: State<Boolean>,
    private val geofenceIsMainDevice: State<Boolean>,
    private val validRadius: Boolean,
    private val viewModel: AvailabilityChangeGeofenceCreationViewModel,
    private val currentLocation: State<Location?>,
    private val validLatitude: Boolean,
    private val validLongitude: Boolean,
    private val switchCondition: MutableState<GeofenceTransition>,
    private val existingGeofence: AvailabilityGeofence?,
    private val onDelete: (Int) -> Unit,
    private val organization: Organization?,
    private val onSave: (AvailabilityGeofence) -> Unit,
    private val formValid: Boolean,
) {
    /**
     * The insets are applied once, on the Surface, so the body itself gets no padding parameter.
     */
    @Composable
    fun Content(padding: PaddingValues) {
        // A new body object is built each time this lambda recomposes, and its Content() is called
        // with no arguments.
        Surface(
            modifier = Modifier.padding(padding),
            content = {
                AvailabilityChangeGeofenceCreationBody(
                    cameraPositionState,
                    haptic,
                    latitude,
                    longitude,
                    markerState,
                    geofencePosition,
                    defaultRadius,
                    radius,
                    context,
                    geofencePermissionsGranted,
                    geofenceIsMainDevice,
                    validRadius,
                    viewModel,
                    currentLocation,
                    validLatitude,
                    validLongitude,
                    switchCondition,
                    existingGeofence,
                    onDelete,
                    organization,
                    onSave,
                    formValid,
                ).Content()
            },
        )
    }
}
