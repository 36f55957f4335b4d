package com.obrato.app.ui.appointments.feedback

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.obrato.app.graphql.AppointmentQuery
import com.obrato.app.ui.theme.marginDefault
import com.obrato.app.ui.theme.items.FeedbackCount
import com.obrato.app.ui.theme.items.FeedbackType

@Composable
internal fun AppointmentFeedbackList(
    lazyListState: LazyListState,
    feedbackCount: FeedbackCount,
    processedFeedback: List<AppointmentQuery.Participant>,
    currentFilter: MutableState<FeedbackType>
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        state = lazyListState,
        contentPadding = PaddingValues(marginDefault),
        verticalArrangement = Arrangement.spacedBy(marginDefault),
        content = remember(feedbackCount, processedFeedback) {
            {
                addFeedbackItems(
                    processedFeedback,
                    feedbackCount,
                    currentFilter
                )
            }
        }
    )
}

@OptIn(ExperimentalFoundationApi::class)
private fun LazyListScope.addFeedbackItems(
    processedFeedback: List<AppointmentQuery.Participant>,
    counter: FeedbackCount,
    currentFilter: MutableState<FeedbackType>
) {
    // The header goes first and sticks, so the filter stays reachable while scrolling and even
    // when no participant is shown.
    stickyHeader {
        AppointmentFeedbackHeader(feedbackCount = counter, currentFilter = currentFilter)
    }

    // On an empty list a placeholder row takes the place of participant rows, and the header still
    // shows.
    if (processedFeedback.isEmpty()) {
        item {
            AppointmentFeedbackEmpty(currentFilter = currentFilter)
        }
    }

    // Items carry no key, so rows are matched by position when the list changes.
    processedFeedback.forEach { feedback ->
        item {
            AppointmentFeedbackParticipant(participant = feedback)
        }
    }
}
