package com.obrato.app.ui.overview

import android.content.Context
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.obrato.app.services.Organization
import com.obrato.app.services.RecurringAvailabilityChange
import com.obrato.app.services.ScheduledAvailabilityChange
import com.obrato.app.ui.availability.AvailabilityViewModel
import com.obrato.app.ui.geofences.GeofenceAvailabilityViewModel

/**
 * Scaffold body content: receives the padding from its host and wraps the availability column in a
 * surface.
 *
 * Applies the scaffold's inner padding to the surface so content is not drawn under bars the
 * scaffold reserves space for.
 */
@Composable
internal fun AvailabilityContent(
    padding: PaddingValues,
    defaultOrganization: Organization,
    organizations: State<List<Organization>?>,
    selectedOrganization: MutableState<Int>,
    viewModel: AvailabilityViewModel,
    deleteScheduledAvailabilityChange: (ScheduledAvailabilityChange) -> Unit,
    geofenceAvailabilityViewModel: GeofenceAvailabilityViewModel,
    context: Context,
    deleteRecurringAvailabilityChange: (RecurringAvailabilityChange) -> Unit
) {
    Surface(modifier = Modifier.padding(padding)) {
        AvailabilityLayoutColumnContent(defaultOrganization, organizations, selectedOrganization, viewModel, deleteScheduledAvailabilityChange, geofenceAvailabilityViewModel, context, deleteRecurringAvailabilityChange)
    }
}
