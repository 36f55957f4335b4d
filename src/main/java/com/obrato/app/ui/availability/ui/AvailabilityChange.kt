/*
 * Renders one availability change as a full-width card row: the formatted change time, an optional
 * dimmed interval text, and a status dot at the right end. The recurring and scheduled variants
 * turn their change objects into display strings. They pass these, with the long-click callback,
 * to the shared AvailabilityChangeItem, which keeps no state of its own. Times are formatted in
 * the device's default locale and system time zone, so the same data reads differently on
 * different devices.
 */
package com.obrato.app.ui.availability.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Card
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obrato.app.services.AvailabilityChangeStatus
import com.obrato.app.services.RecurringAvailabilityChange
import com.obrato.app.services.ScheduledAvailabilityChange
import com.obrato.app.services.Weekday
import com.obrato.app.services.timeBetween
import com.obrato.app.ui.theme.green
import com.obrato.app.ui.theme.marginDefault
import com.obrato.app.ui.theme.marginMedium
import com.obrato.app.ui.theme.red
import com.obrato.app.ui.theme.items.ColoredCircle
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Locale

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun AvailabilityChangeItem(changeTime: String, changeStatus: AvailabilityChangeStatus, nextChangeTime: String?, onLongClick: () -> Unit) {

    // combinedClickable needs an onClick, so an empty one is supplied and only a long press
    // reaches the caller.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .combinedClickable(
                onClick = {},
                onLongClick = { onLongClick() }
            )
    ) {
        Row(
            modifier = Modifier.padding(marginDefault),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                changeTime,
                fontSize = 14.sp
            )
            Spacer(modifier = Modifier.width(marginMedium))
            // When the interval is null this text is skipped, but the spacer before it stays, so
            // the dot still ends up at the far right.
            nextChangeTime?.let {
                Text(
                    nextChangeTime,
                    color = LocalContentColor.current.copy(alpha = 0.7f)
                )
            }
            // The weighted spacer takes all the width left in the row, which pushes the circle to
            // the end whatever the text lengths are.
            Spacer(modifier = Modifier.weight(1f))
            // This when has no else branch, so a new status value will not compile until it gets a
            // color here.
            ColoredCircle(size = 16.dp, color = when (changeStatus) {
                AvailabilityChangeStatus.AVAILABLE -> green
                AvailabilityChangeStatus.UNAVAILABLE -> red
            })
        }
    }
}

@Composable
fun RecurringAvailabilityChangeItem(change: RecurringAvailabilityChange, nextChangeDate: Instant, onLongClick: () -> Unit) {
    // "EEEE, HH:mm" gives the full weekday name and 24-hour time, for example "Tuesday, 13:37" in
    // an English locale. The interval text runs from changeDateInWeek(0) to the given next change
    // date.
    AvailabilityChangeItem(
        changeTime = DateTimeFormatter.ofPattern("EEEE, HH:mm").withLocale(Locale.getDefault()).withZone(ZoneId.systemDefault()).format(change.nextChangeDate()),
        changeStatus = change.changeStatus,
        nextChangeTime = timeBetween(LocalContext.current, change.changeDateInWeek(0), nextChangeDate),
        onLongClick = onLongClick
    )
}

@Composable
@Preview
fun TestRecurringAvailabilityChangeItem() {
    // Previews a Tuesday 13:37 change whose next change is seven hours from now.
    RecurringAvailabilityChangeItem(
        RecurringAvailabilityChange(
            0,
            0,
            0,
            true,
            Weekday.TUESDAY,
            "13:37:00",
            AvailabilityChangeStatus.AVAILABLE
        ),
        Instant.now().plus(7, ChronoUnit.HOURS),
        {}
    )
}

@Composable
fun ScheduledAvailabilityChangeItem(change: ScheduledAvailabilityChange, nextChangeDate: Instant?, onLongClick: () -> Unit) {
    // The zone is required because an Instant carries none, and the weekday and hour fields can't
    // be resolved without one. When nextChangeDate is null, let yields null and the item shows no
    // interval text.
    AvailabilityChangeItem(
        changeTime = DateTimeFormatter.ofPattern("EEEE, HH:mm").withLocale(Locale.getDefault()).withZone(ZoneId.systemDefault()).format(change.changeTime),
        changeStatus = change.changeStatus,
        nextChangeTime = nextChangeDate?.let { timeBetween(LocalContext.current, change.changeTime, nextChangeDate) },
        onLongClick = onLongClick
    )
}

@Composable
@Preview
fun TestScheduledAvailabilityChangeItemWithNext() {
    ScheduledAvailabilityChangeItem(
        ScheduledAvailabilityChange(
            0,
            0,
            Instant.now(),
            AvailabilityChangeStatus.AVAILABLE
        ),
        Instant.now().plus(7, ChronoUnit.HOURS),
        {}
    )
}

@Composable
@Preview
fun TestScheduledAvailabilityChangeItemWithoutNext() {
    // With no following change, only the time and the red dot appear.
    ScheduledAvailabilityChangeItem(
        ScheduledAvailabilityChange(
            0,
            0,
            Instant.now(),
            AvailabilityChangeStatus.UNAVAILABLE
        ),
        null,
        {}
    )
}
