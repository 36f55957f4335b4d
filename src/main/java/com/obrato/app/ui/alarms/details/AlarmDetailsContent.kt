/*
 * Renders the details tab from the alarm state and shows nothing until an alarm is present. Cards
 * follow in a fixed order: alarm facts, abort notice, the user's own answer, location and files;
 * each appears only when its data exists. Times use the device zone. Answers and file taps go out
 * through the callbacks, while the location card starts a map app itself. DetailsRow draws each
 * icon-and-text line of the first card.
 */
package com.obrato.app.ui.alarms.details

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Card
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Label
import androidx.compose.material.icons.automirrored.filled.Message
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Domain
import androidx.compose.material.icons.filled.NotInterested
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.Report
import androidx.compose.material.icons.outlined.Timer
import androidx.compose.material.icons.outlined.TimerOff
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obrato.app.R
import com.obrato.app.graphql.AlarmQuery
import com.obrato.app.services.AlarmSettings
import com.obrato.app.services.Bucket
import com.obrato.app.ui.alarms.feedback.ui.Label
import com.obrato.app.ui.alarms.feedback.ui.UserResponseIcon
import com.obrato.app.ui.theme.checkGreen
import com.obrato.app.ui.theme.crossRed
import com.obrato.app.ui.theme.items.GaBadge
import com.obrato.app.ui.theme.marginDefault
import com.obrato.app.ui.theme.marginSmall
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * The details tab: the alarm itself, an abort of its event, the user's own answer with the
 * buttons to give it while the alarm is open, the location unless the organization hides it, and
 * the files grouped by bucket.
 */
@Composable
fun AlarmDetailsContent(
    feedback: AlarmQuery.Feedback?,
    fileBuckets: List<Bucket>,
    alarmState: State<AlarmQuery.Alarm?>,
    feedbackLabel: AlarmQuery.Label?,
    isOverlay: Boolean,
    onFileClick: (AlarmQuery.File) -> Unit,
    downloadingFileID: State<Int>,
    alarmSettingsState: State<AlarmSettings?>,
    onFeedbackSelection: (alarmedAs: Boolean, labelID: Int) -> Unit
) {
    // Returns with no content while no alarm has loaded.
    val alarm = alarmState.value ?: return
    val context = LocalContext.current
    // Day.month.year and 24-hour time in the device zone, used for start, end and abort times.
    val formatter = DateTimeFormatter.ofPattern("dd.MM.yyyy, HH:mm")
        .withLocale(Locale.getDefault())
        .withZone(ZoneId.systemDefault())
    // An alarm can be answered until its end date has passed.
    val isOpen = alarm.endDate?.isAfter(Instant.now()) ?: true

    // The whole column scrolls, so a long message or many files still fit.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(marginDefault),
        verticalArrangement = Arrangement.spacedBy(marginDefault)
    ) {
        Card(modifier = Modifier.fillMaxWidth()) {
            Column(modifier = Modifier.padding(marginDefault), verticalArrangement = Arrangement.spacedBy(marginDefault)) {
                // The severity badge appears only when the event has a severity.
                alarm.event.severity?.let {
                    GaBadge(it.icon, it.name, it.color)
                }
                // An aborted event gets a different icon and label and a red tint in its row.
                if (alarm.event.abort != null) {
                    DetailsRow(Icons.Default.NotInterested, stringResource(R.string.alarms_event_aborted), alarm.event.name, bold = true, tint = Color.Red)
                } else {
                    DetailsRow(Icons.Default.Report, stringResource(R.string.alarms_event), alarm.event.name, bold = true)
                }
                DetailsRow(Icons.Default.Domain, stringResource(R.string.alarms_organization), alarm.organization.name)
                DetailsRow(Icons.AutoMirrored.Filled.Message, stringResource(R.string.alarms_message), alarm.message)
                DetailsRow(Icons.Outlined.Timer, stringResource(R.string.alarms_startdate), formatter.format(alarm.startDate))
                alarm.endDate?.let {
                    DetailsRow(Icons.Outlined.TimerOff, stringResource(R.string.alarms_enddate), formatter.format(it))
                }
            }
        }

        // The abort time uses the same formatter; the message line appears only when the abort
        // carries one.
        alarm.event.abort?.let { abort ->
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(marginDefault), verticalArrangement = Arrangement.spacedBy(marginSmall)) {
                    Text(
                        text = stringResource(R.string.alarm_details_aborted_at, formatter.format(abort.time)),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                    abort.message?.let { Text(text = it, fontSize = 16.sp) }
                }
            }
        }

        // Only a user who was alarmed has an answer to give.
        if (feedback != null) {
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(marginDefault), verticalArrangement = Arrangement.spacedBy(marginDefault)) {
                    Row(horizontalArrangement = Arrangement.spacedBy(marginDefault), verticalAlignment = Alignment.CenterVertically) {
                        // The answer icon receives the end date along with the feedback.
                        UserResponseIcon(feedback, alarm.endDate)
                        Text(text = stringResource(R.string.alarm_details_your_answer), fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(marginDefault), verticalAlignment = Alignment.CenterVertically) {
                        // A label icon when the user was alerted through a label, a person icon
                        // when alerted directly.
                        Icon(
                            if (feedbackLabel != null) Icons.AutoMirrored.Filled.Label else Icons.Default.Person,
                            stringResource(R.string.alarms_function)
                        )
                        if (feedbackLabel != null) {
                            Label(labelName = feedbackLabel.name, labelColor = feedbackLabel.color)
                        } else {
                            Text(text = stringResource(R.string.alarms_function_directly), fontSize = 16.sp)
                        }
                    }
                    // The buttons disappear once the end date has passed, while the current answer
                    // stays visible.
                    if (isOpen) {
                        Row(horizontalArrangement = Arrangement.spacedBy(marginDefault)) {
                            // Accept passes true with the answer's label id, or 0 when there is
                            // none; the activity's callback uses only the boolean.
                            Button(
                                onClick = { onFeedbackSelection(true, feedback.labelID ?: 0) },
                                modifier = Modifier.weight(1f),
                                colors = ButtonDefaults.buttonColors(backgroundColor = checkGreen, contentColor = Color.White)
                            ) {
                                Text(stringResource(R.string.notification_action_accept))
                            }
                            Button(
                                onClick = { onFeedbackSelection(false, feedback.labelID ?: 0) },
                                modifier = Modifier.weight(1f),
                                colors = ButtonDefaults.buttonColors(backgroundColor = crossRed, contentColor = Color.White)
                            ) {
                                Text(stringResource(R.string.notification_action_reject))
                            }
                        }
                    }
                }
            }
        }

        // The location is shown only once the settings are known and do not hide it.
        val optionalContent = alarm.optionalContent
        val latitude = optionalContent?.latitude
        val longitude = optionalContent?.longitude
        val address = optionalContent?.address
        // hideGeolocation must be false, not just absent: while the settings are null the card
        // stays hidden. A place needs an address or both coordinates, so a latitude without a
        // longitude and no address shows nothing.
        if (alarmSettingsState.value?.hideGeolocation == false && (address != null || (latitude != null && longitude != null))) {
            // Read here because stringResource works only during composition, not inside the click
            // lambda.
            val noAppText = stringResource(R.string.alarm_details_no_app)
            Card(modifier = Modifier
                .fillMaxWidth()
                .clickable {
                    // Opens the place in a map app, by coordinates when known, else by address.
                    val uri = if (latitude != null && longitude != null) {
                        // With latitude 48.1 and longitude 11.5 this gives
                        // geo:48.1,11.5?q=48.1,11.5.
                        Uri.parse("geo:$latitude,$longitude?q=$latitude,$longitude")
                    } else {
                        // The address is encoded into the query of a geo URI with zero
                        // coordinates.
                        Uri.parse("geo:0,0?q=" + Uri.encode(address))
                    }
                    // Without a map app to handle the URI, a toast is shown instead.
                    try {
                        context.startActivity(Intent(Intent.ACTION_VIEW, uri))
                    } catch (e: ActivityNotFoundException) {
                        Toast.makeText(context, noAppText, Toast.LENGTH_LONG).show()
                    }
                }
            ) {
                Row(
                    modifier = Modifier.padding(marginDefault),
                    horizontalArrangement = Arrangement.spacedBy(marginDefault),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(Icons.Default.Place, stringResource(R.string.alarm_details_location))
                    Column(verticalArrangement = Arrangement.spacedBy(marginSmall)) {
                        // The address line and the coordinate line each appear only when their
                        // values are present.
                        address?.let { Text(text = it, fontSize = 16.sp) }
                        if (latitude != null && longitude != null) {
                            Text(text = "$latitude, $longitude", fontSize = 14.sp)
                        }
                    }
                }
            }
        }

        // fileBuckets comes from the caller, which sets the groups and their order.
        if (fileBuckets.isNotEmpty()) {
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(marginDefault), verticalArrangement = Arrangement.spacedBy(marginDefault)) {
                    Text(text = stringResource(R.string.alarm_details_files), fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    fileBuckets.forEach { bucket ->
                        Text(text = bucket.name, style = MaterialTheme.typography.subtitle2)
                        // A null list and null entries are skipped. Each file is compared with the
                        // bucket through a Bucket built from the file's bucketID and bucketName.
                        alarm.files.orEmpty().filterNotNull()
                            .filter { Bucket(it.bucketID, it.bucketName) == bucket }
                            .forEach { file ->
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .clickable { onFileClick(file) }
                                        .padding(vertical = marginSmall),
                                    horizontalArrangement = Arrangement.spacedBy(marginDefault),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // The icon has no content description; the file name next to
                                    // it labels the row.
                                    Icon(Icons.Default.AttachFile, null)
                                    Text(text = file.name, fontSize = 16.sp, modifier = Modifier.weight(1f))
                                    // A spinner marks the file that is being downloaded.
                                    if (downloadingFileID.value == file.id) {
                                        CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                                    }
                                }
                            }
                    }
                }
            }
        }
    }
}

/**
 * One icon and text line; bold affects only the text, and tint only the icon.
 */
@Composable
private fun DetailsRow(icon: ImageVector, description: String, text: String, bold: Boolean = false, tint: Color? = null) {
    Row(horizontalArrangement = Arrangement.spacedBy(marginDefault), verticalAlignment = Alignment.Top) {
        // Two calls, so that Icon keeps its own default tint when no tint is given.
        if (tint != null) Icon(icon, description, tint = tint) else Icon(icon, description)
        Text(text = text, fontSize = 16.sp, fontWeight = if (bold) FontWeight.Bold else null)
    }
}
