/*
 * Renders the availability screen for one organization, or for none when `organization` is null,
 * in which case the id 0 is used for every view-model lookup. It reads state from both view models
 * as Compose state, so any LiveData change recomposes the screen. Pull-to-refresh and the
 * "updateAvailability" broadcast callback both reload the availability data and the geofences.
 * From top to bottom it shows a switch, a status line, an optional reset row, an optional duration
 * dropdown and an optional geofence warning card, each gated by the geofence, the override state
 * or the permission values.
 */
package com.obrato.app.ui.availability.ui

import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.ArrowDropUp
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import com.obrato.app.R
import com.obrato.app.services.GeofenceTransition
import com.obrato.app.services.Organization
import com.obrato.app.ui.availability.AvailabilityChangeGeofenceCreationActivity
import com.obrato.app.ui.availability.AvailabilityViewModel
import com.obrato.app.ui.geofences.GeofenceAvailabilityActivity
import com.obrato.app.ui.geofences.GeofenceAvailabilityViewModel
import com.obrato.app.ui.other.BroadcastReceiver
import com.obrato.app.ui.theme.green
import com.obrato.app.ui.theme.marginBig
import com.obrato.app.ui.theme.marginDefault
import com.obrato.app.ui.theme.marginMedium
import com.obrato.app.ui.theme.red
import com.obrato.app.ui.theme.white
import com.obrato.app.ui.theme.yellow
import com.obrato.app.ui.theme.items.InfoCard

@ExperimentalMaterialApi
@Composable
fun AvailabilityOverview(viewModel: AvailabilityViewModel, geofenceAvailabilityViewModel: GeofenceAvailabilityViewModel, organization: Organization?) {
    val context = LocalContext.current
    // The initial value `true` means that, until the LiveData first emits, the refresh indicator
    // shows and the switch and dropdown stay disabled.
    val loading = viewModel.loading.observeAsState(true)
    // The initial value `true` shows the switch as available until the preference for this
    // organization id emits.
    val availability = viewModel.getAvailabilityPreference(organization?.id ?: 0).observeAsState(true)
    // The value is a pair: `first` picks which time string to use, and `second` is passed to that
    // string as a format argument. It stays null until the view model emits one, and the status
    // line treats null as "no scheduled change".
    val timeUntilChange = viewModel.getTimeUntilChange(organization?.id ?: 0).observeAsState()
    val availabilityPlanning= viewModel.availabilityPlanning.observeAsState()

    // change geofence check
    val geofences = geofenceAvailabilityViewModel.geofences.observeAsState()
    // Both permission flags default to `true`, so the warning card below stays hidden until the
    // LiveData reports `false`.
    val hasPermissions = geofenceAvailabilityViewModel.hasPermissions.observeAsState(true)
    val mainDevice = geofenceAvailabilityViewModel.isMainDevice.observeAsState(true)
    // Only the first geofence whose `organizationID` matches is used. With a null organization
    // this matches geofences stored under id 0.
    val geofence = geofences.value?.firstOrNull { it.organizationID == (organization?.id ?: 0) }

    // Reloads both view models from the same callback so the switch, the status text and the
    // geofence rows stay in step after an external change.
    BroadcastReceiver("updateAvailability") {
        viewModel.load()
        geofenceAvailabilityViewModel.loadGeofences()
    }

    // The indicator's refreshing flag follows `viewModel.loading` only. A geofence reload started
    // here does not keep the indicator spinning on its own.
    val state = rememberPullRefreshState(loading.value, {
        viewModel.load()
        geofenceAvailabilityViewModel.loadGeofences()
    })
    Box(modifier = Modifier
        .fillMaxSize()
        .pullRefresh(state)) {

        // The large zIndex keeps the indicator drawn above the scrolling column, which is laid out
        // after it in the same Box.
        PullRefreshIndicator(loading.value, state, Modifier
            .align(Alignment.TopCenter)
            .zIndex(999f), contentColor = MaterialTheme.colors.primary)

        Column(modifier = Modifier
            .fillMaxSize()
            .padding(marginDefault)
            .verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(marginDefault)) {
            Spacer(Modifier.height(marginBig + marginDefault))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(stringResource(R.string.availability_title),
                    fontSize = 34.sp)
                Spacer(Modifier.width(marginMedium))
                // The handler ignores the value the Switch passes in and negates the current state
                // instead, which gives the same result for a single tap.
                Switch(
                    checked = availability.value,
                    onCheckedChange = { viewModel.setAvailability(!availability.value, organization?.id ?: 0) },
                    enabled = !loading.value,
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = com.obrato.app.ui.theme.green,
                        uncheckedThumbColor = com.obrato.app.ui.theme.red,
                        uncheckedTrackColor = com.obrato.app.ui.theme.red
                    )
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Precedence is geofence first, then scheduled time change, then the plain state.
                // For example, a geofence with `switchToAvailableOn == ENTERED` while available
                // yields `availability_available_geofence_enter`. The inner `when` expressions
                // have no `else`, so they must cover every `GeofenceTransition` entry.
                var text = if (geofence != null) {
                    if (availability.value) {
                        when (geofence.switchToAvailableOn) {
                            GeofenceTransition.ENTERED -> stringResource(R.string.availability_available_geofence_enter)
                            GeofenceTransition.EXITED -> stringResource(R.string.availability_available_geofence_exit)
                        }
                    } else {
                        when (geofence.switchToAvailableOn) {
                            GeofenceTransition.ENTERED -> stringResource(R.string.availability_not_available_geofence_enter)
                            GeofenceTransition.EXITED -> stringResource(R.string.availability_not_available_geofence_exit)
                        }
                    }
                } else {
                    if (timeUntilChange.value != null) {
                        // When `first` is true, the "not available" time string is used, and when
                        // it is false the "available" one is used. In both cases `second` fills
                        // the placeholder.
                        if (timeUntilChange.value!!.first) {
                            stringResource(R.string.availability_not_available_time, timeUntilChange.value!!.second)
                        } else {
                            stringResource(R.string.availability_available_time, timeUntilChange.value!!.second)
                        }
                    } else {
                        if (availability.value) {
                            stringResource(R.string.availability_available)
                        } else {
                            stringResource(R.string.availability_not_available)
                        }
                    }
                }
                // The "not yet overridden" note is appended only when a real organization has an
                // automatic source (a geofence or a timer) and the user has not overridden it.
                // This is why `text` is a `var`.
                if (organization != null && !viewModel.hasOverriddenAvailability(organization.id) && (geofence != null || timeUntilChange.value != null)) {
                    text += "\n${stringResource(R.string.availability_not_yet_overridden)}"
                }
                Text(text, modifier = Modifier.weight(1f), textAlign = TextAlign.Center)
                // The edit button appears only when a geofence exists. Passing `organization`
                // through `putExtra` requires `Organization` to be Parcelable or Serializable.
                if (geofence != null) {
                    Spacer(Modifier.width(marginDefault))
                    IconButton(onClick = {
                        val intent = Intent(context, AvailabilityChangeGeofenceCreationActivity::class.java)
                        intent.putExtra("organization", organization)
                        context.startActivity(intent)
                    }) {
                        Icon(Icons.Filled.Edit, stringResource(R.string.availability_change_geofence_creation_button))
                    }
                }
            }
            // The reset row appears whenever the view model reports an override for this id, and
            // tapping it asks the view model to reset that id.
            if (viewModel.hasOverriddenAvailability(organization?.id ?: 0)) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(stringResource(R.string.availability_reset_hint), modifier = Modifier.weight(1f), textAlign = TextAlign.Center)
                    Spacer(Modifier.width(marginDefault))
                    IconButton(onClick = { viewModel.resetAvailability(organization?.id ?: 0) }) {
                        Icon(Icons.Filled.Refresh, stringResource(R.string.availability_reset_hint))
                    }
                }
            }
            // The duration picker is shown only when there is neither an organization nor a
            // matching geofence, so timed availability is offered only in that case.
            if (organization == null && geofence == null) {
                Spacer(Modifier.height(marginMedium))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(stringResource(R.string.availability_time_start), fontSize = 16.sp)
                    Spacer(Modifier.width(marginDefault))
                    Box {
                        // The remembered `expanded` flag survives recomposition and is local to
                        // this Box.
                        var expanded by remember { mutableStateOf(false) }
                        // Each pair holds the value sent to `setAvailability(Int)` and compared
                        // with `availabilityPlanning.duration`, together with its display label.
                        val suggestions = listOf(
                            Pair(30, stringResource(R.string.availability_time_select_30)),
                            Pair(60, stringResource(R.string.availability_time_select_60)),
                            Pair(180, stringResource(R.string.availability_time_select_180)),
                            Pair(300, stringResource(R.string.availability_time_select_300)),
                            Pair(480, stringResource(R.string.availability_time_select_480)),
                            Pair(720, stringResource(R.string.availability_time_select_720)),
                            Pair(1440, stringResource(R.string.availability_time_select_1440))
                        )
                        OutlinedButton(
                            onClick = { expanded = !expanded },
                            enabled = !loading.value,
                            contentPadding = PaddingValues(marginMedium, marginDefault, marginDefault, marginDefault),
                        ) {
                            // The button label is the label of the suggestion whose value equals
                            // the planned duration. For example, a duration of 180 shows the
                            // `availability_time_select_180` text. A null planning or a duration
                            // not in the list falls back to the generic select prompt.
                            Text(
                                suggestions.firstOrNull{ it.first == availabilityPlanning.value?.duration }?.second ?:
                                    stringResource(R.string.availability_time_select)
                            )
                            Spacer(Modifier.width(marginMedium))
                            Icon(if (expanded) Icons.Filled.ArrowDropUp else Icons.Filled.ArrowDropDown, null)
                        }
                        DropdownMenu(
                            expanded = expanded,
                            onDismissRequest = { expanded = false }
                        ) {
                            suggestions.forEach { suggestion ->
                                DropdownMenuItem(onClick = {
                                    expanded = false
                                    viewModel.setAvailability(suggestion.first)
                                }) {
                                    Text(suggestion.second)
                                }
                            }
                        }
                    }
                    Spacer(Modifier.width(marginDefault))
                    Text(stringResource(R.string.availability_time_end), fontSize = 16.sp)
                }
            }
            // The warning card is shown only when a geofence exists but either the permissions are
            // missing or this is not the main device. Tapping it opens the geofence settings
            // activity.
            if (geofence != null && (!hasPermissions.value || !mainDevice.value)) {
                Spacer(Modifier.height(marginMedium))
                InfoCard(
                    onClick = { context.startActivity(Intent(context, GeofenceAvailabilityActivity::class.java)) },
                    text = stringResource(R.string.availability_change_geofence_creation_unavailable),
                    icon = Icons.Filled.Warning,
                    color = yellow,
                    textColor = white
                )
            }
        }
    }
}

/**
 * The preview constructs both view models directly from the preview context and passes a null
 * organization, so it renders the id-0 path, including the duration picker when no id-0 geofence
 * exists.
 */
@ExperimentalMaterialApi
@Preview(showSystemUi = true)
@Composable
fun AvailabilityOverviewTest() {
    AvailabilityOverview(AvailabilityViewModel(LocalContext.current), GeofenceAvailabilityViewModel(LocalContext.current),
        null)
}
