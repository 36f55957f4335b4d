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
 * This class groups the state and callbacks for the appointment creation screen so that Content()
 * can pass them on to the section composables. Most values arrive as State, so sections that read
 * .value recompose when that value changes. The option lists and the two Booleans are fixed when
 * the object is constructed.
 */
private class AppointmentCreationLayoutContent(
    private val organizationOptions: State<List<Organization>?>,
    private val shimmerInstance: Shimmer,
    private val onOrganizationSelected: (Int) -> Unit,
    private val selectedOrganizationId: State<Int?>,
    private val model: AppointmentCreationViewModel,
    private val appointmentName: State<String>,
    private val appointmentDescription: State<String>,
    private val organizationDataLoaded: Boolean,
    private val openUserPicker: () -> Unit,
    private val usersLiveData: State<List<User>?>,
    private val appointmentSelectedUsers: State<List<Int>?>,
    private val openLabelPicker: () -> Unit,
    private val labelsLiveData: State<List<Label>?>,
    private val appointmentSelectedLabels: State<List<Int>?>,
    private val appointmentLabelParticipantSync: State<Boolean>,
    private val openDateTimePicker: (DateTimeInput) -> Unit,
    private val appointmentStartTime: State<Instant>,
    private val appointmentEndTime: State<Instant>,
    private val notificationDateSelection: MutableState<NotificationDateOption>,
    private val notificationDateOptions: List<NotificationDateOption>,
    private val appointmentNotificationDate: State<Instant>,
    private val recurrencePresetOptions: List<RecurrencePresetOption>,
    private val appointmentRecurrencePreset: State<RecurrencePreset>,
    private val appointmentRecurrenceCustomAmount: State<String>,
    private val recurrenceCustomUnitOptions: List<RecurrenceCustomUnitOption>,
    private val appointmentRecurrenceCustomUnit: State<RecurrenceCustomUnit>,
    private val recurrenceWeekDayOptions: List<RecurrenceWeekdayOption>,
    private val appointmentRecurrenceWeekDays: State<List<Weekday>?>,
    private val recurrenceMonthDayOptions: List<RecurrenceMonthDayOption>,
    private val appointmentRecurrenceMonthDay: State<RecurrenceMonthDay>,
    private val recurrenceEndOptions: List<RecurrenceEndOption>,
    private val appointmentRecurrenceEnd: State<RecurrenceEnd>,
    private val appointmentRecurrenceEndDate: State<Instant>,
    private val appointmentRecurrenceEndCount: State<String>,
    private val create: () -> Unit,
    private val formValid: Boolean
) {
    @Composable
    fun Content() {
        // The column scrolls because the form can outgrow the screen once all four cards are
        // shown. The spacing between children comes from the arrangement, so the cards set no
        // margins of their own.
        Column(
            modifier = Modifier
                .padding(marginDefault)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(marginDefault),
            horizontalAlignment = Alignment.Start
        ) {
            // Organization selection
            var expanded by remember { mutableStateOf(false) }
            // The search text is kept across configuration changes and process recreation through
            // rememberSaveable. Plain remember would lose it, which would reset the filter on
            // rotation.
            var organizationSearchQuery by rememberSaveable { mutableStateOf("") }


            ExposedDropdownMenuBox(
                expanded = expanded,
                onExpandedChange = {
                    // Only toggle once there are organizations to choose from
                    if (organizationOptions.value.isNullOrEmpty().not()) {
                        // This toggles rather than using the requested value, so a tap on an open
                        // box closes it. While the options are null (still loading) or empty, taps
                        // are ignored and the menu stays closed.
                        expanded = !expanded
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .then(if (organizationOptions.value == null) Modifier.shimmer(shimmerInstance) else Modifier)
            ) {

                // The query and the expanded flag are hoisted up to this level so the menu can
                // close itself through onExpandedChange, for example after a selection, and so it
                // shares the same source of truth as the surrounding box.
                OrganizationDropdownMenu(
                    searchQuery = organizationSearchQuery,
                    onSearchQueryChange = { organizationSearchQuery = it },
                    organizationOptions = organizationOptions,
                    expanded = expanded,
                    onExpandedChange = { expanded = it },
                    onOrganizationSelected = onOrganizationSelected,
                )
            }

            // Every form section and the create button stay hidden until an organization is
            // chosen, because participants, labels and the rest depend on which organization is
            // selected. A null id means nothing is chosen yet, so only the dropdown shows.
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
                // organizationDataLoaded controls whether the pickers show real data or a loading
                // state. The shared shimmerInstance keeps their placeholder animation in step with
                // the dropdown's.
                Card(
                    content = {
                        ParticipantPickers(
                            organizationDataLoaded = organizationDataLoaded,
                            openUserPicker = openUserPicker,
                            shimmerInstance = shimmerInstance,
                            model = model,
                            usersLiveData = usersLiveData,
                            appointmentSelectedUsers = appointmentSelectedUsers,
                            openLabelPicker = openLabelPicker,
                            labelsLiveData = labelsLiveData,
                            appointmentSelectedLabels = appointmentSelectedLabels,
                            appointmentLabelParticipantSync = appointmentLabelParticipantSync
                        )
                    }
                )
                // The same openDateTimePicker callback also goes to RecurrenceOptions. The
                // DateTimeInput argument tells the caller which field is being edited.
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
                Card(
                    content = {
                        RecurrenceOptions(
                            recurrencePresetOptions = recurrencePresetOptions,
                            appointmentRecurrencePreset = appointmentRecurrencePreset,
                            model = model,
                            appointmentRecurrenceCustomAmount = appointmentRecurrenceCustomAmount,
                            recurrenceCustomUnitOptions = recurrenceCustomUnitOptions,
                            appointmentRecurrenceCustomUnit = appointmentRecurrenceCustomUnit,
                            recurrenceWeekDayOptions = recurrenceWeekDayOptions,
                            appointmentRecurrenceWeekDays = appointmentRecurrenceWeekDays,
                            recurrenceMonthDayOptions = recurrenceMonthDayOptions,
                            appointmentRecurrenceMonthDay = appointmentRecurrenceMonthDay,
                            onOpenDateTimePicker = openDateTimePicker,
                            recurrenceEndOptions = recurrenceEndOptions,
                            appointmentRecurrenceEnd = appointmentRecurrenceEnd,
                            appointmentRecurrenceEndDate = appointmentRecurrenceEndDate,
                            appointmentRecurrenceEndCount = appointmentRecurrenceEndCount
                        )
                    }
                )


                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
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
}
