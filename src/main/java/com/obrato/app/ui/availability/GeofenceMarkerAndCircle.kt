/*
 * Draws a map marker and a blue circle centred on the geofence position.
 */
package com.obrato.app.ui.availability

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.Circle
import com.google.maps.android.compose.Marker
import com.google.maps.android.compose.MarkerState
import com.obrato.app.ui.theme.blue

@Composable
internal fun GeofenceMarker(
    markerState: MarkerState,
    geofencePosition: LatLng,
    defaultRadius: String,
    radius: MutableState<String>,
) {
    Marker(state = markerState)
    Circle(
        center = geofencePosition,
        radius = radius.value.toDoubleOrNull() ?: defaultRadius.toDouble(),
        strokeColor = blue
    )
}
