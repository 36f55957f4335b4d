/*
 * Lays out the body of the appointment creation screen by placing a Material Surface inside the
 * scaffold's insets and passing every form value, option list and callback to
 * AppointmentCreationSurfaceInnerContent. No State holder is read here; the holders themselves
 * travel down. The one MutableState, notificationDateSelection, lets the inner content write the
 * chosen notification option back. organizationDataLoaded and isFormValid arrive as plain
 * Booleans, so a change to either recomposes this function as well as the inner one. The shimmer
 * instance is also passed through unchanged for the inner content to use.
 */
package com.obrato.app.ui.appointments

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier

import com.obrato.app.services.Label
import com.obrato.app.services.Organization
import com.obrato.app.services.User
import com.obrato.app.services.Weekday
import com.valentinilk.shimmer.Shimmer

import java.time.Instant

/**
 * Scaffold body of the appointment creation screen: a Surface padded by the scaffold insets.
 * Values typed as State are read inside the inner content, not here, which keeps recomposition
 * scoped to the parts that use them.
 */
@Composable
internal fun AppointmentCreationScaffoldContent(
    paddingValues: PaddingValues,
    organizationOptions: State<List<Organization>?>,
    shimmerInstance: Shimmer,
    onOrganizationSelected: (Int) -> Unit,
    selectedOrganizationID: State<Int?>,
    viewModel: AppointmentCreationViewModel,
    appointmentName: State<String?>,
    appointmentDescription: State<String?>,
    organizationDataLoaded: Boolean,
    openUserPicker: () -> Unit,
    organizationUsers: State<List<User>?>,
    appointmentSelectedUsers: State<List<Int>?>,
    openLabelPicker: () -> Unit,
    organizationLabels: State<List<Label>?>,
    appointmentSelectedLabels: State<List<Int>?>,
    appointmentSelectedLabelParticipantSync: State<Boolean?>,
    openDateTimePicker: (DateTimeInput) -> Unit,
    appointmentStartTime: State<Instant?>,
    appointmentEndTime: State<Instant?>,
    notificationDateSelection: MutableState<NotificationDateOption>,
    notificationTimeOptions: List<NotificationDateOption>,
    notificationDateTime: State<Instant?>,
    recurrencePresetOptions: List<RecurrencePresetOption>,
    appointmentRecurrencePreset: State<RecurrencePreset?>,
    appointmentRecurrenceCustomAmount: State<String?>,
    appointmentRecurrenceCustomUnit: State<RecurrenceCustomUnit?>,
    recurrenceCustomUnitOptions: List<RecurrenceCustomUnitOption>,
    appointmentRecurrenceWeekDays: State<List<Weekday>?>,
    recurrenceWeekDayOptions: List<RecurrenceWeekdayOption>,
    appointmentRecurrenceMonthDay: State<RecurrenceMonthDay?>,
    recurrenceMonthDayOptions: List<RecurrenceMonthDayOption>,
    appointmentRecurrenceEnd: State<RecurrenceEnd?>,
    appointmentRecurrenceEndDate: State<Instant?>,
    recurrenceEndOptions: List<RecurrenceEndOption>,
    appointmentRecurrenceEndCount: State<String?>,
    create: () -> Unit,
    isFormValid: Boolean,
) {
    // The scaffold padding goes on the Surface's modifier, which Surface applies before its own
    // background, so the surface colour fills only the area inside the insets. Several arguments
    // are renamed on the way down: selectedOrganizationID becomes selectedOrganizationId,
    // viewModel becomes model, organizationUsers becomes usersLiveData, organizationLabels becomes
    // labelsLiveData, appointmentSelectedLabelParticipantSync becomes
    // appointmentLabelParticipantSync, notificationTimeOptions becomes notificationDateOptions,
    // notificationDateTime becomes appointmentNotificationDate, and isFormValid becomes formValid.
    // Anyone matching these against the inner composable must follow that mapping. The same holds
    // for anyone adding a field, which needs a new parameter in both functions plus the
    // pass-through here. Because every value is passed by name, reordering parameters in either
    // function does not change which value lands where.
    Surface(
        modifier = Modifier.padding(paddingValues), content = {
            AppointmentCreationSurfaceInnerContent(
                organizationOptions = organizationOptions,
                shimmerInstance = shimmerInstance,
                onOrganizationSelected = onOrganizationSelected,
                selectedOrganizationId = selectedOrganizationID,
                model = viewModel,
                appointmentName = appointmentName,
                appointmentDescription = appointmentDescription,
                organizationDataLoaded = organizationDataLoaded,
                openUserPicker = openUserPicker,
                usersLiveData = organizationUsers,
                appointmentSelectedUsers = appointmentSelectedUsers,
                openLabelPicker = openLabelPicker,
                labelsLiveData = organizationLabels,
                appointmentSelectedLabels = appointmentSelectedLabels,
                appointmentLabelParticipantSync = appointmentSelectedLabelParticipantSync,
                openDateTimePicker = openDateTimePicker,
                appointmentStartTime = appointmentStartTime,
                appointmentEndTime = appointmentEndTime,
                notificationDateSelection = notificationDateSelection,
                notificationDateOptions = notificationTimeOptions,
                appointmentNotificationDate = notificationDateTime,
                recurrencePresetOptions = recurrencePresetOptions,
                appointmentRecurrencePreset = appointmentRecurrencePreset,
                appointmentRecurrenceCustomAmount = appointmentRecurrenceCustomAmount,
                recurrenceCustomUnitOptions = recurrenceCustomUnitOptions,
                appointmentRecurrenceCustomUnit = appointmentRecurrenceCustomUnit,
                recurrenceWeekDayOptions = recurrenceWeekDayOptions,
                appointmentRecurrenceWeekDays = appointmentRecurrenceWeekDays,
                recurrenceMonthDayOptions = recurrenceMonthDayOptions,
                appointmentRecurrenceMonthDay = appointmentRecurrenceMonthDay,
                recurrenceEndOptions = recurrenceEndOptions,
                appointmentRecurrenceEnd = appointmentRecurrenceEnd,
                appointmentRecurrenceEndDate = appointmentRecurrenceEndDate,
                appointmentRecurrenceEndCount = appointmentRecurrenceEndCount,
                create = create,
                formValid = isFormValid
            )
        }
    )
}
