/*
 * Builds the availability screen as a column with an organization dropdown above a three-page tab
 * row and horizontal pager. The dropdown's expanded flag, its remembered name and the caller's
 * organizations and selectedOrganization states go to OrganizationDropdownContent. The same
 * selectedOrganization and organizations are also passed to PagerPageContent. One pager state
 * drives the tab row's selected index, its indicator and the pager itself, so tabs and pages share
 * a single position.
 */
package com.obrato.app.ui.overview

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ExposedDropdownMenuBox
import androidx.compose.material.MaterialTheme
import androidx.compose.material.TabRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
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
 * The opt-in is required because ExposedDropdownMenuBox is marked experimental in the Material
 * library.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
internal fun AvailabilityLayoutColumnContent(
    defaultOrganization: Organization,
    organizations: State<List<Organization>?>,
    selectedOrganization: MutableState<Int>,
    viewModel: AvailabilityViewModel,
    deleteScheduledAvailabilityChange: (ScheduledAvailabilityChange) -> Unit,
    geofenceAvailabilityViewModel: GeofenceAvailabilityViewModel,
    context: Context,
    deleteRecurringAvailabilityChange: (RecurringAvailabilityChange) -> Unit
) {
    Column {
        // This uses plain remember, so the menu starts closed again after a configuration change.
        val expanded = remember { mutableStateOf(false) }
        // rememberSaveable keeps the shown name across recreation, and its initializer runs once,
        // so a later defaultOrganization does not reset it.
        val selectedOrgName = rememberSaveable { mutableStateOf(defaultOrganization.name) }
        // onExpandedChange ignores the value it is given and toggles the flag. The bottom padding
        // is zero so the tab row sits directly below the dropdown.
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
                )
        ) {
            with(OrganizationDropdownContent(selectedOrgName, organizations, expanded, defaultOrganization, selectedOrganization)) { Content() }
        }
        Column {
            // Coroutines launched from this scope by TabRowContent are cancelled when this content
            // leaves composition.
            val coroutineScope = rememberCoroutineScope()
            // The page count lambda always returns 3, and the pager opens on index 1, which is the
            // middle page.
            val pagerState = rememberPagerState(initialPage = 1) { 3 }
            // selectedTabIndex reads pagerState.currentPage, so the highlighted tab follows swipes
            // without separate state.
            TabRow(
                selectedTabIndex = pagerState.currentPage,
                backgroundColor = MaterialTheme.colors.primary,
                contentColor = white,
                indicator = { tabPositions -> TabIndicatorContent(pagerState).Content(tabPositions) },
                tabs = { TabRowContent(pagerState, coroutineScope).Content() }
            )
            // For every page index, a new PagerPageContent is built with the same arguments and
            // given that index.
            HorizontalPager(
                state = pagerState,
                pageContent = { page ->
                    PagerPageContent(viewModel, deleteScheduledAvailabilityChange, geofenceAvailabilityViewModel, context, deleteRecurringAvailabilityChange, selectedOrganization, organizations).Content(page)
                }
            )
        }
    }
}
