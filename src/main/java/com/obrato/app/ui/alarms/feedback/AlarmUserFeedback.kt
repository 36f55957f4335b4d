/*
 * Renders an alarm's feedback tab: it reads the alarm, the loading flag and the settings from the
 * view model's LiveData, shows a loading, error or disabled message when it can't show a list, and
 * otherwise lists each user's response under a sticky header. The header shows the result of
 * countFeedback and reports taps that change the filter and the sort. Both choices live in
 * remembered Compose state, so each tap recomposes and reruns filterFeedback and the chosen sort
 * helper. Three previews build a view model holding a fixed alarm to show the filled, empty and
 * disabled cases.
 */
package com.obrato.app.ui.alarms.feedback

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Card
import androidx.compose.material.Surface
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PersonOff
import androidx.compose.material.icons.filled.WifiOff
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import com.obrato.app.R
import com.obrato.app.graphql.AlarmQuery
import com.obrato.app.services.AlarmSettings
import com.obrato.app.ui.alarms.AlarmDetailsViewModel
import com.obrato.app.ui.alarms.feedback.ui.UserResponse
import com.obrato.app.ui.theme.ObraToTheme
import com.obrato.app.ui.theme.items.FeedbackOverviewBar
import com.obrato.app.ui.theme.items.FeedbackType
import com.obrato.app.ui.theme.items.InfoCard
import com.obrato.app.ui.theme.items.LayoutLoading
import com.obrato.app.ui.theme.items.LayoutMessage
import com.obrato.app.ui.theme.items.SortType
import com.obrato.app.ui.theme.marginDefault
import java.time.Instant

/**
 * Shows alarm feedbacks.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun AlarmUserFeedbackLayout(viewModel: AlarmDetailsViewModel, onReload: () -> Unit) {
    // With no initial value, this state is null until the LiveData holds an alarm, which the check
    // below relies on.
    val alarm = viewModel.alarmLiveData.observeAsState()
    // Loading starts as true, so the spinner shows before the view model posts anything, rather
    // than the error message.
    val loading = viewModel.loadingLiveData.observeAsState(true)

    // A null alarm with loading false means loading ended without data, so the message offers
    // onReload as its action.
    if (alarm.value == null) {
        if (loading.value) {
            LayoutLoading()
        } else {
            LayoutMessage(
                stringResource(R.string.loading_error),
                Icons.Filled.WifiOff,
                onReload
            )
        }
        return
    }

    val alarmSettings = viewModel.alarmSettingsLiveData.observeAsState()
    // The `!= false` test also treats null settings as hidden, so the list shows only when
    // settings are present and hideFeedback is exactly false.
    if (alarmSettings.value?.hideFeedback != false) {
        LayoutMessage(stringResource(R.string.alarm_details_feedback_disabled))
        return
    }
    // The `!!` holds because the null-alarm case returned earlier in this same composition.
    val feedbackCount = countFeedback(alarm.value!!.feedback)
    // Filter and sort survive recomposition through remember, starting at accepted responses
    // sorted by name; plain remember does not restore them after the composable leaves the
    // composition.
    var currentFilter by remember { mutableStateOf(FeedbackType.ACCEPTED) }
    var currentSort by remember { mutableStateOf(SortType.NAME) }
    val filtered = filterFeedback(alarm.value!!.feedback, currentFilter)
    // This when is exhaustive over SortType. A new sort type needs a branch here, and it also
    // joins the sort cycle in the overview bar's click handler below.
    val feedbacks = when (currentSort) {
        SortType.NAME -> sortFeedbackByName(filtered)
        SortType.RESPONSE_TIME -> sortFeedbackByResponseTime(filtered)
    }
    val listState = rememberLazyListState()

    ObraToTheme {
        Surface {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = listState,
                contentPadding = PaddingValues(marginDefault),
                verticalArrangement = Arrangement.spacedBy(marginDefault)
            ) {
                // Numbers with sorting/filtering
                stickyHeader {
                    // stickyHeader is the experimental foundation API that the OptIn on this
                    // function allows.
                    Card {
                        FeedbackOverviewBar(
                            feedbackCount,
                            currentFilter,
                            currentSort,
                            Modifier
                                .fillMaxWidth()
                                .padding(marginDefault)
                        ) {
                            // The bar reports a tapped index: 0 selects accepted, 1 waiting and 2
                            // declined, and any other value changes nothing.
                            when (it) {
                                0 -> {
                                    // The sort is set before the filter, so this check sees the
                                    // old filter; swapping the two assignments would make every
                                    // tap on accepted cycle the sort.
                                    currentSort =
                                        if (currentFilter == FeedbackType.ACCEPTED) {
                                            // Tapping accepted while it is already shown steps to
                                            // the next sort and wraps around; with two sort types,
                                            // NAME (ordinal 0) gives (0+1)%2 = 1, RESPONSE_TIME,
                                            // and RESPONSE_TIME gives (1+1)%2 = 0, NAME.
                                            SortType.values()[(currentSort.ordinal + 1) % SortType.values().size]
                                        } else {
                                            SortType.NAME
                                        }
                                    currentFilter = FeedbackType.ACCEPTED
                                }
                                1 -> {
                                    // Waiting and declined responses are always sorted by name,
                                    // since only a tap on accepted can cycle the sort.
                                    currentSort = SortType.NAME
                                    currentFilter = FeedbackType.WAITING
                                }
                                2 -> {
                                    currentSort = SortType.NAME
                                    currentFilter = FeedbackType.DECLINED
                                }
                            }
                        }
                    }
                }

                // Empty for the current filter
                if (feedbacks.isEmpty()) {
                    // The empty-list card gets a no-op click handler, and its text depends on
                    // which filter came up empty.
                    item { InfoCard({}, text = when (currentFilter) {
                        FeedbackType.ACCEPTED -> stringResource(R.string.alarm_feedback_no_accepted)
                        FeedbackType.WAITING -> stringResource(R.string.alarm_feedback_no_waiting)
                        FeedbackType.DECLINED -> stringResource(R.string.alarm_feedback_no_declined)
                    }, icon = Icons.Filled.PersonOff) }
                }

                // Feedback for all users
                feedbacks.forEach { feedback ->
                    item { UserResponse(feedback, alarm.value!!.endDate) }
                }
            }
        }
    }
} // AlarmUserFeedbackLayout()

@Preview
@Composable
private fun AlarmUserFeedbackLayoutTest() {
    // The preview sets the LiveData values directly on a fresh view model, so the layout skips the
    // loading branch and draws a list built from test feedback.
    val viewModel = AlarmDetailsViewModel().apply {
        alarmLiveData.value = AlarmQuery.Alarm(0, "", Instant.now(), null, AlarmQuery.Event("", null, null), AlarmQuery.Organization(0, "", null, null, ""),
            feedbackTestResourcesFeedback(), null, null, AlarmQuery.AlarmResources(listOf(), listOf(), listOf(), listOf()), "")
        alarmSettingsLiveData.value = AlarmSettings(false, false)
    }
    AlarmUserFeedbackLayout(viewModel) {}
}

@Preview
@Composable
private fun AlarmUserFeedbackLayoutTest_Empty() {
    val viewModel = AlarmDetailsViewModel().apply {
        // An empty feedback list with visible settings shows the accepted filter's empty card.
        alarmLiveData.value = AlarmQuery.Alarm(0, "", Instant.now(), null, AlarmQuery.Event("", null, null), AlarmQuery.Organization(0, "", null, null, ""),
            listOf(), null, null, AlarmQuery.AlarmResources(listOf(), listOf(), listOf(), listOf()), "")
        alarmSettingsLiveData.value = AlarmSettings(false, false)
    }
    AlarmUserFeedbackLayout(viewModel) {}
}

@Preview
@Composable
private fun AlarmUserFeedbackLayoutTest_Disabled() {
    val viewModel = AlarmDetailsViewModel().apply {
        // Only the second AlarmSettings argument differs from the first preview, so this preview
        // shows whatever that flag changes in the settings check.
        alarmLiveData.value = AlarmQuery.Alarm(0, "", Instant.now(), null, AlarmQuery.Event("", null, null), AlarmQuery.Organization(0, "", null, null, ""),
            feedbackTestResourcesFeedback(), null, null, AlarmQuery.AlarmResources(listOf(), listOf(), listOf(), listOf()), "")
        alarmSettingsLiveData.value = AlarmSettings(false, true)
    }
    AlarmUserFeedbackLayout(viewModel) {}
}
