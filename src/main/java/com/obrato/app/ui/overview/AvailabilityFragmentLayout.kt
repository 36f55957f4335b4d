/*
 * Builds the availability screen by wrapping a Scaffold in the app theme, with a floating action
 * button and a content area. Both are fed from the same view model, organization list,
 * selected-organization state, scaffold state and context. The selection is kept in saveable
 * state, so it survives activity recreation. The organization list is observed from LiveData, so
 * both slots recompose when it changes. The delete callbacks pass straight through to the content,
 * leaving the actual deletion to the caller.
 */
package com.obrato.app.ui.overview

import androidx.compose.material.Scaffold
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview

import com.obrato.app.R
import com.obrato.app.services.Organization
import com.obrato.app.services.OrganizationLocation
import com.obrato.app.services.RecurringAvailabilityChange
import com.obrato.app.services.ScheduledAvailabilityChange
import com.obrato.app.ui.availability.AvailabilityViewModel
import com.obrato.app.ui.geofences.GeofenceAvailabilityViewModel
import com.obrato.app.ui.theme.ObraToTheme

@Composable
fun AvailabilityFragmentLayout(viewModel: AvailabilityViewModel,
                               geofenceAvailabilityViewModel: GeofenceAvailabilityViewModel,
                               deleteRecurringAvailabilityChange: (availabilityChange: RecurringAvailabilityChange) -> Unit,
                               deleteScheduledAvailabilityChange: (availabilityChange: ScheduledAvailabilityChange) -> Unit) {

    val context = LocalContext.current

    // Handed to both the Scaffold and the FAB, so anything the FAB does with it acts on this
    // screen's scaffold.
    val scaffoldState = rememberScaffoldState()
    // This scope is cancelled when the composable leaves the composition, so work launched from
    // the FAB stops with the screen.
    val coroutineScope = rememberCoroutineScope()

    val selectedOrganization = rememberSaveable { mutableStateOf(0) } // 0 = all orgs
    // The value is null until the LiveData first emits, so the FAB and the content must cope with
    // a missing list.
    val organizations = viewModel.organizations.observeAsState()
    // Rebuilt on each recomposition; its id 0 matches the selection's default, and its empty text
    // and zero coordinates mark that it is no real location.
    val defaultOrganization = Organization(0, stringResource(R.string.availability_all_organizations), "", OrganizationLocation("", 0.0, 0.0))

    ObraToTheme {
        Scaffold(
                scaffoldState = scaffoldState,
                floatingActionButton = {
                    AvailabilityFab(viewModel, selectedOrganization, coroutineScope, scaffoldState, context, organizations)
                },
                content = { innerPadding ->
                    AvailabilityContent(innerPadding, defaultOrganization, organizations, selectedOrganization, viewModel, deleteScheduledAvailabilityChange, geofenceAvailabilityViewModel, context, deleteRecurringAvailabilityChange)
                }
        )
    }
}

@Preview
@Composable
private fun AvailabilityFragmentLayoutTest() {
    val context = LocalContext.current
    // The preview builds real view models from the preview context and passes no-op delete
    // callbacks.
    val viewModel = AvailabilityViewModel(context)
    val geofenceAvailabilityViewModel = GeofenceAvailabilityViewModel(context)
    AvailabilityFragmentLayout(viewModel, geofenceAvailabilityViewModel, {}, {})
}
