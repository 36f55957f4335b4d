/*
 * Shows who has accepted, is waiting on or has declined an appointment. It observes the view
 * model's appointment and loading LiveData and shows a spinner or a reload message while no
 * appointment exists. Once one exists, it counts participants per feedback value and builds the
 * list for the selected filter, sorted by display name. The filter is a MutableState held here and
 * passed to AppointmentFeedbackList; because this function reads its value, any write to it
 * recomposes the layout with a new list. Two previews supply fixed appointments, one with mixed
 * participants and one with none.
 */
package com.obrato.app.ui.appointments.feedback

import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Surface
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.WifiOff
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import com.obrato.app.R
import com.obrato.app.graphql.AppointmentQuery
import com.obrato.app.graphql.type.AppointmentParticipantFeedback
import com.obrato.app.ui.appointments.AppointmentViewModel
import com.obrato.app.ui.theme.ObraToTheme
import com.obrato.app.ui.theme.items.FeedbackCount
import com.obrato.app.ui.theme.items.FeedbackType
import com.obrato.app.ui.theme.items.LayoutLoading
import com.obrato.app.ui.theme.items.LayoutMessage
import java.time.Instant
import java.time.temporal.ChronoUnit

@Composable
fun AppointmentFeedbackLayout(viewModel: AppointmentViewModel, onReload: () -> Unit) {
    val appointment by viewModel.appointmentLiveData.observeAsState()
    // The initial true makes the first frame, before the LiveData has emitted, show the spinner
    // instead of the error message.
    val loading by viewModel.loadingLiveData.observeAsState(initial = true)

    if (appointment == null) {
        when (loading) {
            true  -> LayoutLoading()
            false -> LayoutMessage(
                message = stringResource(R.string.loading_error),
                icon = Icons.Filled.WifiOff,
                reloadAction = { onReload() })
        }
        // Returning here means every later step can rely on a non-null appointment, and the filter
        // state is not created until data has arrived.
        return
    }

    // Null entries match none of the three feedback values, so they are counted nowhere. A null
    // participant list yields all zeros. With the first preview's five entries, the counts are
    // accepted 2, waiting 1 and declined 2, because the entry with no user still counts as
    // declined.
    val feedbackCount = appointment?.participants?.run {
        FeedbackCount(
            accepted = count { it?.feedback == AppointmentParticipantFeedback.ACCEPTED },
            waiting = count { it?.feedback == AppointmentParticipantFeedback.WAITING },
            declined = count { it?.feedback == AppointmentParticipantFeedback.DECLINED })
    } ?: FeedbackCount(0, 0, 0)

    // remember keeps the chosen filter across recompositions, and the first view shows accepted
    // participants.
    val currentFilter = remember {
        mutableStateOf(FeedbackType.ACCEPTED)
    }

    // The filter selects one feedback value, null entries are then dropped, and sortedBy places
    // participants whose user or display name is null before named ones. In the first preview, the
    // declined view lists the entry with no user first.
    val processedFeedback = when (currentFilter.value) {
        FeedbackType.ACCEPTED -> appointment?.participants?.filter { it?.feedback == AppointmentParticipantFeedback.ACCEPTED }
        FeedbackType.WAITING  -> appointment?.participants?.filter { it?.feedback == AppointmentParticipantFeedback.WAITING }
        FeedbackType.DECLINED -> appointment?.participants?.filter { it?.feedback == AppointmentParticipantFeedback.DECLINED }
    }?.filterNotNull()?.sortedBy { it.user?.displayName } ?: emptyList()

    // One scroll state is shared by all three filters, so switching tabs keeps the current scroll
    // position.
    val lazyListState = rememberLazyListState()

    ObraToTheme {
        Surface {
            AppointmentFeedbackList(lazyListState, feedbackCount, processedFeedback, currentFilter)
        }
    }
}

@Preview
@Composable
private fun AppointmentFeedbackLayoutTest() {
    // The appointment is set before composition, so the layout goes straight to the list instead
    // of the loading branch.
    AppointmentFeedbackLayout(viewModel = AppointmentViewModel().also {
        it.appointmentLiveData.value = AppointmentQuery.Appointment(
            0,
            AppointmentQuery.Organization("ACME AG", null, 0, ""),
            "",
            "",
            null,
            Instant.now(),
            Instant.now().plus(1, ChronoUnit.DAYS),
            listOf(
                AppointmentQuery.Participant(
                    AppointmentQuery.User(1, "Peter Lustig", null, ""),
                    AppointmentParticipantFeedback.ACCEPTED,
                    "Komme auf jeden Fall und hinterlasse euch einen netten, kleinen Text dazu. Gern geschehen!"
                ),
                AppointmentQuery.Participant(
                    AppointmentQuery.User(2, "Peter Abnormaltraurig", null, ""),
                    AppointmentParticipantFeedback.ACCEPTED,
                    ""
                ),
                AppointmentQuery.Participant(
                    AppointmentQuery.User(3, "Peter Glücklich", null, ""),
                    AppointmentParticipantFeedback.WAITING,
                    ""
                ),
                AppointmentQuery.Participant(
                    AppointmentQuery.User(4, "Peter Ironisch", null, ""),
                    AppointmentParticipantFeedback.DECLINED,
                    ""
                ),
                AppointmentQuery.Participant(
                    null,
                    AppointmentParticipantFeedback.DECLINED,
                    ""
                )
            ),
            null,
            ""
        )
    }, onReload = {})
}

@Preview
@Composable
private fun AppointmentFeedbackLayoutTestEmpty() {
    // An empty participant list gives zero in every count and an empty list for every filter.
    AppointmentFeedbackLayout(viewModel = AppointmentViewModel().also {
        it.appointmentLiveData.value = AppointmentQuery.Appointment(
            0,
            AppointmentQuery.Organization("ACME AG", null, 0, ""),
            "",
            "",
            null,
            Instant.now(),
            Instant.now().plus(1, ChronoUnit.DAYS),
            emptyList(),
            null,
            ""
        )
    }, onReload = {})
}
