/*
 * Renders the geofence creation top bar, using the organization's name as subtitle, or a global
 * label when the organization is null.
 */
package com.obrato.app.ui.availability

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.obrato.app.R
import com.obrato.app.services.Organization
import com.obrato.app.ui.theme.items.Toolbar

@Composable
internal fun AvailabilityChangeGeofenceCreationTopBar(organization: Organization?) {
    Toolbar(stringResource(R.string.availability_change_geofence_creation_title),
        organization?.name ?: stringResource(R.string.availability_change_geofence_creation_global))
}
