/*
 * Lays out the appointment creation form as one vertically scrolling column, with an organization
 * dropdown at the top and, once an organization id is set, cards for name and description,
 * participants, date and time, and recurrence, followed by a create button. Its own state is only
 * the scroll position, the dropdown's expanded flag and its search query. Every other value comes
 * from the caller as State, MutableState or a plain value and is handed on to the section
 * composables together with the view model, which the sections use to write changes back. Whether
 * the button is enabled depends on the caller's formValid.
 */
package com.obrato.app.ui.appointments

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Card
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ExposedDropdownMenuBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.obrato.app.services.Label
import com.obrato.app.services.Organization
import com.obrato.app.services.User
import com.obrato.app.services.Weekday
import com.obrato.app.ui.theme.green
import com.obrato.app.ui.theme.marginDefault
import com.valentinilk.shimmer.Shimmer
import com.valentinilk.shimmer.shimmer
import java.time.Instant

/**
 * The form of the appointment creation screen: it passes the state and callbacks on to the section
 * composables. Most values arrive as State, so sections that read .value recompose when that value
 * changes.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
internal fun AppointmentCreationSurfaceInnerContent(
    organizationOptions: State<List<Organization>?>,
    shimmerInstance: Shimmer,
    onOrganizationSelected: (Int) -> Unit,
    selectedOrganizationId: State<Int?>,
    model: AppointmentCreationViewModel,
    appointmentName: State<String?>,
    appointmentDescription: State<String?>,
    organizationDataLoaded: Boolean,
    openUserPicker: () -> Unit,
    usersLiveData: State<List<User>?>,
    appointmentSelectedUsers: State<List<Int>?>,
    openLabelPicker: () -> Unit,
    labelsLiveData: State<List<Label>?>,
    appointmentSelectedLabels: State<List<Int>?>,
    appointmentLabelParticipantSync: State<Boolean?>,
    openDateTimePicker: (DateTimeInput) -> Unit,
    appointmentStartTime: State<Instant?>,
    appointmentEndTime: State<Instant?>,
    notificationDateSelection: MutableState<NotificationDateOption>,
    notificationDateOptions: List<NotificationDateOption>,
    appointmentNotificationDate: State<Instant?>,
    recurrencePresetOptions: List<RecurrencePresetOption>,
    appointmentRecurrencePreset: State<RecurrencePreset?>,
    appointmentRecurrenceCustomAmount: State<String?>,
    recurrenceCustomUnitOptions: List<RecurrenceCustomUnitOption>,
    appointmentRecurrenceCustomUnit: State<RecurrenceCustomUnit?>,
    recurrenceWeekDayOptions: List<RecurrenceWeekdayOption>,
    appointmentRecurrenceWeekDays: State<List<Weekday>?>,
    recurrenceMonthDayOptions: List<RecurrenceMonthDayOption>,
    appointmentRecurrenceMonthDay: State<RecurrenceMonthDay?>,
    recurrenceEndOptions: List<RecurrenceEndOption>,
    appointmentRecurrenceEnd: State<RecurrenceEnd?>,
    appointmentRecurrenceEndDate: State<Instant?>,
    appointmentRecurrenceEndCount: State<String?>,
    create: () -> Unit,
    formValid: Boolean
) {
    // The column scrolls vertically, so the four stacked cards and the button stay reachable when
    // together they are taller than the screen.
    Column(
        modifier = Modifier
            .padding(marginDefault)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(marginDefault),
        horizontalAlignment = Alignment.Start
    ) {
        // Organization selection
        var expanded by remember { mutableStateOf(false) }
        // The query uses rememberSaveable and survives configuration changes, while expanded uses
        // plain remember and is false again afterwards, so after a rotation the menu is closed but
        // the typed search text is kept.
        var organizationSearchQuery by rememberSaveable { mutableStateOf("") }


        // With null options the box shimmers as a loading placeholder and will not open. With an
        // empty list it neither shimmers nor opens. With at least one organization it opens and
        // closes on each expand request.
        ExposedDropdownMenuBox(
            expanded = expanded,
            onExpandedChange = {
                // Only toggle once there are organizations to choose from
                if (organizationOptions.value.isNullOrEmpty().not()) {
                    // Flipping the current value lets the same request both open and close the
                    // menu.
                    expanded = !expanded
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .then(if (organizationOptions.value == null) Modifier.shimmer(shimmerInstance) else Modifier)
        ) {

            // The query and expanded flag are held in this composable; the menu gets their values
            // plus setters, so it can change the search text or open and close itself without
            // owning that state.
            OrganizationDropdownMenu(
                searchQuery = organizationSearchQuery,
                onSearchQueryChange = { organizationSearchQuery = it },
                organizationOptions = organizationOptions,
                expanded = expanded,
                onExpandedChange = { expanded = it },
                onOrganizationSelected = onOrganizationSelected,
            )
        }

        // Reading .value here subscribes this composition to the selected id. Going from null to
        // an id adds the cards and the button, and going back to null removes them along with any
        // state remembered inside them.
        if (selectedOrganizationId.value != null) {
            Card(
                content = {
                    AppointmentNameAndDescription(
                        model = model,
                        appointmentName = appointmentName,
                        appointmentDescription = appointmentDescription
                    )
                }
            )
            // The participant section gets organizationDataLoaded as a plain Boolean and the same
            // Shimmer instance the dropdown uses, with the user and label lists and selections as
            // separate States.
            Card(
                content = {
                    ParticipantPickers(
                        organizationDataLoaded = organizationDataLoaded,
                        openUserPicker = openUserPicker,
                        shimmerInstance = shimmerInstance,
                        viewModel = model,
                        usersState = usersLiveData,
                        selectedUsersState = appointmentSelectedUsers,
                        openLabelPicker = openLabelPicker,
                        labelsState = labelsLiveData,
                        selectedLabelsState = appointmentSelectedLabels,
                        participantSyncState = appointmentLabelParticipantSync
                    )
                }
            )
            // The date and time section and the recurrence section below receive the same
            // openDateTimePicker callback; its DateTimeInput argument is what tells the picker
            // which value is being edited.
            Card(
                content = {
                    DateTimePickers(
                        onOpenDateTimePicker = openDateTimePicker,
                        appointmentStartTime = appointmentStartTime,
                        appointmentEndTime = appointmentEndTime,
                        notificationDateSelection = notificationDateSelection,
                        notificationDateOptions = notificationDateOptions,
                        model = model,
                        appointmentNotificationDate = appointmentNotificationDate
                    )
                }
            )
            // The recurrence choices arrive as fixed option lists, while the current selections
            // are States; the custom amount and end count are String? States rather than numbers.
            Card(
                content = {
                    RecurrenceOptions(
                        presetOptions = recurrencePresetOptions,
                        recurrencePreset = appointmentRecurrencePreset,
                        viewModel = model,
                        customAmount = appointmentRecurrenceCustomAmount,
                        customUnitOptions = recurrenceCustomUnitOptions,
                        customUnit = appointmentRecurrenceCustomUnit,
                        weekdayOptions = recurrenceWeekDayOptions,
                        weekDays = appointmentRecurrenceWeekDays,
                        monthDayOptions = recurrenceMonthDayOptions,
                        monthDay = appointmentRecurrenceMonthDay,
                        openDateTimePicker = openDateTimePicker,
                        endOptions = recurrenceEndOptions,
                        recurrenceEnd = appointmentRecurrenceEnd,
                        endDate = appointmentRecurrenceEndDate,
                        endCount = appointmentRecurrenceEndCount
                    )
                }
            )


            // Arrangement.End places the single button at the end edge of the full-width row.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                // Since formValid is a plain Boolean, the button's enabled state changes only when
                // the caller recomposes this function with a new value; a click simply calls the
                // caller's create.
                Button(
                    onClick = { create() },
                    enabled = formValid,
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = green,
                        contentColor = Color.White
                    ),
                    content = { AppointmentCreationButtonLabel() }
                )
            }
        }
    }
}
