/*
 * Implements a speed-dial add button for availability changes: one saved flag opens two labeled
 * choices above the main button, whose plus icon turns by an animated angle. Each choice first
 * closes the menu, then asks the view model whether the selected organization already has changes
 * of the other kind. If it does, a snackbar is shown from a coroutine; otherwise the matching
 * creation screen starts with the selected organization as an extra.
 */
package com.obrato.app.ui.overview

import android.content.Context
import android.content.Intent
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material.ExtendedFloatingActionButton
import androidx.compose.material.FloatingActionButton
import androidx.compose.material.Icon
import androidx.compose.material.ScaffoldState
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import com.obrato.app.R
import com.obrato.app.services.Organization
import com.obrato.app.ui.availability.AvailabilityChangeGeofenceCreationActivity
import com.obrato.app.ui.availability.AvailabilityChangeTimebasedCreationActivity
import com.obrato.app.ui.availability.AvailabilityViewModel
import com.obrato.app.ui.theme.marginDefault
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Add button of the availability tab. It opens two choices, a time-based and a location-based
 * change, for the selected organization. Time-based and location-based changes exclude each other
 * per organization, so a choice blocked by the other kind only shows a snackbar.
 */
@Composable
fun AvailabilityFab(
    viewModel: AvailabilityViewModel,
    selectedOrganization: MutableState<Int>,
    coroutineScope: CoroutineScope,
    scaffoldState: ScaffoldState,
    context: Context,
    organizations: State<List<Organization>?>
) {
    // rememberSaveable keeps the menu open or closed across configuration changes such as
    // rotation.
    var expanded by rememberSaveable { mutableStateOf(false) }
    // The plus turns into a cross while the choices are shown.
    val rotation = animateFloatAsState(if (expanded) 45f else 0f, label = "rotation")
    // stringResource can only be called during composition, so both messages are read here for the
    // click lambdas, which run outside it.
    val timeDisabledMessage = stringResource(R.string.availability_fab_time_disabled)
    val geofenceDisabledMessage = stringResource(R.string.availability_fab_geofence_disabled)

    // Id 0 (all organizations) has no organization object, so the screens get null.
    val organization = organizations.value?.firstOrNull { it.id == selectedOrganization.value }

    // End alignment lines the wider choices up with the main button on the right; the choices come
    // first in the column, so they sit above it.
    Column(
        horizontalAlignment = Alignment.End,
        verticalArrangement = Arrangement.spacedBy(marginDefault)
    ) {
        if (expanded) {
            // Both choices close the menu before anything else, whether a screen then opens or the
            // snackbar shows.
            ExtendedFloatingActionButton(
                text = { Text(stringResource(R.string.availability_fab_geofence)) },
                icon = { Icon(Icons.Filled.LocationOn, null) },
                onClick = {
                    expanded = false
                    if (viewModel.hasTimeBasedChanges(selectedOrganization.value)) {
                        // The snackbar is shown inside a coroutine in the given scope, so the
                        // click handler itself returns at once.
                        coroutineScope.launch { GeofenceDisabledSnackbar(scaffoldState, geofenceDisabledMessage).show() }
                    } else {
                        val intent = Intent(context, AvailabilityChangeGeofenceCreationActivity::class.java)
                        intent.putExtra("organization", organization)
                        context.startActivity(intent)
                    }
                }
            )
            ExtendedFloatingActionButton(
                text = { Text(stringResource(R.string.availability_fab_time)) },
                icon = { Icon(Icons.Filled.Schedule, null) },
                onClick = {
                    expanded = false
                    if (viewModel.hasGeofenceBasedChanges(selectedOrganization.value)) {
                        coroutineScope.launch { TimeDisabledSnackbar(scaffoldState, timeDisabledMessage).show() }
                    } else {
                        val intent = Intent(context, AvailabilityChangeTimebasedCreationActivity::class.java)
                        intent.putExtra("organization", organization)
                        context.startActivity(intent)
                    }
                }
            )
        }
        // Toggles the same flag that the choices reset, so a second tap closes the menu without
        // choosing.
        FloatingActionButton(onClick = { expanded = !expanded }) {
            // The State itself is passed, not its value, so the icon reads the animated angle
            // where it draws.
            RotatingAddIcon(rotation).Content()
        }
    }
}
