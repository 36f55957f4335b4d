/*
 * Top-level screen of the availability geofences. It observes the view model's geofence list and
 * its permission and main-device flags as Compose state, reloads the geofences on an
 * "updateAvailability" broadcast, and passes the states to GeofenceAvailabilityPaddedContent
 * inside a themed Scaffold with a toolbar. Both flags read false until their LiveData emits, and
 * the list reads null until then.
 */
package com.obrato.app.ui.geofences

import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.obrato.app.R
import com.obrato.app.ui.other.BroadcastReceiver
import com.obrato.app.ui.theme.ObraToTheme
import com.obrato.app.ui.theme.items.Toolbar

@Composable
fun GeofenceAvailabilityActivityLayout(viewModel: GeofenceAvailabilityViewModel) {
    val context = LocalContext.current

    val geofences = viewModel.geofences.observeAsState()
    val hasPermissions = viewModel.hasPermissions.observeAsState(false)
    val isMainDevice = viewModel.isMainDevice.observeAsState(false)

    // Saving or deleting an area sends this broadcast, so the list reloads on the way back.
    BroadcastReceiver("updateAvailability") {
        viewModel.loadGeofences()
    }

    ObraToTheme {
        Scaffold(topBar = {
            Toolbar(title = stringResource(R.string.geofences_title))
        }) { padding ->
            GeofenceAvailabilityPaddedContent(padding, context, geofences, hasPermissions, isMainDevice)
        }
    }
}
