/*
 * Draws one organization's section of the geofence screen: a header row with the organization name
 * and a switch, a divider, one GeofenceCard per geofence passed in, and a placeholder text when
 * there are none. Three LiveData values from GeofenceOrganizationViewModel are observed as Compose
 * state, so any change to them recomposes the section. Toggling the switch reports to
 * setGeofencesEnabledInOrganization, and the section then shows whatever the observed values hold.
 * The previews build a view model, set its values directly and render fixed lists to show the
 * included, all-included, excluded, globally off and empty cases.
 */
package com.obrato.app.ui.geofences.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material.Divider
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.LocalMinimumInteractiveComponentEnforcement
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.sp
import com.obrato.app.R
import com.obrato.app.services.Geofence
import com.obrato.app.ui.geofences.GeofenceOrganizationViewModel
import com.obrato.app.ui.theme.marginDefault

/**
 * The opt-in is required because LocalMinimumInteractiveComponentEnforcement is an experimental
 * Material API.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun GeofenceOrganization(
    organizationID: Int,
    organizationName: String,
    viewModel: GeofenceOrganizationViewModel,
    geofences: List<Geofence>
) {
    // Until each LiveData has a value, the initial arguments apply: both flags count as false and
    // the list as empty. This leaves the switch unchecked and disabled and every card inactive.
    val geofencesEnabled = viewModel.geofencesEnabled.observeAsState(false)
    val geofencesEnabledInAllOrganization = viewModel.geofencesEnabledInAllOrganizations.observeAsState(false)
    val geofencesEnabledOrganizations = viewModel.geofencesEnabledOrganizations.observeAsState(listOf())

    Column(
        verticalArrangement = Arrangement.spacedBy(marginDefault),
        horizontalAlignment = Alignment.Start
    ) {
        // Organization Headline with Switch
        Row(
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the name only the width the switch leaves free, so a long name is
            // cut to one ellipsized line instead of pushing the switch out of the row.
            Text(
                text = organizationName,
                modifier = Modifier.weight(1f),
                fontSize = 20.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            
            // Turning off minimum touch-target enforcement stops the Switch from being padded to
            // the minimum interactive size, which keeps the header row compact.
            CompositionLocalProvider(LocalMinimumInteractiveComponentEnforcement provides false) {
                // Example: with the all-organizations flag false and a list of [1], organization 1
                // is included. With a list of [0], it is not.
                val organizationIncluded =
                    geofencesEnabledInAllOrganization.value || geofencesEnabledOrganizations.value.contains(
                    organizationID
                )

                // The switch shows checked only when the global flag is also on. It is locked in
                // two cases. When the global flag is off, it cannot be used at all. When all
                // organizations are included, organizationIncluded would stay true whatever this
                // organization's entry says.
                Switch(
                    checked = geofencesEnabled.value && organizationIncluded,
                    onCheckedChange = { checked -> viewModel.setGeofencesEnabledInOrganization(organizationID, checked) },
                    enabled = geofencesEnabled.value && !geofencesEnabledInAllOrganization.value
                )
            }
        }

        Divider()

        // Cards are not filtered by their own organizationID; every geofence in the list is drawn.
        // organizationActive repeats the switch's checked expression, so both must change together
        // if the rule changes.
        geofences.forEach { geofence ->
            GeofenceCard(
                geofence = geofence,
                organizationActive =
                    geofencesEnabled.value &&
                            (geofencesEnabledInAllOrganization.value ||
                    geofencesEnabledOrganizations.value.contains(organizationID))
            )
        }
        
        // With an empty list, the loop draws nothing and only this text appears under the divider.
        if (geofences.isEmpty()) {
            Text(
                text = stringResource(R.string.geofences_empty),
                fontSize = 16.sp
            )
        }
    }
}

/**
 * The global flag is on and the list holds 1, matching organizationID 1, so the switch is checked
 * and enabled and both cards are active.
 */
@Preview
@Composable
private fun GeofenceOrganizationTestSpecificActive() {
    val context = LocalContext.current
    val viewModel = GeofenceOrganizationViewModel(context)
    viewModel.geofencesEnabled.value = true
    viewModel.geofencesEnabledInAllOrganizations.value = false
    viewModel.geofencesEnabledOrganizations.value = listOf(1)

    GeofenceOrganization(
        organizationID = 1,
        organizationName = "ACME AG",
        viewModel = viewModel,
        geofences = listOf(
            Geofence(
                organizationID = 0,
                id = 0,
                name = "Feuerwache",
                color = "#ff00ff",
                latitude = 50.78185f,
                longitude = 6.0854144f,
                radius = 100f,
                assignees = listOf(1)
            ),
            Geofence(
                organizationID = 0,
                id = 0,
                name = "Feuerwache 2",
                color = "#ff00ff",
                latitude = 50.78185f,
                longitude = 6.0854144f,
                radius = 100f,
                assignees = listOf()
            )
        ),
    )
}

/**
 * The all-organizations flag makes the switch checked but disabled, even though the list is empty.
 */
@Preview
@Composable
private fun GeofenceOrganizationTestAllActive() {
    val context = LocalContext.current
    val viewModel = GeofenceOrganizationViewModel(context)
    viewModel.geofencesEnabled.value = true
    viewModel.geofencesEnabledInAllOrganizations.value = true
    viewModel.geofencesEnabledOrganizations.value = listOf()

    GeofenceOrganization(
        organizationID = 1,
        organizationName = "ACME AG",
        viewModel = viewModel,
        geofences = listOf(
            Geofence(
                organizationID = 0,
                id = 0,
                name = "Feuerwache",
                color = "#ff00ff",
                latitude = 50.78185f,
                longitude = 6.0854144f,
                radius = 100f,
                assignees = listOf(1)
            )
        ),
    )
}

/**
 * The list holds only 0, so organization 1 is excluded. The switch is unchecked but enabled, and
 * the card is inactive.
 */
@Preview
@Composable
private fun GeofenceOrganizationTestInactive() {
    val context = LocalContext.current
    val viewModel = GeofenceOrganizationViewModel(context)
    viewModel.geofencesEnabled.value = true
    viewModel.geofencesEnabledInAllOrganizations.value = false
    viewModel.geofencesEnabledOrganizations.value = listOf(0)

    GeofenceOrganization(
        organizationID = 1,
        organizationName = "ACME AG",
        viewModel = viewModel,
        geofences = listOf(
            Geofence(
                organizationID = 0,
                id = 0,
                name = "Feuerwache",
                color = "#ff00ff",
                latitude = 50.78185f,
                longitude = 6.0854144f,
                radius = 100f,
                assignees = listOf(1)
            )
        ),
    )
}

/**
 * With the global flag off, the switch is unchecked and disabled and the card is inactive,
 * whatever the other two values hold.
 */
@Preview
@Composable
private fun GeofenceOrganizationTestDisabled() {
    val context = LocalContext.current
    val viewModel = GeofenceOrganizationViewModel(context)
    viewModel.geofencesEnabled.value = false
    viewModel.geofencesEnabledInAllOrganizations.value = false
    viewModel.geofencesEnabledOrganizations.value = listOf()

    GeofenceOrganization(
        organizationID = 1,
        organizationName = "ACME AG",
        viewModel = viewModel,
        geofences = listOf(
            Geofence(
                organizationID = 0,
                id = 0,
                name = "Feuerwache",
                color = "#ff00ff",
                latitude = 50.78185f,
                longitude = 6.0854144f,
                radius = 100f,
                assignees = listOf(1)
            )
        ),
    )
}

/**
 * No values are set here, so the state shown depends on the view model's own initial values, or on
 * the observeAsState defaults if it has none. The long name exercises the one-line ellipsis in the
 * header.
 */
@Preview
@Composable
private fun GeofenceOrganizationTestEmpty() {
    val context = LocalContext.current
    val viewModel = GeofenceOrganizationViewModel(context)

    GeofenceOrganization(
        organizationID = 1,
        organizationName = "ACME SE GmbH AG e.V. & Co. UG Inc. KG (haftungsbeschränkt)",
        viewModel = viewModel,
        geofences = listOf(),
    )
}
