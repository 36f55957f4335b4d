package com.obrato.app.ui.overview

import android.content.Context
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.ui.Modifier
import com.obrato.app.services.Organization
import com.obrato.app.services.RecurringAvailabilityChange
import com.obrato.app.services.ScheduledAvailabilityChange
import com.obrato.app.ui.availability.AvailabilityViewModel
import com.obrato.app.ui.geofences.GeofenceAvailabilityViewModel

/**
 * Scaffold body content: receives the padding from its host and wraps the availability column in a
 * surface.
 */
@Suppress("UNCHECKED_CAST")
internal class AvailabilityLayoutPaddingContent(
    private val defaultOrganization: Organization,
    private val organizations: State<List<Organization>>,
    private val selectedOrganization: MutableState<Int>,
    private val viewModel: AvailabilityViewModel,
    private val deleteScheduledAvailabilityChange: (ScheduledAvailabilityChange) -> Unit,
    private val geofenceAvailabilityViewModel: GeofenceAvailabilityViewModel,
    private val context: Context,
    private val deleteRecurringAvailabilityChange: (RecurringAvailabilityChange) -> Unit
) : Function3<PaddingValues, Composer, Int, Unit> {
    /**
     * Applies the scaffold's inner padding to the surface so content is not drawn under bars the
     * scaffold reserves space for.
     */
    private val content: @Composable (PaddingValues) -> Unit = { padding ->
        Surface(
            modifier = Modifier.padding(padding),
            content = rememberComposableLambda(-907808794, true, AvailabilityLayoutColumnContent(defaultOrganization, organizations, selectedOrganization, viewModel, deleteScheduledAvailabilityChange, geofenceAvailabilityViewModel, context, deleteRecurringAvailabilityChange)) as @Composable () -> Unit
        )
    }

    /**
     * Matches the shape of a composable lambda that takes padding plus the composer and change
     * flags, forwarding all three unchanged.
     */
    override fun invoke(padding: PaddingValues, composer: Composer, changed: Int) {
        // Runs the composable body with the composer handed in by the runtime.
        (content as (PaddingValues, Composer, Int) -> Unit)(padding, composer, changed)
    }
}
