/*
 * Shows one user's feedback on an alarm as a row: a status icon, then the user's avatar and name.
 * UserResponse lays out the row and hands the icon choice to UserResponseIcon. That function maps
 * the feedback state, the boolean answer and whether a scheduled time exists to an icon and tint.
 */
package com.obrato.app.ui.alarms.feedback.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.HelpOutline
import androidx.compose.material.icons.filled.CheckCircleOutline
import androidx.compose.material.icons.filled.Loop
import androidx.compose.material.icons.filled.NotInterested
import androidx.compose.material.icons.filled.NotificationsPaused
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material.icons.outlined.TimerOff
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.obrato.app.R
import com.obrato.app.graphql.AlarmQuery
import com.obrato.app.graphql.type.FeedbackState
import com.obrato.app.ui.theme.checkGreen
import com.obrato.app.ui.theme.crossRed
import com.obrato.app.ui.theme.marginDefault
import com.obrato.app.ui.theme.items.User
import java.time.Instant

@Composable
fun UserResponse(
    feedback: AlarmQuery.Feedback,
    scheduledTime: Instant?,
    modifier: Modifier = Modifier
) {
    Row(modifier, Arrangement.Start, Alignment.CenterVertically) {
        UserResponseIcon(feedback, scheduledTime)
        Spacer(Modifier.width(marginDefault))
        // A null avatar URL is passed on as an empty string, and a null display name is replaced
        // by the localized unknown-user text.
        User(
            avatarUrl = feedback.user.avatarURL ?: "",
            displayName = feedback.user.displayName ?: stringResource(
                R.string.alarm_details_unknown_user
            )
        )
    }
}

@Preview
@Composable
private fun UserResponseTest() {
    // Sample feedback in the RESPONDED state, so the preview shows the responded branch of the
    // icon.
    UserResponse(
        feedback = AlarmQuery.Feedback(
            AlarmQuery.User(0, "Lustig, Peter", null, ""), null, null, true,
            FeedbackState.RESPONDED, null
        ),
        scheduledTime = Instant.now()
    )
}

@Composable
fun UserResponseIcon(feedback: AlarmQuery.Feedback, scheduledTime: Instant?) {
    // The default tint follows the surrounding content color and alpha. Only the RESPONDED state
    // replaces it with green or red, so the icons for all other states keep this tint.
    var tint = LocalContentColor.current.copy(LocalContentAlpha.current)
    val icon = if (feedback.state == FeedbackState.RESPONDED) {
        // The boolean answer decides between a green check outline and a red refusal symbol.
        if (feedback.feedback) {
            tint = checkGreen
            Icons.Filled.CheckCircleOutline
        } else {
            tint = crossRed
            Icons.Filled.NotInterested
        }
    } else {
        // Any state not listed in this when gets a help icon.
        when (feedback.state) {
            FeedbackState.TIMEDOUT -> Icons.Outlined.TimerOff
            FeedbackState.SWITCHED -> Icons.Filled.SwapHoriz
            // A waiting response shows a loop icon when there is no scheduled time. When a time
            // exists, it shows the same timer-off icon as a timeout.
            FeedbackState.WAITING -> if (scheduledTime == null) Icons.Filled.Loop else Icons.Outlined.TimerOff
            FeedbackState.UNAVAILABLE -> Icons.Filled.NotificationsPaused
            else -> Icons.AutoMirrored.Filled.HelpOutline
        }
    }

    // The icon is a fixed 28dp square. No content description is given, so it is treated as
    // decorative next to the user's name.
    Icon(
        icon,
        contentDescription = null,
        modifier = Modifier
            .height(28.dp)
            .width(28.dp), tint = tint
    )
}
