/*
 * Builds the appointment creation screen from an AppointmentCreationViewModel whose LiveData
 * fields are read as Compose state. It turns the start date into localized labels for the option
 * lists and checks the recurrence settings and the whole form. All of this goes, with the caller's
 * callbacks, to AppointmentCreationScaffoldContent inside a themed Scaffold. While the screen is
 * shown, an observer on the start date writes a default recurrence end date and weekday back into
 * the view model. The preview functions fill a fresh view model to show the loaded, loading and
 * empty states.
 */
package com.obrato.app.ui.appointments

import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.lifecycle.Observer
import com.obrato.app.R
import com.obrato.app.services.Organization
import com.obrato.app.services.OrganizationLocation
import com.obrato.app.services.Weekday
import com.obrato.app.ui.theme.ObraToTheme
import com.valentinilk.shimmer.ShimmerBounds
import com.valentinilk.shimmer.rememberShimmer
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale

/**
 * The five callbacks are not called here; they are passed to the scaffold content unchanged. The
 * start date is formatted on every composition, and DateTimeFormatter.format rejects null, so the
 * view model must hold a start date before this runs.
 */
@Composable
internal fun AppointmentCreationActivityLayout(
    viewModel: AppointmentCreationViewModel,
    onOrganizationSelected: (organizationID: Int) -> Unit,
    openUserPicker: () -> Unit,
    openLabelPicker: () -> Unit,
    openDateTimePicker: (input: DateTimeInput) -> Unit,
    create: () -> Unit,
) {
    // A single shimmer instance with window bounds is remembered here and passed down with the
    // organization options.
    val shimmerInstance = rememberShimmer(shimmerBounds = ShimmerBounds.Window)

    // observeAsState gives null until the LiveData has a value, so a null list and an empty list
    // are different states; the previews rely on this difference.
    val organizations = viewModel.organizationsLiveData.observeAsState()

    val selectedOrganizationID = viewModel.selectedOrganizationID.observeAsState()

    val organizationUsers = viewModel.usersLiveData.observeAsState()
    val organizationLabels = viewModel.labelsLiveData.observeAsState()

    // Empty lists count as loaded; only a missing value for users or labels keeps this false.
    // Example: users [] and labels unset gives false.
    val organizationDataLoaded = organizationUsers.value != null && organizationLabels.value != null

    val appointmentName = viewModel.appointmentName.observeAsState()
    val appointmentDescription = viewModel.appointmentDescription.observeAsState()

    val appointmentSelectedUsers = viewModel.appointmentSelectedUsers.observeAsState()
    val appointmentSelectedLabels = viewModel.appointmentSelectedLabels.observeAsState()
    // This is passed down as appointmentSelectedLabelParticipantSync.
    val appointmentLabelParticipantSync = viewModel.appointmentLabelParticipantSync.observeAsState()

    val appointmentStartTime = viewModel.appointmentStartDate.observeAsState()
    val appointmentEndTime = viewModel.appointmentEndDate.observeAsState()

    val appointmentNotificationDate = viewModel.appointmentNotificationDate.observeAsState()

    val appointmentRecurrencePreset = viewModel.appointmentRecurrencePreset.observeAsState()
    val appointmentRecurrenceCustomAmount = viewModel.appointmentRecurrenceCustomAmount.observeAsState()
    val appointmentRecurrenceCustomUnit = viewModel.appointmentRecurrenceCustomUnit.observeAsState()
    val appointmentRecurrenceWeekDays = viewModel.appointmentRecurrenceWeekDays.observeAsState()
    val appointmentRecurrenceMonthDay = viewModel.appointmentRecurrenceMonthDay.observeAsState()
    val appointmentRecurrenceEnd = viewModel.appointmentRecurrenceEnd.observeAsState()
    val appointmentRecurrenceEndDate = viewModel.appointmentRecurrenceEndDate.observeAsState()
    val appointmentRecurrenceEndCount = viewModel.appointmentRecurrenceEndCount.observeAsState()

    // Labels come from string resources on each composition. The custom entry carries -1, the only
    // negative value in the list.
    val notificationDateOptions = listOf(
        NotificationDateOption(stringResource(R.string.appointment_creation_input_notification_time_now), 0),
        NotificationDateOption(stringResource(R.string.appointment_creation_input_notification_time_1), 1),
        NotificationDateOption(stringResource(R.string.appointment_creation_input_notification_time_3), 3),
        NotificationDateOption(stringResource(R.string.appointment_creation_input_notification_time_5), 5),
        NotificationDateOption(stringResource(R.string.appointment_creation_input_notification_time_7), 7),
        NotificationDateOption(stringResource(R.string.appointment_creation_input_notification_time_14), 14),
        NotificationDateOption(stringResource(R.string.appointment_creation_input_notification_time_30), 30),
        NotificationDateOption(stringResource(R.string.appointment_creation_input_notification_time_custom), -1)
    )

    // The first option is the default selection, and rememberSaveable keeps it across
    // recompositions. The list above is rebuilt each time, but this state is created only once.
    val notificationDateSelection = rememberSaveable { mutableStateOf(notificationDateOptions[0]) }

    // Keeps the default recurrence end date and weekday in line with the start date
    val startDateObserver = remember(
        appointmentRecurrenceEnd, viewModel, appointmentStartTime, appointmentRecurrenceCustomUnit
    ) {
        // The remember keys are the State objects and the view model, which stay the same across
        // recompositions. So this observer is rebuilt rarely, and it reads each .value when it
        // runs rather than when it was created.
        Observer<Instant> {
            val startTimeValue = it

            // Unless the user chose an end date, the end date follows the start. It is set to the
            // start plus 30 calendar days in the system zone. Example: a start on the 10th at
            // 09:00 gives an end 30 days later, also at 09:00. NEVER, COUNT and an unset value all
            // take this branch.
            if (appointmentRecurrenceEnd.value != RecurrenceEnd.DATE) {
                val recurrenceEndCalendar = GregorianCalendar.from(ZonedDateTime.ofInstant(startTimeValue, ZoneId.systemDefault()))

                // Adding Calendar.DATE counts calendar days, so the clock time stays the same
                // across a daylight-saving change. Adding a fixed 30 × 24 hours would not.
                recurrenceEndCalendar.add(Calendar.DATE, 30)

                viewModel.appointmentRecurrenceEndDate.value = recurrenceEndCalendar.toInstant()
            }

            // Until the custom unit is WEEKLY, the weekday list is reset to a single day: the
            // start's weekday in the system zone. Example: a start on a Tuesday gives [TUESDAY].
            // Once WEEKLY is chosen, the days the user picked are left as they are.
            if (appointmentRecurrenceCustomUnit.value != RecurrenceCustomUnit.WEEKLY) {
                viewModel.appointmentRecurrenceWeekDays.value = listOf(
                    Weekday.dayOfWeekToWeekday(startTimeValue!!.atZone(ZoneId.systemDefault()).dayOfWeek)
                )
            }
        }
    }

    // LiveData also delivers the current start value on registration if one is set, so the
    // defaults are applied immediately. The observer goes when the layout leaves the screen.
    DisposableEffect(startDateObserver) {
        // observeForever is not tied to a lifecycle, so the removal in onDispose is needed to stop
        // old observers from writing to the view model. When a key changes, the effect removes the
        // old observer before adding the new one, so only one is registered at a time.
        viewModel.appointmentStartDate.observeForever(startDateObserver)
        onDispose { viewModel.appointmentStartDate.removeObserver(startDateObserver) }
    }

    // "EEEE" gives the full weekday name in the default locale, for example "Tuesday" in English.
    // The same value feeds the weekly label and every month-day label.
    val startDayOfWeek = DateTimeFormatter
        .ofPattern("EEEE")
        .withLocale(Locale.getDefault())
        .withZone(ZoneId.systemDefault())
        .format(appointmentStartTime.value)

    // Rebuilt on each composition, so the labels follow the start date. Monthly uses "dd." and
    // yearly "dd.MM.": a start on 5 March gives "05." and "05.03.".
    val recurrencePresetOptions = listOf(
        RecurrencePresetOption(RecurrencePreset.ONCE, stringResource(R.string.appointment_creation_recurrence_preset_once)),
        RecurrencePresetOption(RecurrencePreset.DAILY, stringResource(R.string.appointment_creation_recurrence_preset_daily)),
        RecurrencePresetOption(
            RecurrencePreset.WEEKLY,
            stringResource(R.string.appointment_creation_recurrence_preset_weekly, startDayOfWeek)
        ),
        RecurrencePresetOption(
            RecurrencePreset.MONTHLY,
            stringResource(
                R.string.appointment_creation_recurrence_preset_monthly,
                DateTimeFormatter
                    .ofPattern("dd.")
                    .withLocale(Locale.getDefault())
                    .withZone(ZoneId.systemDefault())
                    .format(appointmentStartTime.value)
            )
        ),
        RecurrencePresetOption(
            RecurrencePreset.YEARLY,
            stringResource(
                R.string.appointment_creation_recurrence_preset_yearly,
                DateTimeFormatter
                    .ofPattern("dd.MM.")
                    .withLocale(Locale.getDefault())
                    .withZone(ZoneId.systemDefault())
                    .format(appointmentStartTime.value)
            )
        ),
        RecurrencePresetOption(RecurrencePreset.CUSTOM, stringResource(R.string.appointment_creation_recurrence_preset_custom))
    )

    // Each custom unit is paired with its label. The WEEKLY unit is the one that makes the weekday
    // list count in validation and in the start-date observer.
    val recurrenceCustomUnitOptions = listOf(
        RecurrenceCustomUnitOption(RecurrenceCustomUnit.DAILY, stringResource(R.string.appointment_creation_recurrence_custom_unit_daily)),
        RecurrenceCustomUnitOption(RecurrenceCustomUnit.WEEKLY, stringResource(R.string.appointment_creation_recurrence_custom_unit_weekly)),
        RecurrenceCustomUnitOption(RecurrenceCustomUnit.MONTHLY, stringResource(R.string.appointment_creation_recurrence_custom_unit_monthly)),
        RecurrenceCustomUnitOption(RecurrenceCustomUnit.YEARLY, stringResource(R.string.appointment_creation_recurrence_custom_unit_yearly)),
    )

    // The order is Monday to Sunday, whatever the locale's first day of the week.
    val recurrenceWeekDayOptions = listOf(
        RecurrenceWeekdayOption(Weekday.MONDAY, stringResource(R.string.monday)),
        RecurrenceWeekdayOption(Weekday.TUESDAY, stringResource(R.string.tuesday)),
        RecurrenceWeekdayOption(Weekday.WEDNESDAY, stringResource(R.string.wednesday)),
        RecurrenceWeekdayOption(Weekday.THURSDAY, stringResource(R.string.thursday)),
        RecurrenceWeekdayOption(Weekday.FRIDAY, stringResource(R.string.friday)),
        RecurrenceWeekdayOption(Weekday.SATURDAY, stringResource(R.string.saturday)),
        RecurrenceWeekdayOption(Weekday.SUNDAY, stringResource(R.string.sunday)),
    )

    // Every entry gets the start weekday as its format argument, including DATE.
    val recurrenceMonthDayOptions = listOf(
        RecurrenceMonthDayOption(RecurrenceMonthDay.DATE, stringResource(R.string.appointment_creation_recurrence_month_date, startDayOfWeek)),
        RecurrenceMonthDayOption(RecurrenceMonthDay.FIRST, stringResource(R.string.appointment_creation_recurrence_month_week_n1, startDayOfWeek)),
        RecurrenceMonthDayOption(RecurrenceMonthDay.SECOND, stringResource(R.string.appointment_creation_recurrence_month_week_n2, startDayOfWeek)),
        RecurrenceMonthDayOption(RecurrenceMonthDay.THIRD, stringResource(R.string.appointment_creation_recurrence_month_week_n3, startDayOfWeek)),
        RecurrenceMonthDayOption(RecurrenceMonthDay.FOURTH, stringResource(R.string.appointment_creation_recurrence_month_week_n4, startDayOfWeek)),
        RecurrenceMonthDayOption(RecurrenceMonthDay.LAST, stringResource(R.string.appointment_creation_recurrence_month_week_l1, startDayOfWeek)),
        RecurrenceMonthDayOption(RecurrenceMonthDay.SECOND_TO_LAST, stringResource(R.string.appointment_creation_recurrence_month_week_l2, startDayOfWeek)),
        RecurrenceMonthDayOption(RecurrenceMonthDay.THIRD_TO_LAST, stringResource(R.string.appointment_creation_recurrence_month_week_l3, startDayOfWeek)),
        RecurrenceMonthDayOption(RecurrenceMonthDay.FOURTH_TO_LAST, stringResource(R.string.appointment_creation_recurrence_month_week_l4, startDayOfWeek)),
    )

    // The chosen end decides which recurrence check below applies: DATE checks the end date and
    // COUNT checks the count.
    val recurrenceEndOptions = listOf(
        RecurrenceEndOption(RecurrenceEnd.NEVER, stringResource(R.string.appointment_creation_recurrence_end_option_never)),
        RecurrenceEndOption(RecurrenceEnd.DATE, stringResource(R.string.appointment_creation_recurrence_end_option_date)),
        RecurrenceEndOption(RecurrenceEnd.COUNT, stringResource(R.string.appointment_creation_recurrence_end_option_count)),
    )

    // Validation of the recurrence fields
    val recurrenceValid = when {
        // The branches are checked in order, and the first match decides. Any preset other than
        // CUSTOM is valid without checking amount, weekdays or end settings.
        appointmentRecurrencePreset.value != RecurrencePreset.CUSTOM -> true

        // A null, blank or non-numeric amount fails here, for example "abc". "-1" parses and is
        // rejected by the next branch.
        appointmentRecurrenceCustomAmount.value?.toIntOrNull() == null -> false

        appointmentRecurrenceCustomAmount.value!!.toInt() <= 0 -> false

        // The weekday list is dereferenced only for WEEKLY, so it may be null under other units.
        // Example: amount "2", WEEKLY, no days gives invalid.
        appointmentRecurrenceCustomUnit.value == RecurrenceCustomUnit.WEEKLY
            && appointmentRecurrenceWeekDays.value!!.isEmpty() -> false

        // With no end, the end date and count are ignored.
        appointmentRecurrenceEnd.value == RecurrenceEnd.NEVER -> true

        // The end date must be strictly after the start. An equal instant fails this branch and
        // reaches else, giving false.
        appointmentRecurrenceEnd.value == RecurrenceEnd.DATE
            &&
            appointmentStartTime.value!!.isBefore(
                appointmentRecurrenceEndDate.value
            ) -> true

        // The count must parse to a positive integer: "3" passes, while "0" and "" fail.
        appointmentRecurrenceEnd.value == RecurrenceEnd.COUNT ->
            appointmentRecurrenceEndCount.value?.toIntOrNull() != null
                && appointmentRecurrenceEndCount.value!!.toInt() > 0

        else -> false
    }

    // && stops at the first false. Until users and labels are loaded, none of the !! reads run, so
    // name, description and start may still be null then. The name and description only need to be
    // non-empty, so a single space passes. The end time must be strictly after the start.
    val formValid = organizationDataLoaded
        && appointmentName.value!!.isNotEmpty()
        && appointmentDescription.value!!.isNotEmpty()
        && appointmentStartTime.value!!.isBefore(appointmentEndTime.value)
        && recurrenceValid

    ObraToTheme {
        // The top bar shows the screen title. The Scaffold's padding is passed to the content so
        // that the content is laid out below the bar.
        Scaffold(
            topBar = {
                TopAppBar(title = { Text(stringResource(R.string.appointment_creation_title)) })
            },
        ) { paddingValues ->
            AppointmentCreationScaffoldContent(
                paddingValues = paddingValues,

                organizationOptions = organizations,
                shimmerInstance = shimmerInstance,
                onOrganizationSelected = onOrganizationSelected,

                selectedOrganizationID = selectedOrganizationID,

                viewModel = viewModel,
                appointmentName = appointmentName,
                appointmentDescription = appointmentDescription,

                organizationDataLoaded = organizationDataLoaded,

                openUserPicker = openUserPicker,
                organizationUsers = organizationUsers,
                appointmentSelectedUsers = appointmentSelectedUsers,

                openLabelPicker = openLabelPicker,
                organizationLabels = organizationLabels,
                appointmentSelectedLabels = appointmentSelectedLabels,
                appointmentSelectedLabelParticipantSync = appointmentLabelParticipantSync,

                openDateTimePicker = openDateTimePicker,
                appointmentStartTime = appointmentStartTime,
                appointmentEndTime = appointmentEndTime,

                notificationDateSelection = notificationDateSelection,
                notificationTimeOptions = notificationDateOptions,
                notificationDateTime = appointmentNotificationDate,

                recurrencePresetOptions = recurrencePresetOptions,
                appointmentRecurrencePreset = appointmentRecurrencePreset,
                appointmentRecurrenceCustomAmount = appointmentRecurrenceCustomAmount,
                appointmentRecurrenceCustomUnit = appointmentRecurrenceCustomUnit,
                recurrenceCustomUnitOptions = recurrenceCustomUnitOptions,
                appointmentRecurrenceWeekDays = appointmentRecurrenceWeekDays,
                recurrenceWeekDayOptions = recurrenceWeekDayOptions,
                appointmentRecurrenceMonthDay = appointmentRecurrenceMonthDay,
                recurrenceMonthDayOptions = recurrenceMonthDayOptions,
                appointmentRecurrenceEnd = appointmentRecurrenceEnd,
                appointmentRecurrenceEndDate = appointmentRecurrenceEndDate,
                recurrenceEndOptions = recurrenceEndOptions,
                appointmentRecurrenceEndCount = appointmentRecurrenceEndCount,

                create = create,
                isFormValid = formValid,
            )
        }
    }
}

/**
 * One organization plus empty user and label lists, so organizationDataLoaded is true and the form
 * is checked in full.
 */
@Composable
@Preview
private fun AppointmentCreationActivityLayoutTest() {
    val viewModel = AppointmentCreationViewModel()
    viewModel.organizationsLiveData.value = listOf(
        Organization(1, "ACME AG", "active", OrganizationLocation("", 0.0, 0.0))
    )
    viewModel.selectedOrganizationID.value = 1337

    // Empty lists are non-null, so they count as loaded.
    viewModel.usersLiveData.value = listOf()
    viewModel.labelsLiveData.value = listOf()

    AppointmentCreationActivityLayout(
        viewModel = viewModel,
        onOrganizationSelected = {},
        openUserPicker = {},
        openLabelPicker = {},
        openDateTimePicker = {},
        create = {},
    )
}

/**
 * Nothing is set, so organizations, the selection, users and labels are all null.
 */
@Composable
@Preview
private fun AppointmentCreationActivityLayoutTestLoadingOrganizations() {
    val viewModel = AppointmentCreationViewModel()
    AppointmentCreationActivityLayout(
        viewModel = viewModel,
        onOrganizationSelected = {},
        openUserPicker = {},
        openLabelPicker = {},
        openDateTimePicker = {},
        create = {},
    )
}

/**
 * An empty but present organization list with no selection.
 */
@Composable
@Preview
private fun AppointmentCreationActivityLayoutTestEmptyOrganizations() {
    val viewModel = AppointmentCreationViewModel()
    viewModel.organizationsLiveData.value = listOf()
    AppointmentCreationActivityLayout(
        viewModel = viewModel,
        onOrganizationSelected = {},
        openUserPicker = {},
        openLabelPicker = {},
        openDateTimePicker = {},
        create = {},
    )
}

/**
 * A selection is set but users and labels are not, so organizationDataLoaded and formValid are
 * false and the !! reads are skipped.
 */
@Composable
@Preview
private fun AppointmentCreationActivityLayoutTestLoadingOrganizationData() {
    val viewModel = AppointmentCreationViewModel()
    viewModel.organizationsLiveData.value = listOf()
    viewModel.selectedOrganizationID.value = 1337
    AppointmentCreationActivityLayout(
        viewModel = viewModel,
        onOrganizationSelected = {},
        openUserPicker = {},
        openLabelPicker = {},
        openDateTimePicker = {},
        create = {},
    )
}
