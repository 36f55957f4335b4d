package com.obrato.app.ui.geofences

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Card
import androidx.compose.material.Divider
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import com.obrato.app.R
import com.obrato.app.services.AvailabilityGeofence
import com.obrato.app.services.Organization
import com.obrato.app.services.OrganizationLocation
import com.obrato.app.ui.availability.AvailabilityChangeGeofenceCreationActivity
import com.obrato.app.ui.overview.SettingsCard
import com.obrato.app.ui.theme.marginDefault
import com.obrato.app.ui.theme.marginMedium

/**
 * Body of the scrollable column inside the surface. The state holders are read during composition,
 * so a change to their values recomposes this content.
 */
internal class GeofenceAvailabilityColumnContent(
    private val context: Context,
    private val geofences: State<List<AvailabilityGeofence>?>,
    private val hasPermissions: State<Boolean>,
    private val isMainDevice: State<Boolean>
) : Function2<Composer, Int, Unit> {
    @OptIn(ExperimentalMaterialApi::class)
    @Composable
    override fun invoke(
        `$composer`: Composer,
        `$changed`: Int
    ) {
        // Skip recomposition when the inputs are unchanged
        if ((`$changed` and 0b0011 != 0b0010 || !`$composer`.skipping)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1712834805,
                    `$changed`,
                    -1,
                    "com.obrato.app.ui.geofences.GeofenceAvailabilityActivityLayout.<anonymous>.<anonymous>.<anonymous> (GeofenceAvailabilityActivity.kt:107)"
                )
            }
            // Vertical scrolling lets a long geofence list extend beyond the screen height.
            Column(
                modifier = Modifier.padding(marginDefault).verticalScroll(rememberScrollState())
            ) {
                // The header content receives the same four inputs, so permission and main-device
                // state drive what the card header shows.
                SettingsCard(
                    headerText = stringResource(R.string.geofences_overview_title),
                    header = rememberComposableLambda(
                        -1901541932,
                        true,
                        GeofenceHeaderContent(context, geofences, hasPermissions, isMainDevice),
                        `$composer`,
                        54
                    )
                )
                Spacer(modifier = Modifier.height(marginMedium))
                Column(
                    verticalArrangement = Arrangement.spacedBy(marginDefault),
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // Null and empty lists are treated alike: both fall to the empty message
                    // rather than the list title.
                    if (!geofences.value.isNullOrEmpty()) {
                        Text(
                            stringResource(R.string.geofences_list_title_availability),
                            fontSize = 20.sp
                        )
                        Divider()
                    } else {
                        Text(
                            stringResource(R.string.geofences_empty),
                            modifier = Modifier.align(Alignment.CenterHorizontally),
                            fontSize = 16.sp
                        )
                    }

                    // A null list ends the column here, so only the empty-list message is shown
                    // and no cards are drawn; an empty list draws the message and simply runs no
                    // iterations.
                    for (geofence in geofences.value ?: return@Column) {

                        // Tapping any card opens the creation activity for that geofence's
                        // organization.
                        Card(
                            onClick = {
                                val intent =
                                    Intent(context, AvailabilityChangeGeofenceCreationActivity::class.java)
                                val organization: Organization? =
                                    if (geofence.organizationID != 0) {
                                        // Only the ID and name come from the geofence. The image
                                        // URL is blank and the location zeroed, so the creation
                                        // screen must not rely on those fields of this
                                        // organization.
                                        Organization(
                                            id = geofence.organizationID,
                                            name = geofence.name,
                                            imageURL = "",
                                            location = OrganizationLocation(
                                                "", 0.0, 0.0
                                            ),
                                        )
                                    } else {
                                        // An organization ID of zero is treated as "no
                                        // organization", and the extra is then put as null.
                                        null
                                    }
                                intent.putExtra("organization", organization)
                                context.startActivity(intent)
                            },
                            content = rememberComposableLambda(
                                -255530710,
                                true,
                                GeofenceCardTitleContent(geofence),
                                `$composer`,
                                54
                            )
                        )
                    }
                }
            }
            // Trace end is matched with the start above, and both run only while tracing is
            // active.
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Skipping keeps the previous output untouched, so nothing in the column is re-read
            // until a state it read changes.
            `$composer`.skipToGroupEnd()
        }
    }
}
