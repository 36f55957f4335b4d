/*
 * Shows one appointment from the view model's live data and lets an invited user accept or decline
 * it with an optional note. AppointmentDetailsLayout reads the appointment and loading state and
 * shows a spinner or a retry message while there is no appointment. Otherwise it finds the current
 * user's participant entry, checks whether the start has passed, and holds the dialog visibility
 * and note text as state shared by the content and the note dialog pieces. The note text is edited
 * in the dialog, shown in the answer card and sent by the accept and decline buttons.
 * recurrenceString builds the recurrence description from string resources, and the preview
 * functions render fixed appointments through the same layout.
 */
package com.obrato.app.ui.appointments.details

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.OutlinedButton
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Message
import androidx.compose.material.icons.automirrored.filled.Notes
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Repeat
import androidx.compose.material.icons.filled.WifiOff
import androidx.compose.material.icons.outlined.Timer
import androidx.compose.material.icons.outlined.TimerOff
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.tooling.preview.Preview
import com.obrato.app.R
import com.obrato.app.graphql.AppointmentQuery
import com.obrato.app.graphql.type.AppointmentParticipantFeedback
import com.obrato.app.graphql.type.AppointmentRecurrenceFrequency
import com.obrato.app.services.Weekday
import com.obrato.app.ui.appointments.AppointmentViewModel
import com.obrato.app.ui.theme.ObraToTheme
import com.obrato.app.ui.theme.green
import com.obrato.app.ui.theme.items.Avatar
import com.obrato.app.ui.theme.items.LayoutLoading
import com.obrato.app.ui.theme.items.LayoutMessage
import com.obrato.app.ui.theme.marginDefault
import com.obrato.app.ui.theme.marginSmall
import com.obrato.app.ui.theme.red
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Locale

/**
 * Nothing is sent from here; every answer goes out through onFeedbackSelection as a feedback value
 * plus the current note text, and onReload is only reachable from the error message.
 */
@Composable
fun AppointmentDetailsLayout(
    viewModel: AppointmentViewModel,
    userId: Int,
    onReload: () -> Unit,
    onFeedbackSelection: (AppointmentParticipantFeedback, String) -> Unit
) {
    // Without an initial value this is null until the live data holds an appointment, and a null
    // appointment leads to the placeholder branch below.
    val appointment = viewModel.appointmentLiveData.observeAsState().value
    // Defaults to true, so before the loading live data reports anything the spinner is shown
    // rather than the error message.
    val loading = viewModel.loadingLiveData.observeAsState(true).value

    // The error message with its retry action appears only when there is no appointment and
    // loading has finished; a loaded appointment is shown even while loading is still true.
    if (appointment == null) {
        if (loading) {
            LayoutLoading()
        } else {
            LayoutMessage(
                stringResource(R.string.loading_error),
                Icons.Filled.WifiOff,
                { onReload() }
            )
        }
        // Returning early keeps every step below from running with a null appointment, including
        // the remembered state, which is created only once an appointment is present.
        return
    }

    // Participation entry of the current user, if the user is invited
    val userParticipant: AppointmentQuery.Participant? =
        appointment.participants.find { it?.user?.id == userId }
    // Read from the clock on each recomposition, so the buttons switch to disabled only when
    // something recomposes this function after the start time.
    val appointmentHasStarted: Boolean = Instant.now().isAfter(appointment.startDate)
    // Remembered so the dialog stays open across recompositions. The content's note button sets
    // it, and each dialog button and an outside dismiss clear it.
    val showNoteDialogState = remember { mutableStateOf(false) }
    // Seeded once from the user's saved note, or empty when there is none or the user is not
    // invited. Because remember has no key, a later change to feedbackMessage in the live data
    // does not reset what the user has typed.
    val messageState = remember { mutableStateOf(userParticipant?.feedbackMessage ?: "") }

    // The dialog is composed outside the theme wrapper below, so it does not pick up
    // ObraToTheme styling from this function.
    if (showNoteDialogState.value) {
        // Both buttons and the text field get the same state objects as the content, so edits in
        // the field show up in the answer card at once.
        AlertDialog(
            onDismissRequest = { showNoteDialogState.value = false },
            confirmButton = {
                NoteDialogConfirmButton(
                    userParticipant = userParticipant,
                    appointmentHasStarted = appointmentHasStarted,
                    onFeedbackSelection = onFeedbackSelection,
                    showNoteDialogState = showNoteDialogState,
                    messageState = messageState
                )
            },
            dismissButton = {
                NoteDialogDismissButton(showNoteDialogState)
            },
            title = {
                NoteDialogTitle()
            },
            text = {
                NoteDialogText(messageState)
            }
        )
    }

    // Only the content below is themed; see the dialog note above.
    ObraToTheme {
        Surface {
            AppointmentDetailsContent(
                appointment = appointment,
                userParticipant = userParticipant,
                appointmentHasStarted = appointmentHasStarted,
                onFeedbackSelection = onFeedbackSelection,
                showNoteDialogState = showNoteDialogState,
                messageState = messageState
            )
        }
    }
}

/**
 * Details of the appointment and, for an invited user, their answer. Accept and decline send the
 * note typed so far; both are disabled once the appointment has started.
 */
@Composable
private fun AppointmentDetailsContent(
    appointment: AppointmentQuery.Appointment,
    userParticipant: AppointmentQuery.Participant?,
    appointmentHasStarted: Boolean,
    onFeedbackSelection: (AppointmentParticipantFeedback, String) -> Unit,
    showNoteDialogState: MutableState<Boolean>,
    messageState: MutableState<String>
) {
    // Passed to recurrenceString, which is a plain function and so cannot use stringResource.
    val context = LocalContext.current
    // Shown in the device's zone, e.g. "05.03.2024, 14:07".
    val dateFormatter = DateTimeFormatter.ofPattern("dd.MM.yyyy, HH:mm")
        .withLocale(Locale.getDefault())
        .withZone(ZoneId.systemDefault())

    // The whole page scrolls, so a long description or note pushes the answer card down instead of
    // being cut off.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(marginDefault),
        verticalArrangement = Arrangement.spacedBy(marginDefault)
    ) {
        Card(modifier = Modifier.fillMaxWidth()) {
            Column(modifier = Modifier.padding(marginDefault), verticalArrangement = Arrangement.spacedBy(marginDefault)) {
                Row(horizontalArrangement = Arrangement.spacedBy(marginDefault), verticalAlignment = Alignment.CenterVertically) {
                    // The organization's avatar and name head the card at 60 dp.
                    Avatar(appointment.organization.avatarURL, appointment.organization.name, 60.dp)
                    Column(verticalArrangement = Arrangement.spacedBy(marginSmall)) {
                        Text(text = appointment.name, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                        Text(text = appointment.organization.name, fontSize = 16.sp)
                    }
                }
                // The formatter carries a zone, which formatting an Instant needs for day, month
                // and year fields; without withZone the format call would fail.
                AppointmentDetailsRow(Icons.Outlined.Timer, stringResource(R.string.appointment_details_start), dateFormatter.format(appointment.startDate))
                AppointmentDetailsRow(Icons.Outlined.TimerOff, stringResource(R.string.appointment_details_end), dateFormatter.format(appointment.endDate))
                // Always shown; an appointment without recurrence shows the "none" text from
                // recurrenceString.
                AppointmentDetailsRow(Icons.Filled.Repeat, stringResource(R.string.appointment_details_recurrence), recurrenceString(context, appointment))
                // The creator row appears only when a creator is present. A creator without a
                // display name falls back to the unknown-user text.
                appointment.creator?.let {
                    AppointmentDetailsRow(
                        Icons.Filled.Person,
                        stringResource(R.string.appointment_details_creator),
                        it.displayName ?: stringResource(R.string.alarm_details_unknown_user)
                    )
                }
                // A blank description, including one made only of spaces, hides this row entirely.
                if (appointment.description.isNotBlank()) {
                    AppointmentDetailsRow(Icons.AutoMirrored.Filled.Message, stringResource(R.string.appointment_details_description), appointment.description)
                }
            }
        }

        // The answer card, and with it every way to send feedback or open the note dialog, exists
        // only for a user found among the participants.
        if (userParticipant != null) {
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(marginDefault), verticalArrangement = Arrangement.spacedBy(marginDefault)) {
                    Text(stringResource(R.string.appointment_details_answer_header), fontSize = 18.sp)
                    Text(
                        text = when (userParticipant.feedback) {
                            AppointmentParticipantFeedback.ACCEPTED -> stringResource(R.string.appointment_details_answer_accepted)
                            AppointmentParticipantFeedback.DECLINED -> stringResource(R.string.appointment_details_answer_declined)
                            else -> stringResource(R.string.appointment_details_answer_waiting)
                        },
                        fontSize = 16.sp
                    )
                    // Reads the shared note state rather than the saved message, so text typed in
                    // the dialog appears here before anything has been sent.
                    if (messageState.value.isNotBlank()) {
                        AppointmentDetailsRow(Icons.AutoMirrored.Filled.Notes, stringResource(R.string.appointment_details_note), messageState.value)
                    }
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(marginDefault)) {
                        // Sends ACCEPTED with whatever note is in the state now. Both answer
                        // buttons take weight 1, so they split the row's width evenly.
                        Button(
                            onClick = { onFeedbackSelection(AppointmentParticipantFeedback.ACCEPTED, messageState.value) },
                            enabled = !appointmentHasStarted,
                            modifier = Modifier.weight(1f),
                            colors = ButtonDefaults.buttonColors(backgroundColor = green, contentColor = Color.White)
                        ) {
                            Text(stringResource(R.string.appointment_details_accept))
                        }
                        // Same as accept but with DECLINED, and it is disabled under the same
                        // condition once the start has passed.
                        Button(
                            onClick = { onFeedbackSelection(AppointmentParticipantFeedback.DECLINED, messageState.value) },
                            enabled = !appointmentHasStarted,
                            modifier = Modifier.weight(1f),
                            colors = ButtonDefaults.buttonColors(backgroundColor = red, contentColor = Color.White)
                        ) {
                            Text(stringResource(R.string.appointment_details_decline))
                        }
                    }
                    // Only opens the dialog; the note is sent either from the dialog's confirm
                    // button or with the next accept or decline.
                    OutlinedButton(
                        onClick = { showNoteDialogState.value = true },
                        enabled = !appointmentHasStarted,
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Text(stringResource(R.string.appointment_details_note_button))
                    }
                }
            }
        }
    }
}

/**
 * The label text is used only as the icon's content description for accessibility; only the value
 * text is visible next to the icon.
 */
@Composable
private fun AppointmentDetailsRow(icon: ImageVector, contentDescription: String, text: String) {
    // Top alignment keeps the icon beside the first line when the value wraps over several lines.
    Row(horizontalArrangement = Arrangement.spacedBy(marginDefault), verticalAlignment = Alignment.Top) {
        Icon(icon, contentDescription)
        Text(text = text, fontSize = 16.sp)
    }
}

/**
 * Keeps the note and closes the dialog. An answer already given is sent again with the new note;
 * before the first answer the note waits for accept or decline.
 */
@Composable
private fun NoteDialogConfirmButton(
    userParticipant: AppointmentQuery.Participant?,
    appointmentHasStarted: Boolean,
    onFeedbackSelection: (AppointmentParticipantFeedback, String) -> Unit,
    showNoteDialogState: MutableState<Boolean>,
    messageState: MutableState<String>
) {
    // Closing the dialog first means it is hidden whether or not a callback follows.
    TextButton(
        onClick = {
            showNoteDialogState.value = false
            if (userParticipant != null && userParticipant.feedback != AppointmentParticipantFeedback.WAITING) {
                onFeedbackSelection(userParticipant.feedback, messageState.value)
            }
        },
        enabled = !appointmentHasStarted
    ) {
        // Disabled after the start, matching the buttons that open the dialog and send answers.
        Text(stringResource(R.string.dialog_done))
    }
}

@Composable
private fun NoteDialogDismissButton(showNoteDialogState: MutableState<Boolean>) {
    // Only hides the dialog. The note state keeps whatever was typed, because the text field
    // writes to it directly.
    TextButton(onClick = { showNoteDialogState.value = false }) {
        Text(stringResource(R.string.dialog_cancel))
    }
}

@Composable
private fun NoteDialogTitle() {
    Text(stringResource(R.string.appointment_details_note))
}

@Composable
private fun NoteDialogText(messageState: MutableState<String>) {
    // maxLines caps the visible height at five lines and scrolls beyond that; it does not limit
    // how much text can be entered.
    OutlinedTextField(
        value = messageState.value,
        onValueChange = { messageState.value = it },
        modifier = Modifier.fillMaxWidth(),
        label = { Text(stringResource(R.string.appointment_details_note_hint)) },
        maxLines = 5
    )
}

/**
 * A missing recurrence or ONCE returns the "none" text at once. Otherwise the text is built in a
 * fixed order: frequency, then days, week, until date and count, each part appended only when
 * present. No separators are added here, so spacing and punctuation between the parts come from
 * the string resources.
 */
private fun recurrenceString(context: Context, appointment: AppointmentQuery.Appointment): String {
    val recurrence = appointment.recurrence

    if (recurrence == null || recurrence.frequency == AppointmentRecurrenceFrequency.ONCE) {
        return context.getString(R.string.appointment_recurrence_none)
    }

    return buildString {
        when (recurrence.frequency) {
            AppointmentRecurrenceFrequency.ONCE -> {
                return context.getString(R.string.appointment_recurrence_frequency_once)
            }
            // An interval of 1 uses the plain wording; any other interval is formatted into the
            // interval string, so a DAILY recurrence with interval 3 uses the daily interval text
            // with 3 filled in.
            AppointmentRecurrenceFrequency.DAILY ->
                append(
                    if (recurrence.interval == 1)
                        context.getString(R.string.appointment_recurrence_frequency_daily)
                    else
                        context.getString(
                            R.string.appointment_recurrence_frequency_daily_interval,
                            recurrence.interval
                        )
                )
            // Weekly, monthly and yearly follow the same rule as daily, choosing between the plain
            // text and the interval text.
            AppointmentRecurrenceFrequency.WEEKLY ->
                append(
                    if (recurrence.interval == 1)
                        context.getString(R.string.appointment_recurrence_frequency_weekly)
                    else
                        context.getString(
                            R.string.appointment_recurrence_frequency_weekly_interval,
                            recurrence.interval
                        )
                )
            AppointmentRecurrenceFrequency.MONTHLY ->
                append(
                    if (recurrence.interval == 1)
                        context.getString(R.string.appointment_recurrence_frequency_monthly)
                    else
                        context.getString(
                            R.string.appointment_recurrence_frequency_monthly_interval,
                            recurrence.interval
                        )
                )
            AppointmentRecurrenceFrequency.YEARLY ->
                append(
                    if (recurrence.interval == 1)
                        context.getString(R.string.appointment_recurrence_frequency_yearly)
                    else
                        context.getString(
                            R.string.appointment_recurrence_frequency_yearly_interval,
                            recurrence.interval
                        )
                )
            else -> {
            }
        }

        // Each key goes through Weekday.fromKey, with null passed on as -1, and
        // weekdayToDayOfWeek. LocalDateTime.now().with(dayOfWeek) moves today to that weekday only
        // so that "EEEE" can print its full name in the device locale. joinToString uses ", ", so
        // the preview's MONDAY and FRIDAY give "Monday, Friday" under an English locale.
        recurrence.days?.let { it ->
            val daysString = it.joinToString { weekday: Int? ->
                DateTimeFormatter
                    .ofPattern("EEEE")
                    .withLocale(Locale.getDefault())
                    .withZone(ZoneId.systemDefault())
                    .format(
                        LocalDateTime.now().with(
                            Weekday.weekdayToDayOfWeek(
                                Weekday.fromKey(
                                    weekday ?: -1
                                )
                            )
                        )
                    )
            }

            // The joined names are placed into the days text as one argument.
            append(
                context.getString(
                    R.string.appointment_recurrence_days,
                    daysString
                )
            )
        }

        // The weekday name comes from the appointment's start date in the device zone, not from
        // the days list. For example, week 2 with a start on a Tuesday gives the p2 text with
        // "Tuesday" filled in.
        recurrence.week?.let {
            val startDayOfWeek = DateTimeFormatter
                .ofPattern("EEEE")
                .withLocale(Locale.getDefault())
                .withZone(ZoneId.systemDefault())
                .format(
                    LocalDateTime.now().with(
                        appointment.startDate.atZone(
                            ZoneId.systemDefault()
                        ).dayOfWeek
                    )
                )

            // Only -4 to -1 and 1 to 4 have texts; 0 or any other value appends an empty string,
            // so the week part then adds nothing.
            append(
                when (it) {
                    -4 -> context.getString(R.string.appointment_recurrence_week_n4, startDayOfWeek)
                    -3 -> context.getString(R.string.appointment_recurrence_week_n3, startDayOfWeek)
                    -2 -> context.getString(R.string.appointment_recurrence_week_n2, startDayOfWeek)
                    -1 -> context.getString(R.string.appointment_recurrence_week_n1, startDayOfWeek)
                    1 -> context.getString(R.string.appointment_recurrence_week_p1, startDayOfWeek)
                    2 -> context.getString(R.string.appointment_recurrence_week_p2, startDayOfWeek)
                    3 -> context.getString(R.string.appointment_recurrence_week_p3, startDayOfWeek)
                    4 -> context.getString(R.string.appointment_recurrence_week_p4, startDayOfWeek)
                    else -> ""
                }
            )
        }

        // Only the date is shown, in the device zone, without the time of day used in the start
        // and end rows.
        recurrence.until?.let {
            val string = DateTimeFormatter
                .ofPattern("dd.MM.yyyy")
                .withLocale(Locale.getDefault())
                .withZone(ZoneId.systemDefault())
                .format(it)

            append(context.getString(R.string.appointment_recurrence_until, string))
        }

        // The count is passed twice: first to choose the plural form by the locale's rules, such
        // as the "one" form for 1 and "other" for 7 in English, and then as the format argument.
        recurrence.count?.let {
            append(
                context.resources.getQuantityString(
                    R.plurals.appointment_recurrence_count,
                    it,
                    it
                )
            )
        }
    }
}

/**
 * The start is set to the current instant, so by the time the layout reads the clock the start has
 * passed and every answer control is disabled. The participant has ACCEPTED, and the recurrence is
 * weekly with interval 2 on Monday and Friday.
 */
@Composable
@Preview
private fun DetailsFragmentLayoutTest_MultipleDays_WithRecurrence_WithCreator_InvitedWithResponse_AlreadyStarted() {
    // The view model is built directly and its appointment value is set before the layout first
    // observes it, so the preview skips the loading branch.
    val viewModel = AppointmentViewModel().apply {
        appointmentLiveData.value = AppointmentQuery.Appointment(
            id = 0,
            organization = AppointmentQuery.Organization("ACME AG", null, 0, ""),
            name = "Termin",
            description = "Das ist ein Termin!",
            creator = AppointmentQuery.Creator("Peter Parker", null, 0, ""),
            startDate = Instant.now(),
            endDate = Instant.now().plus(1, ChronoUnit.DAYS),
            participants = listOf(
                AppointmentQuery.Participant(
                    user = AppointmentQuery.User(1, "Peter Parker", null, ""),
                    feedback = AppointmentParticipantFeedback.ACCEPTED,
                    feedbackMessage = ""
                )
            ),
            recurrence = AppointmentQuery.Recurrence(
                AppointmentRecurrenceFrequency.WEEKLY,
                2,
                listOf(Weekday.MONDAY.value, Weekday.FRIDAY.value),
                null,
                7,
                null,
                null
            ),
            __typename = ""
        )
    }

    // userId 1 matches the participant's user id 1, so the answer card is shown.
    AppointmentDetailsLayout(
        viewModel = viewModel,
        userId = 1,
        onReload = {},
        onFeedbackSelection = { _, _ -> }
    )
}

/**
 * DECLINED with a long note, which seeds the note state and shows a wrapped note row. The start
 * lies five minutes ahead, so the controls are enabled.
 */
@Composable
@Preview
private fun DetailsFragmentLayoutTest_SingleDay_NoRecurrence_WithCreator_InvitedWithResponseWithMessage_NotStarted() {
    val viewModel = AppointmentViewModel().apply {
        appointmentLiveData.value = AppointmentQuery.Appointment(
            id = 0,
            organization = AppointmentQuery.Organization("ACME AG", null, 0, ""),
            name = "Termin",
            description = "Das ist ein Termin!",
            creator = AppointmentQuery.Creator("Peter Parker", null, 0, ""),
            startDate = Instant.now().plus(5, ChronoUnit.MINUTES),
            endDate = Instant.now().plus(10, ChronoUnit.MINUTES),
            participants = listOf(
                AppointmentQuery.Participant(
                    user = AppointmentQuery.User(1, "Peter Parker", null, ""),
                    feedback = AppointmentParticipantFeedback.DECLINED,
                    feedbackMessage = "Gar kein Bock, komme aber trotzdem. Und hinterlasse euch einen extra langen Text. Das habt ihr jetzt davon! HA HA HA!"
                )
            ),
            recurrence = null,
            __typename = ""
        )
    }

    AppointmentDetailsLayout(
        viewModel = viewModel,
        userId = 1,
        onReload = {},
        onFeedbackSelection = { _, _ -> }
    )
}

/**
 * DECLINED with an empty note, so the note row stays hidden until something is typed in the
 * dialog.
 */
@Composable
@Preview
private fun DetailsFragmentLayoutTest_SingleDay_NoRecurrence_WithCreator_InvitedWithResponseWithoutMessage_NotStarted() {
    val viewModel = AppointmentViewModel().apply {
        appointmentLiveData.value = AppointmentQuery.Appointment(
            id = 0,
            organization = AppointmentQuery.Organization("ACME AG", null, 0, ""),
            name = "Termin",
            description = "Das ist ein Termin!",
            creator = AppointmentQuery.Creator("Peter Parker", null, 0, ""),
            startDate = Instant.now().plus(5, ChronoUnit.MINUTES),
            endDate = Instant.now().plus(10, ChronoUnit.MINUTES),
            participants = listOf(
                AppointmentQuery.Participant(
                    user = AppointmentQuery.User(1, "Peter Parker", null, ""),
                    feedback = AppointmentParticipantFeedback.DECLINED,
                    feedbackMessage = ""
                )
            ),
            recurrence = null,
            __typename = ""
        )
    }

    AppointmentDetailsLayout(
        viewModel = viewModel,
        userId = 1,
        onReload = {},
        onFeedbackSelection = { _, _ -> }
    )
}

/**
 * WAITING shows the waiting text; confirming the note dialog here only closes it and sends
 * nothing.
 */
@Composable
@Preview
private fun DetailsFragmentLayoutTest_SingleDay_NoRecurrence_WithCreator_InvitedNoResponse_NotStarted() {
    val viewModel = AppointmentViewModel().apply {
        appointmentLiveData.value = AppointmentQuery.Appointment(
            id = 0,
            organization = AppointmentQuery.Organization("ACME AG", null, 0, ""),
            name = "Termin",
            description = "Das ist ein Termin!",
            creator = AppointmentQuery.Creator("Peter Parker", null, 0, ""),
            startDate = Instant.now().plus(5, ChronoUnit.MINUTES),
            endDate = Instant.now().plus(10, ChronoUnit.MINUTES),
            participants = listOf(
                AppointmentQuery.Participant(
                    user = AppointmentQuery.User(1, "Peter Parker", null, ""),
                    feedback = AppointmentParticipantFeedback.WAITING,
                    feedbackMessage = ""
                )
            ),
            recurrence = null,
            __typename = ""
        )
    }

    AppointmentDetailsLayout(
        viewModel = viewModel,
        userId = 1,
        onReload = {},
        onFeedbackSelection = { _, _ -> }
    )
}

/**
 * No participants, so no answer card is shown, and with no creator the creator row is left out as
 * well.
 */
@Composable
@Preview
private fun DetailsFragmentLayoutTest_SingleDay_NoRecurrence_NoCreator_NotInvited_NotStarted() {
    val viewModel = AppointmentViewModel().apply {
        appointmentLiveData.value = AppointmentQuery.Appointment(
            id = 0,
            organization = AppointmentQuery.Organization("ACME AG", null, 0, ""),
            name = "Termin",
            description = "Das ist ein Termin!",
            creator = null,
            startDate = Instant.now().plus(5, ChronoUnit.MINUTES),
            endDate = Instant.now().plus(10, ChronoUnit.MINUTES),
            participants = listOf(),
            recurrence = null,
            __typename = ""
        )
    }

    AppointmentDetailsLayout(
        viewModel = viewModel,
        userId = 1,
        onReload = {},
        onFeedbackSelection = { _, _ -> }
    )
}
