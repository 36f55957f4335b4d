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

// Scaffold body of the appointment creation screen: a Surface padded by the scaffold insets.
internal class AppointmentCreationLayoutSurfaceContent(
    private val organizationOptionsDelegate: State<List<Organization>>,
    private val shimmerInstance: Shimmer,
    private val onOrganizationSelected: (Int) -> Unit,
    private val selectedOrganizationIDDelegate: State<Int>,
    private val viewModel: AppointmentCreationViewModel,
    private val appointmentNameDelegate: State<String>,
    private val appointmentDescriptionDelegate: State<String>,
    private val organizationDataLoaded: Boolean,
    private val openUserPicker: () -> Unit,
    private val usersLiveDataDelegate: State<List<User>>,
    private val appointmentSelectedUsersDelegate: State<List<Int>>,
    private val openLabelPicker: () -> Unit,
    private val labelsLiveDataDelegate: State<List<Label>>,
    private val appointmentSelectedLabelsDelegate: State<List<Int>>,
    private val appointmentLabelParticipantSyncDelegate: State<Boolean>,
    private val openDateTimePicker: (DateTimeInput) -> Unit,
    private val appointmentStartTimeDelegate: State<Instant>,
    private val appointmentEndTimeDelegate: State<Instant>,
    private val notificationDateSelectionDelegate: MutableState<NotificationDateOption>,
    private val notificationDateOptions: List<NotificationDateOption>,
    private val appointmentNotificationDateDelegate: State<Instant>,
    private val recurrencePresetOptions: List<RecurrencePresetOption>,
    private val appointmentRecurrencePresetDelegate: State<RecurrencePreset>,
    private val appointmentRecurrenceCustomAmountDelegate: State<String>,
    private val recurrenceCustomUnitOptions: List<RecurrenceCustomUnitOption>,
    private val appointmentRecurrenceCustomUnitDelegate: State<RecurrenceCustomUnit>,
    private val recurrenceWeekDayOptions: List<RecurrenceWeekdayOption>,
    private val appointmentRecurrenceWeekDaysDelegate: State<List<Weekday>>,
    private val recurrenceMonthDayOptions: List<RecurrenceMonthDayOption>,
    private val appointmentRecurrenceMonthDayDelegate: State<RecurrenceMonthDay>,
    private val recurrenceEndOptions: List<RecurrenceEndOption>,
    private val appointmentRecurrenceEndDelegate: State<RecurrenceEnd>,
    private val appointmentRecurrenceEndDateDelegate: State<Instant>,
    private val appointmentRecurrenceEndCountDelegate: State<String>,
    private val create: () -> Unit,
    private val formValid: Boolean
) {
    // Holds every piece of screen state as a constructor field, so the body can be called again
    // with only the scaffold padding. Values typed as State are read inside the inner content, not
    // here, which keeps recomposition scoped to the parts that use them.
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        // The scaffold's padding is applied to the Surface itself, so the inner form never draws
        // under the top bar or bottom bar. If the padding is dropped, the first fields and the
        // create action can be hidden behind the bars.
        Surface(
            modifier = Modifier.padding(paddingValues), content = {
                AppointmentCreationSurfaceInnerContent(
                    organizationOptionsDelegate = organizationOptionsDelegate,
                    shimmerInstance = shimmerInstance,
                    onOrganizationSelected = onOrganizationSelected,
                    selectedOrganizationIDDelegate = selectedOrganizationIDDelegate,
                    viewModel = viewModel,
                    appointmentNameDelegate = appointmentNameDelegate,
                    appointmentDescriptionDelegate = appointmentDescriptionDelegate,
                    organizationDataLoaded = organizationDataLoaded,
                    openUserPicker = openUserPicker,
                    usersLiveDataDelegate = usersLiveDataDelegate,
                    appointmentSelectedUsersDelegate = appointmentSelectedUsersDelegate,
                    openLabelPicker = openLabelPicker,
                    labelsLiveDataDelegate = labelsLiveDataDelegate,
                    appointmentSelectedLabelsDelegate = appointmentSelectedLabelsDelegate,
                    appointmentLabelParticipantSyncDelegate = appointmentLabelParticipantSyncDelegate,
                    openDateTimePicker = openDateTimePicker,
                    appointmentStartTimeDelegate = appointmentStartTimeDelegate,
                    appointmentEndTimeDelegate = appointmentEndTimeDelegate,
                    notificationDateSelectionDelegate = notificationDateSelectionDelegate,
                    notificationDateOptions = notificationDateOptions,
                    appointmentNotificationDateDelegate = appointmentNotificationDateDelegate,
                    recurrencePresetOptions = recurrencePresetOptions,
                    appointmentRecurrencePresetDelegate = appointmentRecurrencePresetDelegate,
                    appointmentRecurrenceCustomAmountDelegate = appointmentRecurrenceCustomAmountDelegate,
                    recurrenceCustomUnitOptions = recurrenceCustomUnitOptions,
                    appointmentRecurrenceCustomUnitDelegate = appointmentRecurrenceCustomUnitDelegate,
                    recurrenceWeekDayOptions = recurrenceWeekDayOptions,
                    appointmentRecurrenceWeekDaysDelegate = appointmentRecurrenceWeekDaysDelegate,
                    recurrenceMonthDayOptions = recurrenceMonthDayOptions,
                    appointmentRecurrenceMonthDayDelegate = appointmentRecurrenceMonthDayDelegate,
                    recurrenceEndOptions = recurrenceEndOptions,
                    appointmentRecurrenceEndDelegate = appointmentRecurrenceEndDelegate,
                    appointmentRecurrenceEndDateDelegate = appointmentRecurrenceEndDateDelegate,
                    appointmentRecurrenceEndCountDelegate = appointmentRecurrenceEndCountDelegate,
                    create = create,
                    formValid = formValid
                )()
            }
        )
    }
}
