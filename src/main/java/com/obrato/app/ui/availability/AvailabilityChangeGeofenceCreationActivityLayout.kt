/*
 * Composable screen for creating or editing an availability geofence. Latitude, longitude, radius
 * and trigger condition live in saveable states, seeded from the given geofence or from fixed
 * defaults. Effects overwrite the coordinates with the device location or a chosen address, and
 * move the map camera as the parsed values change. The parsed values also set the validation
 * flags, which are handed with the states and callbacks to the content builder.
 */
package com.obrato.app.ui.availability

import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.tooling.preview.Preview
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.rememberCameraPositionState
import com.google.maps.android.compose.rememberMarkerState
import com.obrato.app.services.AvailabilityGeofence
import com.obrato.app.services.GeofenceTransition
import com.obrato.app.services.Organization
import com.obrato.app.services.OrganizationLocation
import com.obrato.app.services.zoomLevel
import com.obrato.app.ui.geofences.GeofenceAvailabilityViewModel
import com.obrato.app.ui.theme.ObraToTheme

@Composable
fun AvailabilityChangeGeofenceCreationActivityLayout(
    viewModel: AvailabilityChangeGeofenceCreationViewModel,
    geofenceAvailabilityViewModel: GeofenceAvailabilityViewModel,
    organization: Organization?,
    geofence: AvailabilityGeofence?,
    onSave: (AvailabilityGeofence) -> Unit,
    onDelete: (organizationID: Int) -> Unit
) {
    val context = LocalContext.current
    val haptic = LocalHapticFeedback.current

    // The exact default strings here are compared again in the prefill check and repeated as
    // fallbacks further down, so a change to one must be made at each place.
    var inputLatitude = rememberSaveable { mutableStateOf(geofence?.latitude?.toString()?:"51.1657") }
    var inputLongitude = rememberSaveable { mutableStateOf(geofence?.longitude?.toString()?:"10.4515") }
    var inputRadius = rememberSaveable {
        mutableStateOf(geofence?.radius?.toString()?:"1000")
    }
    // A new geofence starts out switching to available on ENTERED.
    var switchAvailableOnCondition = rememberSaveable { mutableStateOf(geofence?.switchToAvailableOn?: GeofenceTransition.ENTERED) }

    val hasPermissions = geofenceAvailabilityViewModel.hasPermissions.observeAsState(false)
    val isMainDevice = geofenceAvailabilityViewModel.isMainDevice.observeAsState(false)

    val currentLocation = viewModel.currentLocation.observeAsState()

    // Prefill a new geofence with the device location as long as the defaults are untouched
    LaunchedEffect(currentLocation.value) {
        // Prefill only applies to a new geofence whose three fields still hold the defaults; once
        // the user types a radius of 500, a later location fix no longer moves the point.
        if(geofence == null && inputLatitude.value == "51.1657" && inputLongitude.value == "10.4515" && inputRadius.value == "1000" && currentLocation.value != null) {
            inputLatitude.value = currentLocation.value!!.latitude.toString()
            inputLongitude.value = currentLocation.value!!.longitude.toString()
        }
    }

    val selectedAddress = viewModel.selectedAddress.observeAsState()

    // A selected address overwrites the coordinates even after edits or for an existing geofence.
    LaunchedEffect(selectedAddress.value) {
        if(selectedAddress.value != null) {
            inputLatitude.value = selectedAddress.value!!.latitude.toString()
            inputLongitude.value = selectedAddress.value!!.longitude.toString()
        }
    }

    // Text that does not parse falls back to the default point, so typing just "-" keeps the map
    // on 51.1657, 10.4515 rather than failing.
    val currentLatLng = LatLng(inputLatitude.value.toDoubleOrNull()?:51.1657,inputLongitude.value.toDoubleOrNull()?:10.4515)

    // The initializer runs only once; later coordinate and radius changes reach the camera through
    // the effects below.
    val cameraPositionState = rememberCameraPositionState {
        position = CameraPosition.fromLatLngZoom(currentLatLng, zoomLevel(inputRadius.value.toFloatOrNull()?:1000f))
    }

    val marker = rememberMarkerState(position = currentLatLng)

    // LatLng compares by value, so this effect restarts only when the parsed coordinates actually
    // change.
    LaunchedEffect(currentLatLng) {
        cameraPositionState.move(CameraUpdateFactory.newLatLng(currentLatLng))
    }

    // Zoom follows the radius through zoomLevel; an unreadable radius zooms as for 1000.
    LaunchedEffect(inputRadius.value) {
        cameraPositionState.move(CameraUpdateFactory.zoomTo(zoomLevel(inputRadius.value.toFloatOrNull()?:1000f)))
    }

    //Validation
    var latitudeIsValid = inputLatitude.value.toDoubleOrNull()?.let { it >= -90 && it <= 90 }?:false
    var longitudeIsValid = inputLongitude.value.toDoubleOrNull()?.let { it >= -180 && it <= 180 }?:false
    // The radius must be 100 to 100000, so "50" or "abc" both give false.
    var radiusIsValid = inputRadius.value.toDoubleOrNull()?.let { it >= 100 && it <= 100000 }?:false
    var formIsValid = latitudeIsValid && longitudeIsValid && radiusIsValid


    ObraToTheme {
        // The content gets the state holders themselves, so edits it writes go back into these
        // states and rerun the effects and validation above.
        Scaffold(
            topBar = {
                AvailabilityChangeGeofenceCreationTopBar(organization)
            },
            content = { padding ->
                AvailabilityChangeGeofenceCreationContent(cameraPositionState, haptic, inputLatitude, inputLongitude, marker, currentLatLng, "1000", inputRadius, context, hasPermissions, isMainDevice, radiusIsValid, viewModel, currentLocation, latitudeIsValid, longitudeIsValid, switchAvailableOnCondition, geofence, onDelete, organization, onSave, formIsValid).Content(padding)
            }
        )
    }
}

/**
 * Preview of a new geofence: geofence is null, so the defaults and the location prefill path
 * apply.
 */
@Preview
@Composable
fun AvailabilityChangeGeofenceCreationActivityLayoutTest() {
    AvailabilityChangeGeofenceCreationActivityLayout(
        viewModel = AvailabilityChangeGeofenceCreationViewModel(context = LocalContext.current),
        geofenceAvailabilityViewModel = GeofenceAvailabilityViewModel(context = LocalContext.current),
        organization = Organization(
            id = 0,
            name = "Meine Organisation",
            state = "active",
            location = OrganizationLocation(
                address = "",
                latitude = 0.0,
                longitude = 0.0
            )
        ),
        onSave = { },
        onDelete = { _ -> },
        geofence = null
    )
}
