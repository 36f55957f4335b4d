/*
 * Shows the localized delete text as a Compose Text, for use inside the geofence delete button.
 */
package com.obrato.app.ui.availability

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.obrato.app.R

/**
 * Label of the geofence delete button.
 */
@Composable
internal fun DeleteButtonLabel() {
    Text(stringResource(R.string.availability_change_geofence_creation_delete))
}
