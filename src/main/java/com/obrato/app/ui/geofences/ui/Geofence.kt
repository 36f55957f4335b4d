/*
 * Renders one geofence as a card, with a header row showing its name and a GPS status icon, and a
 * Google Map locked against user input showing the geofence's centre and radius. The
 * organizationActive flag chooses between the status branch and the off icon. Inside the status
 * branch, whether the assignee list is empty sets both the icon and its tint. The map's settings,
 * camera and marker state are remembered, so they are built from the geofence when they are first
 * created and kept across recompositions. Three previews cover the active-empty, active-assigned
 * and inactive cases.
 */
package com.obrato.app.ui.geofences.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.GpsFixed
import androidx.compose.material.icons.filled.GpsNotFixed
import androidx.compose.material.icons.filled.GpsOff
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.Circle
import com.google.maps.android.compose.GoogleMap
import com.google.maps.android.compose.MapUiSettings
import com.google.maps.android.compose.Marker
import com.google.maps.android.compose.rememberCameraPositionState
import com.google.maps.android.compose.rememberMarkerState
import com.obrato.app.services.Geofence
import com.obrato.app.services.zoomLevel
import com.obrato.app.ui.theme.checkGreen
import com.obrato.app.ui.theme.crossRed
import com.obrato.app.ui.theme.color
import com.obrato.app.ui.theme.marginDefault
import com.obrato.app.ui.theme.items.ExpandableCard

@Composable
fun GeofenceCard(
    geofence: Geofence,
    organizationActive: Boolean
) {
    ExpandableCard(
        false,
        card = {
            Row(
                horizontalArrangement = Arrangement.spacedBy(marginDefault),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The weight of 1F gives the name all width left over after the icon, so the icon
                // stays at the row's end. A long name is cut to one line with an ellipsis.
                Text(
                    text = geofence.name,
                    modifier = Modifier.weight(1F),
                    fontSize = 16.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )

                if (organizationActive) {
                    // An empty assignee list gives GpsNotFixed, and any assignee, as with
                    // listOf(1), gives GpsFixed. The color check below tests the same condition,
                    // so icon and tint always agree.
                    val icon = when (geofence.assignees.isEmpty()) {
                        true -> Icons.Filled.GpsNotFixed
                        false -> Icons.Filled.GpsFixed
                    }
                    // Tint pairs with the icon, crossRed when nobody is assigned and checkGreen
                    // otherwise.
                    val color = when (geofence.assignees.isEmpty()) {
                        true -> crossRed
                        false -> checkGreen
                    }

                    Icon(
                        imageVector = icon,
                        contentDescription = null,
                        tint = color
                    )
                } else {
                    // An inactive organization shows GpsOff with the default tint whatever the
                    // assignees, so the assignee list is not read on this path.
                    Icon(
                        imageVector = Icons.Filled.GpsOff,
                        contentDescription = null
                    )
                }
            }
        },
        content = {
            val uiSettings = remember {
                // Every control and gesture is off, so the map cannot be panned, zoomed, tilted or
                // rotated. remember keeps this single settings state across recompositions instead
                // of building it again each time.
                mutableStateOf(
                    MapUiSettings(
                        compassEnabled = false,
                        indoorLevelPickerEnabled = false,
                        mapToolbarEnabled = false,
                        myLocationButtonEnabled = false,
                        rotationGesturesEnabled = false,
                        scrollGesturesEnabled = false,
                        scrollGesturesEnabledDuringRotateOrZoom = false,
                        tiltGesturesEnabled = false,
                        zoomControlsEnabled = false,
                        zoomGesturesEnabled = false,
                    )
                )
            }
            val latLng = LatLng(geofence.latitude.toDouble(), geofence.longitude.toDouble())
            val cameraPositionState = rememberCameraPositionState {
                // The camera centres on the geofence, with its zoom taken from zoomLevel of the
                // radius. The initializer runs only when the state is first created, so a later
                // change to the geofence's position or radius does not move the camera.
                position = CameraPosition.fromLatLngZoom(
                    latLng,
                    zoomLevel(geofence.radius)
                )
            }
            val markerState = rememberMarkerState(position = latLng)

            GoogleMap(
                modifier = Modifier
                    .height(256.dp)
                    .fillMaxWidth(),
                cameraPositionState = cameraPositionState,
                uiSettings = uiSettings.value,
            ) {
                // The marker uses the remembered state, which is also placed once at the geofence
                // centre.
                Marker(
                    state = markerState
                )
                // The Circle radius is in metres, so the Float radius is widened to Double. The
                // stroke color comes from the geofence's color string through the theme's color
                // extension.
                Circle(
                    center = latLng,
                    radius = geofence.radius.toDouble(),
                    strokeColor = geofence.color.color
                )
            }
        }
    )
}

@Preview
@Composable
private fun GeofenceCardTestActiveEmpty() {
    // Active organization with no assignees, which should show the red GpsNotFixed icon.
    GeofenceCard(
        geofence = Geofence(
            id = 0,
            organizationID = 0,
            name = "Feuerwache",
            color = "#ff00ff",
            latitude = 50.781850F,
            longitude = 6.0854144F,
            radius = 100F,
            assignees = listOf()
        ),
        organizationActive = true
    )
}

@Preview
@Composable
private fun GeofenceCardTestActiveFilled() {
    // Active organization with one assignee, which should show the green GpsFixed icon.
    GeofenceCard(
        geofence = Geofence(
            id = 0,
            organizationID = 0,
            name = "Feuerwache",
            color = "#ff00ff",
            latitude = 50.781850F,
            longitude = 6.0854144F,
            radius = 100F,
            assignees = listOf(1)
        ),
        organizationActive = true
    )
}

@Preview
@Composable
private fun GeofenceCardTestInactive() {
    // Inactive organization, where GpsOff is shown even though an assignee is present.
    GeofenceCard(
        geofence = Geofence(
            id = 0,
            organizationID = 0,
            name = "Feuerwache",
            color = "#ff00ff",
            latitude = 50.781850F,
            longitude = 6.0854144F,
            radius = 100F,
            assignees = listOf(1)
        ),
        organizationActive = false
    )
}
