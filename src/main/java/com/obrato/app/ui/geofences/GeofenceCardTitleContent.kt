package com.obrato.app.ui.geofences

import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import com.obrato.app.R
import com.obrato.app.services.AvailabilityGeofence
import com.obrato.app.ui.theme.marginMedium

/**
 * Card title of one availability geofence: its organization's name, or "all organizations" for the
 * geofence stored under id 0, which has no name.
 */
@Composable
internal fun GeofenceCardTitleContent(geofence: AvailabilityGeofence) {
    // ifEmpty checks only the name, so any geofence with an empty name gets the global label. One
    // ellipsized line keeps long names from growing the card.
    Text(
        text = geofence.name.ifEmpty { stringResource(R.string.availability_change_geofence_creation_global) },
        modifier = Modifier.padding(marginMedium),
        fontSize = 16.sp,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1
    )
}
