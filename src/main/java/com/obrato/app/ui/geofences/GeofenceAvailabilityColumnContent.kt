/*
 * Draws a vertically scrolling geofence screen: a settings card with header content, then either a
 * title and divider over one tappable card per geofence, or a centered empty-list message. Tapping
 * a card opens AvailabilityChangeGeofenceCreationActivity and passes an "organization" extra built
 * from that geofence. The inputs are Compose State objects read during composition, so the screen
 * recomposes when the list, the permission flag or the main-device flag changes.
 */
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
import androidx.compose.runtime.State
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
 * The Card overload that takes onClick is marked experimental in Compose Material, which is why
 * the opt-in is needed.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
internal fun GeofenceAvailabilityColumnContent(
    context: Context,
    geofences: State<List<AvailabilityGeofence>?>,
    hasPermissions: State<Boolean>,
    isMainDevice: State<Boolean>
) {
    // The scroll modifier is on the outer column, so the header card and the list scroll together
    // as one block rather than the list scrolling on its own.
    Column(
        modifier = Modifier.padding(marginDefault).verticalScroll(rememberScrollState())
    ) {
        // The header gets the same State objects, so it recomposes on the same changes as the list
        // below.
        SettingsCard(stringResource(R.string.geofences_overview_title)) {
            GeofenceHeaderContent(context, geofences, hasPermissions, isMainDevice)
        }
        Spacer(modifier = Modifier.height(marginMedium))
        Column(
            verticalArrangement = Arrangement.spacedBy(marginDefault),
            modifier = Modifier.fillMaxWidth()
        ) {
            // isNullOrEmpty treats null and an empty list the same way. For example, null or an
            // empty list shows only geofences_empty, while a one-item list shows the title, the
            // divider and one card.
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

            // A null list is treated like an empty one: only the empty-list message is shown
            // and no cards are drawn.
            for (geofence in geofences.value ?: emptyList()) {

                // The click lambda captures this iteration's geofence, so each card opens the
                // creation screen for its own entry, and the intent is built only at tap time.
                Card(
                    onClick = {
                        val intent =
                            Intent(context, AvailabilityChangeGeofenceCreationActivity::class.java)
                        val organization: Organization? =
                            if (geofence.organizationID != 0) {
                                // Only the ID and name come from the geofence. The state is
                                // blank and the location zeroed, so the creation screen must
                                // not rely on those fields of this organization.
                                Organization(
                                    id = geofence.organizationID,
                                    name = geofence.name,
                                    state = "",
                                    location = OrganizationLocation(
                                        "", 0.0, 0.0
                                    ),
                                )
                            } else {
                                // An organizationID of 0 counts as no organization, so the extra
                                // is put with a null value instead of a partially filled
                                // Organization.
                                null
                            }
                        intent.putExtra("organization", organization)
                        context.startActivity(intent)
                    }
                ) {
                    // The card body shows only what GeofenceCardTitleContent draws for this
                    // geofence.
                    GeofenceCardTitleContent(geofence)
                }
            }
        }
    }
}
