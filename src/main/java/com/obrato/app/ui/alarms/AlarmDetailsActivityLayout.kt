/*
 * Lays out the alarm screen: a toolbar with the event and organization names, three tabs that
 * share one view model, and pull-to-refresh over them. The loading flag drives both the refresh
 * state and its indicator, so a reload started by pulling or by the activity shows the same
 * spinner. Every tab gets the refresh callback; only the details tab gets the user, overlay, file
 * and answer arguments.
 */
package com.obrato.app.ui.alarms

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.obrato.app.R
import com.obrato.app.graphql.AlarmQuery
import com.obrato.app.ui.alarms.details.AlarmDetailsLayout
import com.obrato.app.ui.alarms.feedback.AlarmUnitFeedbackLayout
import com.obrato.app.ui.alarms.feedback.AlarmUserFeedbackLayout
import com.obrato.app.ui.theme.ObraToTheme
import com.obrato.app.ui.theme.items.TabItem
import com.obrato.app.ui.theme.items.Tabs
import com.obrato.app.ui.theme.items.Toolbar

/**
 * The pull-to-refresh API needs the ExperimentalMaterialApi opt-in. initialPage picks the first
 * tab shown: 0 is details, 1 is units and 2 is feedback.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun AlarmDetailsActivityLayout(
    viewModel: AlarmDetailsViewModel,
    currentUserID: Int,
    isOverlay: Boolean,
    initialPage: Int,
    onRefresh: () -> Unit,
    onFileClick: (AlarmQuery.File) -> Unit,
    onFeedbackSelection: (alarmedAs: Boolean, labelID: Int) -> Unit
) {
    // Null until the first alarm arrives; the toolbar then shows an empty title.
    val alarm by viewModel.alarmLiveData.observeAsState()
    // Defaults to true, so the indicator shows before any value is observed.
    val loading by viewModel.loadingLiveData.observeAsState(true)
    // Pulling calls onRefresh. The refreshing state follows the loading flag and not the gesture,
    // so it ends only when the loads finish.
    val state = rememberPullRefreshState(loading, { onRefresh() })

    ObraToTheme {
        Scaffold(
            topBar = { Toolbar(title = alarm?.event?.name ?: "", subtitle = alarm?.organization?.name) }
        ) { padding ->
            Box(modifier = Modifier
                .padding(padding)
                .pullRefresh(state)) {
                // All three tabs share the view model and the refresh callback.
                Tabs(
                    listOf(
                        TabItem(stringResource(R.string.alarm_details_tab_details)) {
                            // Only this tab receives the current user id, the overlay flag and the
                            // file and answer callbacks.
                            AlarmDetailsLayout(viewModel, currentUserID, isOverlay, { onRefresh() }, onFileClick, onFeedbackSelection)
                        },
                        TabItem(stringResource(R.string.alarm_details_tab_units)) {
                            AlarmUnitFeedbackLayout(viewModel) { onRefresh() }
                        },
                        TabItem(stringResource(R.string.alarm_details_tab_feedback)) {
                            AlarmUserFeedbackLayout(viewModel) { onRefresh() }
                        }
                    ),
                    initialPage
                )
                // Drawn after the tabs inside the box, so it sits above them at the top center.
                PullRefreshIndicator(
                    loading,
                    state,
                    Modifier.align(Alignment.TopCenter),
                    contentColor = MaterialTheme.colors.primary
                )
            }
        }
    }
}
