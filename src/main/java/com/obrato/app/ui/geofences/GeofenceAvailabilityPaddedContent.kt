/*
 * Wraps the geofence column in a Surface offset by the given PaddingValues, passing the context
 * and the three State inputs through unchanged.
 */
package com.obrato.app.ui.geofences

import android.content.Context
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.obrato.app.services.AvailabilityGeofence

@Composable
internal fun GeofenceAvailabilityPaddedContent(
    padding: PaddingValues,
    context: Context,
    geofences: State<List<AvailabilityGeofence>?>,
    hasPermissions: State<Boolean>,
    isMainDevice: State<Boolean>
) {
    // The padding goes on the Surface, so both the background and the scrolling column sit inside
    // the supplied insets.
    Surface(modifier = Modifier.padding(padding)) {
        GeofenceAvailabilityColumnContent(context, geofences, hasPermissions, isMainDevice)
    }
}
