/*
 * Shows a two-button toggle for choosing whether the geofence triggers on entering or on exiting.
 * The choice lives in the caller's MutableState. The current enum value is mapped to a button
 * index for display, and a tapped index is mapped back and written into that state, which
 * recomposes this card.
 */
package com.obrato.app.ui.availability

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.obrato.app.R
import com.obrato.app.services.GeofenceTransition
import com.obrato.app.ui.theme.green
import com.obrato.app.ui.theme.marginDefault
import com.obrato.app.ui.theme.red
import com.obrato.app.ui.theme.items.ToggleButtonConfiguration
import com.obrato.app.ui.theme.items.ToggleButtons

@Composable
internal fun GeofenceTransitionCard(switchCondition: MutableState<GeofenceTransition>) {
    Column(
        modifier = Modifier.padding(marginDefault),
        verticalArrangement = Arrangement.spacedBy(marginDefault),
        horizontalAlignment = Alignment.Start
    ) {
        Text(stringResource(R.string.availability_change_geofence_creation_on_enter_exit_start))
        // The list order must match the index mapping below: green at 0 for enter, red at 1 for
        // exit.
        val selectionButtonConfigurations = listOf(
            ToggleButtonConfiguration(stringResource(R.string.availability_change_geofence_creation_on_enter), green, null),
            ToggleButtonConfiguration(stringResource(R.string.availability_change_geofence_creation_on_exit), red, null),
        )
        val selection = switchCondition.value
        // Button index: 0 = on enter, 1 = on exit
        val currentSelection = when(selection) {
            GeofenceTransition.ENTERED -> 0
            GeofenceTransition.EXITED -> 1
        }
        // Remembered per switchCondition, so recompositions pass the same lambda; any index other
        // than 0 or 1 leaves the state unchanged.
        val onSelectionChange: (Int) -> Unit = remember(switchCondition) {
            { index: Int ->
                when(index) {
                    0 -> switchCondition.value = GeofenceTransition.ENTERED
                    1 -> switchCondition.value = GeofenceTransition.EXITED
                }
            }
        }
        ToggleButtons(selectionButtonConfigurations, currentSelection, true, onSelectionChange)
    }
}
