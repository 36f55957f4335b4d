/*
 * Screen body for creating or editing a geofence that switches availability for an organization.
 * The class stores the states, flags and callbacks its caller prepares, and `Content` lays out a
 * map above a scrolling form. A tap on the map writes the coordinates as text into the latitude
 * and longitude states, which the coordinates card also edits. Saving parses those strings
 * together with the radius into an `AvailabilityGeofence` and passes it to `onSave`. Deleting
 * passes only an organization id.
 */
package com.obrato.app.ui.availability

import android.content.Context
import android.content.Intent
import android.location.Location
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Card
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.CameraPositionState
import com.google.maps.android.compose.GoogleMap
import com.google.maps.android.compose.MarkerState
import com.obrato.app.R
import com.obrato.app.services.AvailabilityGeofence
import com.obrato.app.services.GeofenceTransition
import com.obrato.app.services.Organization
import com.obrato.app.ui.geofences.GeofenceAvailabilityActivity
import com.obrato.app.ui.theme.green
import com.obrato.app.ui.theme.marginDefault
import com.obrato.app.ui.theme.red
import com.obrato.app.ui.theme.white
import com.obrato.app.ui.theme.yellow
import com.obrato.app.ui.theme.items.InfoCard

/**
 * The plain Boolean and value parameters are fixed when the instance is built, so a change to them
 * reaches `Content` only through a new instance. The `State` and `MutableState` parameters are
 * read live.
 */
internal class AvailabilityChangeGeofenceCreationBody(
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
    private val onDelete: (organizationId: Int) -> Unit,
    private val organization: Organization?,
    private val onSave: (AvailabilityGeofence) -> Unit,
    private val formValid: Boolean,
) {
  @Composable
  fun Content() {
    Column(
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start,
    ) {
      // The map has a fixed height of 256 dp. Each tap gives a haptic pulse and replaces both
      // coordinate strings with the full Double text of the tapped point, for example "48.1371".
      GoogleMap(
        modifier = Modifier
          .height(256.dp)
          .fillMaxWidth(),
        cameraPositionState = cameraPositionState,
        onMapClick = { latLng ->
          haptic.performHapticFeedback(HapticFeedbackType.LongPress)
          latitude.value = latLng.latitude.toString()
          longitude.value = latLng.longitude.toString()
        },
        content = {
          GeofenceMarker(
            markerState = markerState,
            geofencePosition = geofencePosition,
            defaultRadius = defaultRadius,
            radius = radius,
          )
        }
      )
      // Only this lower column scrolls, so the map stays in place above it.
      Column(
        modifier = Modifier
          .padding(marginDefault)
          .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(marginDefault),
        horizontalAlignment = Alignment.Start,
      ) {
        // The warning appears when either the permissions are missing or this device is not the
        // main device. Tapping it opens the geofence availability screen with the context passed
        // in.
        if (!geofencePermissionsGranted.value || !geofenceIsMainDevice.value) {
          InfoCard(
            onClick = {
              val geofenceSettings =
                Intent(context, GeofenceAvailabilityActivity::class.java)
              context.startActivity(geofenceSettings)
            },
            text = stringResource(R.string.availability_change_geofence_creation_unavailable),
            icon = Icons.Filled.Warning,
            color = yellow,
            textColor = white,
          )
        }
        Card(modifier = Modifier.fillMaxWidth()) {
          // It receives the same latitude and longitude states as the map, so coordinates chosen
          // by a tap appear in its fields.
          GeofenceCoordinatesCard(
            radius = radius,
            validRadius = validRadius,
            viewModel = viewModel,
            latitude = latitude,
            currentLocation = currentLocation,
            longitude = longitude,
            validLatitude = validLatitude,
            validLongitude = validLongitude,
          ).Content()
        }
        Card(modifier = Modifier.fillMaxWidth()) {
          // The transition condition is shared with the save button, which reads its current value
          // at the moment of the click.
          GeofenceTransitionCard(
            switchCondition = switchCondition,
          )
        }
        Row(
          horizontalArrangement = Arrangement.spacedBy(marginDefault, Alignment.End),
          verticalAlignment = Alignment.Top,
        ) {
          // Delete is only offered when editing an existing geofence. Without an organization, the
          // id 0 is passed.
          if (existingGeofence != null) {
            Button(
              onClick = {
                onDelete(organization?.id ?: 0)
              },
              modifier = Modifier.weight(1f),
              colors = ButtonDefaults.buttonColors(
                backgroundColor = red,
                contentColor = Color.White,
              ),
              content = { DeleteButtonLabel() },
            )
          }
          // The text values are parsed with `toFloat`, which throws on text that isn't a number.
          // Saving therefore depends on `formValid` being false whenever any of the three strings
          // doesn't parse. Without an organization, the geofence gets id 0 and an empty name, and
          // the coordinates are narrowed from the Double text to Float.
          Button(
            onClick = {
              val organizationId = organization?.id ?: 0
              val organizationName = organization?.name ?: ""
              val geofenceLatitude = latitude.value.toFloat()
              val geofenceLongitude = longitude.value.toFloat()
              val geofenceRadius = radius.value.toFloat()
              val transitionCondition = switchCondition.value
              onSave(
                AvailabilityGeofence(
                  organizationId,
                  organizationName,
                  geofenceLatitude,
                  geofenceLongitude,
                  geofenceRadius,
                  transitionCondition,
                )
              )
            },
            modifier = Modifier.weight(1f),
            enabled = formValid,
            colors = ButtonDefaults.buttonColors(
              backgroundColor = green,
              contentColor = Color.White,
            ),
            content = { SaveButtonLabel() },
          )
        }
      }
    }
  }
}
