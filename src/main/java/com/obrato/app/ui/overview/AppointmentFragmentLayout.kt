/*
 * Shows the user's appointments as two paged tabs, upcoming and completed, with a button that
 * starts appointment creation. The outer composable collects both flows once and gives each
 * LazyPagingItems to the shared list composable. That list adds pull to refresh, a reload on the
 * appointmentAnswered broadcast, an error or empty state, and extra rows for a further page that
 * is loading or has failed. Each card derives the current user's answer from the participants,
 * formats start and end in the device zone and, on tap, starts the detail screen with the
 * appointment id and start.
 */
package com.obrato.app.ui.overview

import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Card
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.FloatingActionButton
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CheckCircleOutline
import androidx.compose.material.icons.filled.Loop
import androidx.compose.material.icons.filled.NotInterested
import androidx.compose.material.icons.outlined.Timer
import androidx.compose.material.icons.outlined.TimerOff
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.paging.LoadState
import androidx.paging.PagingData
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import com.obrato.app.R
import com.obrato.app.graphql.AppointmentListQuery.Appointment
import com.obrato.app.graphql.type.AppointmentParticipantFeedback
import com.obrato.app.ui.appointments.AppointmentActivity
import com.obrato.app.ui.appointments.AppointmentCreationActivity
import com.obrato.app.ui.other.BroadcastReceiver
import com.obrato.app.ui.theme.ObraToTheme
import com.obrato.app.ui.theme.checkGreen
import com.obrato.app.ui.theme.crossRed
import com.obrato.app.ui.theme.items.Avatar
import com.obrato.app.ui.theme.items.ListStateEmpty
import com.obrato.app.ui.theme.items.ListStateError
import com.obrato.app.ui.theme.items.TabItem
import com.obrato.app.ui.theme.items.Tabs
import com.obrato.app.ui.theme.marginDefault
import com.obrato.app.ui.theme.marginSmall
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.flow.Flow

/**
 * Upcoming and completed appointments in two tabs; the button opens the appointment creation.
 */
@Composable
fun AppointmentFragmentLayout(
    upcomingAppointments: Flow<PagingData<Appointment>>,
    completedAppointments: Flow<PagingData<Appointment>>,
    currentUserID: Int
) {
    // Read during composition because LocalContext is only available there; the button's click
    // lambda uses this captured value.
    val context = LocalContext.current
    // Collected here rather than inside the pages, so a page scrolled out of the pager keeps its
    // loaded items.
    val upcomingItems = upcomingAppointments.collectAsLazyPagingItems()
    val completedItems = completedAppointments.collectAsLazyPagingItems()

    ObraToTheme {
        Scaffold(
            floatingActionButton = {
                FloatingActionButton(onClick = {
                    context.startActivity(Intent(context, AppointmentCreationActivity::class.java))
                }) {
                    Icon(Icons.Filled.Add, stringResource(R.string.content_description_new))
                }
            },
        ) { paddingValues ->
            Box(modifier = Modifier.padding(paddingValues)) {
                // Both tabs use the same list composable and differ only in their paged items;
                // upcoming comes first, completed second.
                Tabs(
                    listOf(
                        TabItem(stringResource(R.string.appointments_upcoming)) {
                            AppointmentList(upcomingItems, currentUserID)
                        },
                        TabItem(stringResource(R.string.appointments_completed)) {
                            AppointmentList(completedItems, currentUserID)
                        }
                    )
                )
            }
        }
    }
}

/**
 * One paged list with pull to refresh. An answer given or an appointment created elsewhere
 * ("appointmentAnswered") reloads it.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun AppointmentList(items: LazyPagingItems<Appointment>, currentUserID: Int) {
    // Only the refresh state drives the pull indicator, so loading a further page while scrolling
    // never shows it; the value is read anew on each recomposition as load states change.
    val isRefreshing = items.loadState.refresh is LoadState.Loading
    // Keyed on items, so the same lambda survives recompositions and a new one is made only for a
    // new LazyPagingItems; both the pull state and the error view use it.
    val onRefresh = remember(items) { { items.refresh() } }
    // The listener is remembered with the same key, so it refreshes the list it was created for;
    // refresh() drops the loaded pages and loads anew.
    BroadcastReceiver("appointmentAnswered", remember(items) { { _: Intent -> items.refresh() } })
    val state = rememberPullRefreshState(isRefreshing, onRefresh)

    Box(
        modifier = Modifier
            .fillMaxSize()
            .pullRefresh(state)
    ) {
        // A high zIndex draws the indicator above the list, which is added to the Box after it and
        // would otherwise cover it.
        PullRefreshIndicator(
            refreshing = isRefreshing,
            state = state,
            modifier = Modifier
                .align(Alignment.TopCenter)
                .zIndex(999f),
            contentColor = MaterialTheme.colors.primary
        )

        // A failed first load offers a retry instead of showing an empty list.
        if (items.loadState.refresh is LoadState.Error) {
            // Its retry calls refresh, not retry, so the whole list loads again.
            ListStateError(onRefresh)
        } else if (items.itemCount == 0) {
            // Reached only when the refresh did not fail. itemCount is also 0 while the first page
            // is still loading, and the pull indicator then shows above this text.
            ListStateEmpty(stringResource(R.string.appointments_empty))
        } else {
            // The scroll state is remembered inside this branch, so when the list passes through
            // the error or empty branch and comes back, it starts at the top.
            LazyColumn(
                state = rememberLazyListState(),
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(marginDefault),
                verticalArrangement = Arrangement.spacedBy(marginDefault)
            ) {
                // Reading items[index] tells paging how far the user has scrolled, and that is
                // what triggers loading the next page; a null entry is a placeholder and draws
                // nothing.
                items(items.itemCount) { index ->
                    items[index]?.let { AppointmentCard(it, currentUserID) }
                }
                // Append has a single load state, so at most one of this row and the retry row
                // below is shown, and it always comes after the last item.
                if (items.loadState.append is LoadState.Loading) {
                    item {
                        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                            CircularProgressIndicator()
                        }
                    }
                }
                if (items.loadState.append is LoadState.Error) {
                    item {
                        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                            // retry() repeats only the failed page load and keeps the items
                            // already loaded.
                            TextButton(onClick = { items.retry() }) {
                                Text(stringResource(R.string.retry))
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Opens the appointment at this occurrence: the start date goes along as "timestamp", so a
 * recurring appointment shows the occurrence tapped.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun AppointmentCard(appointment: Appointment, currentUserID: Int) {
    val context = LocalContext.current
    // Day.month.year with 24-hour time. The zone lets the formatter print a value that carries no
    // zone of its own, such as an Instant, in device time.
    val dateFormatter = DateTimeFormatter.ofPattern("dd.MM.yyyy, HH:mm")
        .withLocale(Locale.getDefault())
        .withZone(ZoneId.systemDefault())
    // Null when the current user is not invited; then no answer icon is shown.
    val myFeedback = appointment.participants.firstOrNull { it?.user?.id == currentUserID }?.feedback

    // Keyed on context and appointment, so a card reused for another appointment gets a new click
    // lambda with the new id and start.
    val onClick = remember(context, appointment) {
        {
            val intent = Intent(context, AppointmentActivity::class.java)
            intent.putExtra(AppointmentActivity.BUNDLE_APPOINTMENT_ID, appointment.id)
            // The start goes along as its toString() text, not as a number.
            intent.putExtra(AppointmentActivity.BUNDLE_APPOINTMENT_TIMESTAMP, appointment.startDate.toString())
            context.startActivity(intent)
        }
    }

    Card(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(marginDefault), verticalArrangement = Arrangement.spacedBy(marginDefault)) {
            Row(horizontalArrangement = Arrangement.spacedBy(marginDefault), verticalAlignment = Alignment.CenterVertically) {
                Avatar(appointment.organization.avatarURL, appointment.organization.name, 60.dp)
                // weight(1f) gives the name column all the width left after the avatar and answer
                // icon, so long names wrap or are cut off instead of pushing the icon out.
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(marginSmall)) {
                    Text(
                        text = appointment.name,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2
                    )
                    Text(
                        text = appointment.organization.name,
                        fontSize = 16.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
                // Accepted shows a green check, declined a red cross, and every other non-null
                // answer the waiting icon.
                when (myFeedback) {
                    AppointmentParticipantFeedback.ACCEPTED ->
                        Icon(Icons.Filled.CheckCircleOutline, stringResource(R.string.appointment_details_answer_accepted), tint = checkGreen)
                    AppointmentParticipantFeedback.DECLINED ->
                        Icon(Icons.Filled.NotInterested, stringResource(R.string.appointment_details_answer_declined), tint = crossRed)
                    null -> {}
                    else ->
                        Icon(Icons.Filled.Loop, stringResource(R.string.appointment_details_answer_waiting))
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(marginDefault), verticalAlignment = Alignment.Top) {
                Icon(Icons.Outlined.Timer, stringResource(R.string.appointment_details_start))
                Text(text = dateFormatter.format(appointment.startDate), fontSize = 16.sp)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(marginDefault), verticalAlignment = Alignment.Top) {
                Icon(Icons.Outlined.TimerOff, stringResource(R.string.appointment_details_end))
                Text(text = dateFormatter.format(appointment.endDate), fontSize = 16.sp)
            }
        }
    }
}
