/*
 * Shows the localized create text as a Compose Text, used as the label of the geofence save
 * button.
 */
package com.obrato.app.ui.availability

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.obrato.app.R

/**
 * Label of the geofence save button.
 */
@Composable
internal fun SaveButtonLabel() {
    Text(stringResource(R.string.availability_creation_create))
}
