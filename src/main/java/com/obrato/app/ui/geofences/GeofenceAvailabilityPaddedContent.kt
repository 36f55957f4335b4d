package com.obrato.app.ui.geofences

import android.content.Context
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import com.obrato.app.services.AvailabilityGeofence

/**
 * Wraps the column in a surface that applies the scaffold's inner padding, passing the same state
 * holders through unchanged.
 */
internal class GeofenceAvailabilityPaddedContent(
    private val context: Context,
    private val geofences: State<List<AvailabilityGeofence>?>,
    private val hasPermissions: State<Boolean>,
    private val isMainDevice: State<Boolean>
) : Function3<PaddingValues, Composer, Int, Unit> {

    @Composable
    override fun invoke(
        padding: PaddingValues,
        `$composer`: Composer,
        `$changed`: Int
    ) {
        var `$changed` = `$changed`
        // Record whether the padding argument changed since the last composition
        if ((`$changed` and 0b0110 == 0)) {
            `$changed` = `$changed` or if (`$composer`.changed(padding)) 0b0100 else 0b0010
        }
        // Skipping requires padding marked unchanged and bit 0b10000 clear; otherwise the surface
        // is emitted again.
        if ((`$changed` and 0b10011 != 0b10010 || !`$composer`.skipping)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    1372501455,
                    `$changed`,
                    -1,
                    "com.obrato.app.ui.geofences.GeofenceAvailabilityActivityLayout.<anonymous>.<anonymous> (GeofenceAvailabilityActivity.kt:104)"
                )
            }
            // Because the padding is applied here, the column content does not need to know the
            // scaffold insets.
            Surface(
                modifier = Modifier.padding(padding),
                content = rememberComposableLambda(
                    -1712834805,
                    true,
                    GeofenceAvailabilityColumnContent(context, geofences, hasPermissions, isMainDevice),
                    `$composer`,
                    54
                )
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Skipping reuses the previous surface and its content group as they are.
            `$composer`.skipToGroupEnd()
        }
    }
}
