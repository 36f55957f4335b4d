/*
 * Shows an appointment's participant feedback as one scrolling list: a sticky card with the answer
 * counts, then either an empty-state card or one row per participant. The caller passes the
 * participants already prepared and shares the current filter as a MutableState. Tapping a count
 * in the header writes that state. This list does not filter anything itself; only the header and
 * the empty-state card read the filter.
 */
package com.obrato.app.ui.appointments.feedback

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircleOutline
import androidx.compose.material.icons.filled.Loop
import androidx.compose.material.icons.filled.NotInterested
import androidx.compose.material.icons.filled.PersonOff
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.obrato.app.R
import com.obrato.app.graphql.AppointmentQuery
import com.obrato.app.graphql.type.AppointmentParticipantFeedback
import com.obrato.app.ui.theme.checkGreen
import com.obrato.app.ui.theme.crossRed
import com.obrato.app.ui.theme.marginDefault
import com.obrato.app.ui.theme.marginSmall
import com.obrato.app.ui.theme.items.FeedbackCount
import com.obrato.app.ui.theme.items.FeedbackOverviewBar
import com.obrato.app.ui.theme.items.FeedbackType
import com.obrato.app.ui.theme.items.InfoCard
import com.obrato.app.ui.theme.items.User

/**
 * Entry point; lazyListState is supplied by the caller, so scroll position is kept outside this
 * composable.
 */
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

/**
 * Opting in is needed because stickyHeader is an experimental foundation API.
 */
@OptIn(ExperimentalFoundationApi::class)
private fun LazyListScope.addFeedbackItems(
    processedFeedback: List<AppointmentQuery.Participant>,
    counter: FeedbackCount,
    currentFilter: MutableState<FeedbackType>
) {
    // The header is always the first item and stays pinned while the rows scroll under it.
    stickyHeader {
        AppointmentFeedbackHeader(feedbackCount = counter, currentFilter = currentFilter)
    }

    // An empty list still shows the header, followed by one info card whose text follows the
    // filter.
    if (processedFeedback.isEmpty()) {
        item {
            AppointmentFeedbackEmpty(currentFilter = currentFilter)
        }
    }

    // Rows are added in list order without keys, so each item is identified by its position.
    processedFeedback.forEach { feedback ->
        item {
            AppointmentFeedbackParticipant(participant = feedback)
        }
    }
}

/**
 * Counts of all answers; tapping a count shows the participants with that answer.
 */
@Composable
private fun AppointmentFeedbackHeader(feedbackCount: FeedbackCount, currentFilter: MutableState<FeedbackType>) {
    Card {
        FeedbackOverviewBar(
            feedbackCount,
            currentFilter.value,
            null,
            Modifier
                .fillMaxWidth()
                .padding(marginDefault)
        ) {
            // The bar reports 0, 1 or 2 in FeedbackType order.
            currentFilter.value = FeedbackType.values()[it]
        }
    }
}

@Composable
private fun AppointmentFeedbackEmpty(currentFilter: MutableState<FeedbackType>) {
    // The when has no else branch, so adding a FeedbackType value forces a new text branch here.
    // The card's click action does nothing.
    InfoCard({}, text = when (currentFilter.value) {
        FeedbackType.ACCEPTED -> stringResource(R.string.alarm_feedback_no_accepted)
        FeedbackType.WAITING -> stringResource(R.string.alarm_feedback_no_waiting)
        FeedbackType.DECLINED -> stringResource(R.string.alarm_feedback_no_declined)
    }, icon = Icons.Filled.PersonOff)
}

/**
 * One participant with an icon for their answer and, below, the note they left with it.
 */
@Composable
private fun AppointmentFeedbackParticipant(participant: AppointmentQuery.Participant) {
    Column(verticalArrangement = Arrangement.spacedBy(marginSmall)) {
        Row(horizontalArrangement = Arrangement.spacedBy(marginDefault), verticalAlignment = Alignment.CenterVertically) {
            // ACCEPTED gets a green check and DECLINED a red cross. Every other value, including
            // null, gets the untinted loop icon.
            when (participant.feedback) {
                AppointmentParticipantFeedback.ACCEPTED ->
                    Icon(Icons.Filled.CheckCircleOutline, null, Modifier.size(28.dp), tint = checkGreen)
                AppointmentParticipantFeedback.DECLINED ->
                    Icon(Icons.Filled.NotInterested, null, Modifier.size(28.dp), tint = crossRed)
                else ->
                    Icon(Icons.Filled.Loop, null, Modifier.size(28.dp))
            }
            // A missing avatar becomes an empty URL and a missing name the unknown-user text.
            User(
                avatarUrl = participant.user?.avatarURL ?: "",
                displayName = participant.user?.displayName ?: stringResource(R.string.alarm_details_unknown_user)
            )
        }
        // Null, empty and whitespace-only notes show no text. The check also smart-casts the
        // message to a non-null String for the Text call.
        if (!participant.feedbackMessage.isNullOrBlank()) {
            Text(text = participant.feedbackMessage, fontSize = 14.sp, fontStyle = FontStyle.Italic)
        }
    }
}
