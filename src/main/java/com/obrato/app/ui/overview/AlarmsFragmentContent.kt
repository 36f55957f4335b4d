/*
 * Builds the alarms screen from small composables: a button that starts alarm creation, a two-tab
 * body that collects both paged alarm flows and hands each to AlarmList, and row pieces such as
 * section headers, a divider footer, an empty ongoing text and the rows shown while a further page
 * loads or after it failed. Only AppendErrorItem acts on paging state, by retrying; the others are
 * plain text and layout.
 */
package com.obrato.app.ui.overview

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Divider
import androidx.compose.material.FloatingActionButton
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import androidx.paging.PagingData
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import com.obrato.app.R
import com.obrato.app.graphql.AlarmListQuery.Alarm
import com.obrato.app.ui.alarms.AlarmCreationActivity
import com.obrato.app.ui.theme.items.TabItem
import com.obrato.app.ui.theme.items.Tabs
import com.obrato.app.ui.theme.marginDefault
import com.obrato.app.ui.theme.marginMedium
import kotlinx.coroutines.flow.Flow

/**
 * Opens the alarm creation screen.
 */
@Composable
fun AlarmsFragmentFab(context: Context) {
    // Started with a plain intent that carries no extras; the caller's context is used as it is.
    FloatingActionButton(onClick = { context.startActivity(Intent(context, AlarmCreationActivity::class.java)) }) {
        Icon(Icons.Filled.Add, stringResource(R.string.content_description_new))
    }
}

/**
 * The tabs my alarms, with the ongoing alarms on top, and all alarms. Both lists are collected
 * here, so switching tabs keeps their loaded pages.
 */
@Composable
fun AlarmsFragmentContent(myAlarms: Flow<PagingData<Alarm>>, currentUserID: Int, allAlarms: Flow<PagingData<Alarm>>, paddingValues: PaddingValues) {
    // Each flow gets its own LazyPagingItems, so loading, refresh and retry in one tab leave the
    // other tab's pages and load state alone.
    val myAlarmItems = myAlarms.collectAsLazyPagingItems()
    val allAlarmItems = allAlarms.collectAsLazyPagingItems()

    Box(modifier = Modifier.padding(paddingValues)) {
        // Tab order follows the list, with my alarms first and all alarms second; the Boolean
        // given to AlarmList is true only for the my-alarms tab.
        Tabs(
            listOf(
                TabItem(stringResource(R.string.alarms_tab_my)) { AlarmList(myAlarmItems, currentUserID, true) },
                TabItem(stringResource(R.string.alarms_tab_all)) { AlarmList(allAlarmItems, currentUserID, false) }
            )
        )
    }
}

@Composable
fun AlarmsOngoingHeader() {
    Text(text = stringResource(R.string.alarms_ongoing), style = MaterialTheme.typography.h6)
}

@Composable
fun AlarmsOngoingFooter() {
    Divider(modifier = Modifier.padding(vertical = marginDefault))
}

@Composable
fun NoOngoingAlarms() {
    // The text spans the full width, which is what lets TextAlign.Center center it on the screen
    // rather than only within its own bounds.
    Text(
        text = stringResource(R.string.alarms_ongoing_none),
        modifier = Modifier.fillMaxWidth().padding(vertical = marginMedium),
        fontSize = 16.sp,
        textAlign = TextAlign.Center
    )
}

@Composable
fun AllAlarmsHeader() {
    Text(text = stringResource(R.string.alarms_all), style = MaterialTheme.typography.h6)
}

/**
 * Shown below the list while the next page loads.
 */
@Composable
fun LoadingMoreItem() {
    // Full width plus centered content alignment puts the spinner in the middle of the row.
    Box(modifier = Modifier.fillMaxWidth().padding(marginDefault), contentAlignment = Alignment.Center) {
        CircularProgressIndicator()
    }
}

/**
 * Shown below the list when the next page failed to load; retry loads it again.
 */
@Composable
fun AppendErrorItem(items: LazyPagingItems<Alarm>) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(marginDefault),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(text = stringResource(R.string.network_error), fontSize = 16.sp, textAlign = TextAlign.Center)
        // retry() repeats only the loads that failed, so the pages already shown stay in place.
        TextButton(onClick = { items.retry() }) {
            Text(stringResource(R.string.retry))
        }
    }
}

@Composable
fun AlarmFeedbackButtonText() {
    Text(stringResource(R.string.alarms_feedback))
}

@Composable
fun AlarmUnitsButtonText() {
    Text(stringResource(R.string.alarms_units))
}
