package com.obrato.app.ui.overview

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ExposedDropdownMenuBox
import androidx.compose.material.ExposedDropdownMenuBoxScope
import androidx.compose.material.MaterialTheme
import androidx.compose.material.TabPosition
import androidx.compose.material.TabRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.obrato.app.services.Organization
import com.obrato.app.services.RecurringAvailabilityChange
import com.obrato.app.services.ScheduledAvailabilityChange
import com.obrato.app.ui.availability.AvailabilityViewModel
import com.obrato.app.ui.geofences.GeofenceAvailabilityViewModel
import com.obrato.app.ui.theme.marginDefault
import com.obrato.app.ui.theme.white

/**
 * Lays out an organization dropdown above a tab row and a three-page pager that share one pager
 * state.
 */
@OptIn(ExperimentalMaterialApi::class)
@Suppress("UNCHECKED_CAST")
internal class AvailabilityLayoutColumnContent(
    private val defaultOrganization: Organization,
    private val organizations: State<List<Organization>>,
    private val selectedOrganization: MutableState<Int>,
    private val viewModel: AvailabilityViewModel,
    private val deleteScheduledAvailabilityChange: (ScheduledAvailabilityChange) -> Unit,
    private val geofenceAvailabilityViewModel: GeofenceAvailabilityViewModel,
    private val context: Context,
    private val deleteRecurringAvailabilityChange: (RecurringAvailabilityChange) -> Unit
) : Function2<Composer, Int, Unit> {
    private val content: @Composable () -> Unit = {
        Column {
            // Dropdown open state is only remembered, not saved, so the menu reopens closed after
            // recreation.
            val expanded = remember { mutableStateOf(false) }
            // The chosen organization name survives configuration changes and process recreation;
            // it starts as the default organization's name even when the selected index points
            // elsewhere.
            val selectedOrgName = rememberSaveable { mutableStateOf(defaultOrganization.name) }
            ExposedDropdownMenuBox(
                expanded = expanded.value,
                onExpandedChange = { expanded.value = !expanded.value },
                modifier = Modifier
                    .background(MaterialTheme.colors.primary)
                    .fillMaxWidth()
                    .padding(
                        start = marginDefault,
                        top = marginDefault,
                        end = marginDefault,
                        bottom = 0.dp
                    ),
                content = rememberComposableLambda(
                    1316427634,
                    true,
                    OrganizationDropdownContent(selectedOrgName, organizations, expanded, defaultOrganization, selectedOrganization)
                ) as @Composable ExposedDropdownMenuBoxScope.() -> Unit
            )
            Column {
                // The coroutine scope is tied to this composition and handed to the tabs, which
                // need it to animate the pager when tapped.
                val coroutineScope = rememberCoroutineScope()
                // The pager always has three pages and opens on the middle one, index 1, so the
                // tab row starts with its second tab selected.
                val pagerState = rememberPagerState(initialPage = 1) { 3 }
                // The tab row takes its selected index from the pager's current page, so swiping
                // the pager and tapping a tab both move the same state.
                TabRow(
                    selectedTabIndex = pagerState.currentPage,
                    backgroundColor = MaterialTheme.colors.primary,
                    contentColor = white,
                    indicator = rememberComposableLambda(-859881110, true, TabRowLabelContent(pagerState)) as @Composable (List<TabPosition>) -> Unit,
                    tabs = rememberComposableLambda(571372394, true, TabRowContent(pagerState, coroutineScope)) as @Composable () -> Unit
                )
                HorizontalPager(
                    state = pagerState,
                    pageContent = rememberComposableLambda(-1184257164, true, PagerPageContent(viewModel, deleteScheduledAvailabilityChange, geofenceAvailabilityViewModel, context, deleteRecurringAvailabilityChange, selectedOrganization, organizations)) as @Composable PagerScope.(Int) -> Unit
                )
            }
        }
    }

    /**
     * Lets this object be passed wherever a composable lambda taking only the composer and change
     * flags is expected.
     */
    override fun invoke(composer: Composer, changed: Int) {
        // Runs the composable body with the composer handed in by the runtime.
        (content as (Composer, Int) -> Unit)(composer, changed)
    }
}
