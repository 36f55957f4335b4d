/*
 * Composables for the appointment creation form: an organization search menu, name and description
 * fields, the create button label, the participant sync icon, the date fields and the notification
 * option rows. Each one reads its values from `State` objects handed in by the caller. Edits go
 * back in one of two ways: by writing the view model's mutable states directly (name, description,
 * notification date and recurrence-free date choices), or through callbacks (search query, menu
 * expansion, organization id, opening a picker). The chosen notification option lives in a
 * `MutableState` shared between `DateTimePickers` and the option rows. Its `days` value decides
 * both how the notification date is computed and whether the custom date field is shown.
 */
package com.obrato.app.ui.appointments

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ExposedDropdownMenuBox
import androidx.compose.material.ExposedDropdownMenuBoxScope
import androidx.compose.material.ExposedDropdownMenuDefaults
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material.icons.filled.SyncDisabled
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import com.obrato.app.R
import com.obrato.app.services.Organization
import com.obrato.app.ui.theme.marginDefault
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Search field and menu of the organizations the appointment can be created in. Typing filters
 * the menu by name; picking an entry puts its name into the field and closes the menu.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
internal fun ExposedDropdownMenuBoxScope.OrganizationDropdownMenu(
    searchQuery: String,
    onSearchQueryChange: (String) -> Unit,
    organizationOptions: State<List<Organization>?>,
    expanded: Boolean,
    onExpandedChange: (Boolean) -> Unit,
    onOrganizationSelected: (Int) -> Unit,
) {
    // Recomputed from the current query on every recomposition as a case-insensitive substring
    // match, so "club" keeps "Chess Club" and "Clubhouse". While the options are still null, the
    // result is an empty list, and the menu stays closed.
    val filteredOptions = organizationOptions.value
        ?.filter { it.name.contains(searchQuery, ignoreCase = true) }
        ?: emptyList()

    // The caller owns the query text, and typing reopens the menu so the narrowed list shows at
    // once. Typing alone never calls `onOrganizationSelected`, so the id picked last stays
    // reported until another row is picked.
    OutlinedTextField(
        value = searchQuery,
        onValueChange = {
            onSearchQueryChange(it)
            onExpandedChange(true)
        },
        modifier = Modifier.fillMaxWidth(),
        label = { Text(stringResource(R.string.appointment_creation_input_organization)) },
        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
        singleLine = true,
    )
    // An empty filter result closes the menu instead of showing an empty popup.
    ExposedDropdownMenu(
        expanded = expanded && filteredOptions.isNotEmpty(),
        onDismissRequest = { onExpandedChange(false) },
    ) {
        // A pick sets the query to the full name before closing the menu and reporting the id. The
        // field then shows the chosen name, and a later filter by that name still finds the entry.
        filteredOptions.forEach { organization ->
            DropdownMenuItem(onClick = {
                onSearchQueryChange(organization.name)
                onExpandedChange(false)
                onOrganizationSelected(organization.id)
            }) {
                Text(organization.name)
            }
        }
    }
}

/**
 * Name and description of the appointment; both are written straight to the view model.
 */
@Composable
internal fun AppointmentNameAndDescription(
    model: AppointmentCreationViewModel,
    appointmentName: State<String?>,
    appointmentDescription: State<String?>,
) {
    Column(
        modifier = Modifier.padding(all = marginDefault),
        verticalArrangement = Arrangement.spacedBy(marginDefault),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(stringResource(R.string.appointment_creation_header_appointment), fontSize = 18.sp)
        // A null name shows as an empty field. Each keystroke overwrites the view model value,
        // which comes back in through `appointmentName` on the next recomposition.
        OutlinedTextField(
            value = appointmentName.value ?: "",
            onValueChange = { model.appointmentName.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.appointment_creation_label_name)) },
            singleLine = true,
        )
        // Not single-line, so the description can wrap. `maxLines` caps the visible height at five
        // lines; it does not limit how much text can be entered.
        OutlinedTextField(
            value = appointmentDescription.value ?: "",
            onValueChange = { model.appointmentDescription.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.appointment_creation_label_description)) },
            maxLines = 5,
        )
    }
}

@Composable
internal fun AppointmentCreationButtonLabel() {
    Text(stringResource(R.string.appointment_creation_button_create))
}

/**
 * Icon of the toggle that keeps the participants in sync with the members of the chosen labels;
 * a null state shows as off.
 */
@Composable
internal fun ParticipantSyncIcon(participantSyncState: State<Boolean?>) {
    // Compared with `true` because the state is nullable, so both null and false take the off
    // branch.
    if (participantSyncState.value == true) {
        Icon(
            Icons.Filled.Sync,
            stringResource(R.string.appointment_creation_label_participant_sync),
            tint = MaterialTheme.colors.primary
        )
    } else {
        // The off icon keeps the default tint, while the on icon uses the primary color.
        Icon(Icons.Filled.SyncDisabled, stringResource(R.string.appointment_creation_label_participant_sync))
    }
}

/**
 * Start, end and notification of the appointment. The date fields only open the pickers; the
 * notification date has its own field only for the custom option (days == -1).
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
internal fun DateTimePickers(
    onOpenDateTimePicker: (DateTimeInput) -> Unit,
    appointmentStartTime: State<Instant?>,
    appointmentEndTime: State<Instant?>,
    notificationDateSelection: MutableState<NotificationDateOption>,
    notificationDateOptions: List<NotificationDateOption>,
    model: AppointmentCreationViewModel,
    appointmentNotificationDate: State<Instant?>,
) {
    // Shown in the device's zone, e.g. "05.03.2024, 14:07".
    val formatter = DateTimeFormatter.ofPattern("dd.MM.yyyy, HH:mm")
        .withLocale(Locale.getDefault())
        .withZone(ZoneId.systemDefault())
    // The notification menu's open flag is local to this composable and survives recompositions
    // through `remember`. It is passed into the menu content so that a row can close the menu.
    val notificationDateExpanded = remember { mutableStateOf(false) }

    Column(
        modifier = Modifier.padding(all = marginDefault),
        verticalArrangement = Arrangement.spacedBy(marginDefault),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(stringResource(R.string.appointment_creation_header_date), fontSize = 18.sp)
        // Disabled so the text can't be typed into. Taps are routed through `clickable` to the
        // picker for START, and the field only shows the formatted result or stays empty while no
        // time is set.
        OutlinedTextField(
            value = appointmentStartTime.value?.let { formatter.format(it) } ?: "",
            onValueChange = {},
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onOpenDateTimePicker(DateTimeInput.START) },
            enabled = false,
            label = { Text(stringResource(R.string.appointment_creation_label_start)) },
        )
        // Same pattern for END. Nothing here compares the end with the start.
        OutlinedTextField(
            value = appointmentEndTime.value?.let { formatter.format(it) } ?: "",
            onValueChange = {},
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onOpenDateTimePicker(DateTimeInput.END) },
            enabled = false,
            label = { Text(stringResource(R.string.appointment_creation_label_end)) },
        )
        // The expansion callback ignores the value it is given and flips the flag, so each tap on
        // the box toggles the menu.
        ExposedDropdownMenuBox(
            expanded = notificationDateExpanded.value,
            onExpandedChange = { notificationDateExpanded.value = !notificationDateExpanded.value },
            modifier = Modifier.fillMaxWidth()
        ) {
            NotificationDateDropdownMenuContent(
                notificationDateSelection = notificationDateSelection,
                notificationDateExpanded = notificationDateExpanded,
                notificationDateOptions = notificationDateOptions,
                viewModel = model,
                appointmentStartTime = appointmentStartTime
            )
        }
        // The custom option is the one with `days == -1`. Its date is chosen in the picker for
        // NOTIFICATION instead of being derived from the start time.
        if (notificationDateSelection.value.days == -1) {
            OutlinedTextField(
                value = appointmentNotificationDate.value?.let { formatter.format(it) } ?: "",
                onValueChange = {},
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onOpenDateTimePicker(DateTimeInput.NOTIFICATION) },
                enabled = false,
                label = { Text(stringResource(R.string.appointment_creation_label_notification_date)) },
            )
        }
    }
}

/**
 * Menu rows of the notification options. "Now" (0) notifies at once and the day options that
 * many calendar days before the start; the custom option (-1) keeps the date for its own field.
 */
@Composable
internal fun ColumnScope.NotificationDateOptionItems(
    notificationDateOptions: List<NotificationDateOption>,
    notificationDateSelection: MutableState<NotificationDateOption>,
    viewModel: AppointmentCreationViewModel,
    appointmentStartTime: State<Instant?>,
    notificationDateExpanded: MutableState<Boolean>,
) {
    // Each row's click first records the option and closes the menu, then sets the notification
    // date according to `days`.
    notificationDateOptions.forEach { option ->
        DropdownMenuItem(onClick = {
            notificationDateSelection.value = option
            notificationDateExpanded.value = false
            val startTime = appointmentStartTime.value
            if (option.days == 0) {
                // "Now" takes the time of the click, not the start time, so it doesn't follow
                // later changes to the start.
                viewModel.appointmentNotificationDate.value = Instant.now()
            } else if (option.days > 0 && startTime != null) {
                // The days are subtracted in the device zone, so the wall-clock time stays fixed
                // across a daylight-saving change. For example, a start of 10.03 at 09:00 with 2
                // days gives 08.03 at 09:00. Without a start time, and for the custom option, the
                // date is left unchanged.
                viewModel.appointmentNotificationDate.value = startTime
                    .atZone(ZoneId.systemDefault())
                    .minusDays(option.days.toLong())
                    .toInstant()
            }
        }) {
            Text(option.text)
        }
    }
}
