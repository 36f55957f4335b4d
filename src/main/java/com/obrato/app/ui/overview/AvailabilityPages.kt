/*
 * Picks what each pager page shows from state passed in at construction. The selected organization
 * id and the loaded organization list decide which list or overview a page shows. The two delete
 * callbacks are called when a list entry is long-clicked. Content reads the MutableState and State
 * values during composition, so changing the selection recomposes the shown page.
 */
package com.obrato.app.ui.overview

import android.content.Context
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import androidx.paging.compose.collectAsLazyPagingItems
import com.obrato.app.R
import com.obrato.app.services.Organization
import com.obrato.app.services.RecurringAvailabilityChange
import com.obrato.app.services.ScheduledAvailabilityChange
import com.obrato.app.ui.availability.AvailabilityViewModel
import com.obrato.app.ui.availability.ui.AvailabilityOverview
import com.obrato.app.ui.availability.ui.RecurringAvailabilityList
import com.obrato.app.ui.availability.ui.ScheduledAvailabilityList
import com.obrato.app.ui.geofences.GeofenceAvailabilityViewModel
import com.obrato.app.ui.theme.items.ListStateEmpty

/**
 * Renders one pager page by index, with 0 for scheduled changes, 1 for the overview and 2 for
 * recurring changes, matching TabRowContent; any other index draws nothing.
 */
@OptIn(ExperimentalMaterialApi::class)
internal class PagerPageContent(private val viewModel: AvailabilityViewModel, private val deleteScheduledAvailabilityChange: (ScheduledAvailabilityChange) -> Unit, private val geofenceAvailabilityViewModel: GeofenceAvailabilityViewModel, private val context: Context, private val deleteRecurringAvailabilityChange: (RecurringAvailabilityChange) -> Unit, private val selectedOrganization: MutableState<Int>, private val organizations: State<List<Organization>?>) {
    @Composable
    fun Content(page: Int) {
        when(page) {
            0 -> {
                // Scheduled changes are only listed when no organization is selected
                if (selectedOrganization.value == 0) {
                    // collectAsLazyPagingItems collects the scheduled-changes paging flow inside
                    // this composition. A long-clicked item is handed unchanged to
                    // deleteScheduledAvailabilityChange.
                    ScheduledAvailabilityList(changes = viewModel.scheduledAvailabilityChanges.collectAsLazyPagingItems(), onLongClick = { deleteScheduledAvailabilityChange(it) })
                } else {
                    // For any nonzero selection, the empty-state component shows the string
                    // resource in place of the list.
                    ListStateEmpty(text = stringResource(id = R.string.availability_scheduled_organization))
                }
            }
            1 -> {
                // The organization is found by matching its id to the selected value. If
                // organizations is still null or no id matches, null is passed to
                // AvailabilityOverview.
                AvailabilityOverview(viewModel = viewModel, geofenceAvailabilityViewModel = geofenceAvailabilityViewModel, organizations.value?.firstOrNull { org -> org.id == selectedOrganization.value })
            }
            2 -> {
                RecurringAvailabilityList(
                    changes = viewModel.getRecurringAvailabilityChanges(context, selectedOrganization.value).collectAsLazyPagingItems(),
                    onLongClick = { deleteRecurringAvailabilityChange(it) }
                )
            }
        }
    }
}
