/*
 * Builds a screen for creating an appointment. It loads the organizations the user may post
 * appointments in, then the selected organization's users and labels, collects dates, times,
 * participants and labels through pickers, and on submit sends an AppointmentCreation request. All
 * form state lives in LiveData fields of AppointmentCreationViewModel: the Compose layout reads
 * them, and the callbacks here write them. Network calls run in coroutines on Dispatchers.IO and
 * hand results back with postValue. Picker callbacks set values directly on the main thread.
 * Organizations must be loaded and one selected before users and labels are fetched, and the
 * required form values must be set before submit calls create.
 */
package com.obrato.app.ui.appointments

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.timepicker.MaterialTimePicker
import com.google.android.material.timepicker.TimeFormat
import com.obrato.app.R
import com.obrato.app.services.AlarmService
import com.obrato.app.services.AppointmentCreation
import com.obrato.app.services.AppointmentCreationParticipant
import com.obrato.app.services.AppointmentCreationRecurrence
import com.obrato.app.services.AppointmentRecurrenceFrequency
import com.obrato.app.services.AppointmentService
import com.obrato.app.services.LabelType
import com.obrato.app.services.OrganizationService
import com.obrato.app.services.RBACService
import com.obrato.app.services.UserService
import com.obrato.app.services.Weekday
import com.obrato.app.services.getRetrofit
import com.obrato.app.services.handleAPIError
import com.obrato.app.services.handleNetworkError
import com.obrato.app.services.isAuthorizedForServiceInOrganization
import com.obrato.app.ui.data.contentView
import com.obrato.app.ui.data.multiselect.MultiSelectDialog
import com.obrato.app.ui.data.multiselect.MultiSelectModel
import com.obrato.app.ui.dialogs.ProgressDialog
import java.io.IOException
import java.time.Instant
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Response

/**
 * Hosts the Compose layout and owns every network call and dialog for the form; the view model
 * holds the state so the activity itself keeps only the progress dialog and lazily built services.
 */
class AppointmentCreationActivity : AppCompatActivity() {
    /**
     * Obtained through ViewModelProvider(this), so the same instance and its LiveData outlive
     * activity recreation; onCreate relies on this to skip reloading organizations.
     */
    private val viewModel: AppointmentCreationViewModel by lazy {
        ViewModelProvider(this).get(
            AppointmentCreationViewModel::class.java
        )
    }

    /**
     * Set when submit starts, and read back through progressDialog once the request finishes.
     */
    private var shownProgressDialog: Dialog? = null
    /**
     * Returns null while the activity is finishing, so the submit path skips dismiss on a
     * finishing activity.
     */
    internal val progressDialog: Dialog?
        get() {
            return if (isFinishing) null else shownProgressDialog
        }

    /**
     * Each service is built from getRetrofit(this) on first access only, so a service this screen
     * never calls is never created.
     */
    private val alarmService: AlarmService by lazy { getRetrofit(this).create(AlarmService::class.java) }
    private val appointmentService: AppointmentService by lazy { getRetrofit(this).create(
        AppointmentService::class.java) }
    private val organizationService: OrganizationService by lazy { getRetrofit(this).create(
        OrganizationService::class.java) }
    private val rbacService: RBACService by lazy { getRetrofit(this).create(RBACService::class.java) }
    private val userService: UserService by lazy { getRetrofit(this).create(UserService::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Loads only when the view model has no list yet, so a recreated activity reuses the
        // organizations already fetched.
        if (viewModel.organizationsLiveData.value === null)
            loadOrganizations()

        setContent {
            val organizationSelect: (Int) -> Unit = {
                this.loadOrganizationData(it)
            }
            val userInputBarClick: () -> Unit = { this.showUserPicker() }
            val labelInputBarClick: () -> Unit = { this.showLabelPicker() }
            val dateTimeInputClick: (dateTimeInput: DateTimeInput) -> Unit = { this.showDateTimePicker(it) }
            // Submit flow: show progress, run create on IO, then switch to Main to dismiss it and
            // act on the result. A null response, whether from a network error caught in create or
            // from a missing recurrence setting, goes to handleAPIError just like an unsuccessful
            // one, and the screen stays open.
            val onSubmit: () -> Unit = {
                shownProgressDialog = ProgressDialog.show(this@AppointmentCreationActivity)
                CoroutineScope(Dispatchers.IO).launch {
                    val response = this@AppointmentCreationActivity.create()
                    withContext(Dispatchers.Main) {
                        this@AppointmentCreationActivity.progressDialog?.dismiss()
                        if (response === null || !response.isSuccessful) {
                            handleAPIError(
                                this@AppointmentCreationActivity.contentView,
                                this@AppointmentCreationActivity.applicationContext,
                                response
                            )
                            return@withContext
                        }

                        // setPackage limits the broadcast to receivers in this app's own package;
                        // it is sent before the toast and finish so listeners refresh on success
                        // only.
                        this@AppointmentCreationActivity.sendBroadcast(
                            Intent("appointmentAnswered")
                                .setPackage(this@AppointmentCreationActivity.applicationContext.packageName))
                        Toast.makeText(
                            this@AppointmentCreationActivity.applicationContext,
                            R.string.appointment_creation_success,
                            Toast.LENGTH_LONG
                        ).show()
                        this@AppointmentCreationActivity.finish()
                    }
                }
            }

            // The layout gets the shared view model plus the five callbacks; it never calls
            // services itself.
            AppointmentCreationActivityLayout(
                this.viewModel,
                organizationSelect,
                userInputBarClick,
                labelInputBarClick,
                dateTimeInputClick,
                onSubmit,
            )
        }
    }

    /**
     * Fetches all organizations, drops those whose state is "inactive", then fetches the user's
     * roles and keeps only organizations where isAuthorizedForServiceInOrganization allows "post"
     * on "appointment". For example, three organizations with one inactive and roles permitting
     * one of the other two yield a list of one. A failed response stops the coroutine without
     * posting anything.
     */
    private fun loadOrganizations() {
        /* load organizations */
        CoroutineScope(Dispatchers.IO).launch {
            try {
                var response = organizationService.getAllOrganizations()

                if (!response.isSuccessful) {
                    handleAPIError(this@AppointmentCreationActivity.contentView, this@AppointmentCreationActivity, response)
                    return@launch
                }

                val organizations = response.body()!!.filter { org -> org.state != "inactive" }
                val rolesResponse = this@AppointmentCreationActivity.rbacService.getUsersRoles()

                if (!rolesResponse.isSuccessful) {
                    handleAPIError(this@AppointmentCreationActivity.contentView, this@AppointmentCreationActivity, rolesResponse)
                    return@launch
                }

                val roles = rolesResponse.body()
                // If the roles body is null, the role filter is skipped and every active
                // organization is offered.
                val allowedOrganizations = roles?.let { roles ->
                    organizations.filter {
                        isAuthorizedForServiceInOrganization("appointment", "post", it.id, roles)
                    }
                } ?: organizations

                viewModel.organizationsLiveData.postValue(allowedOrganizations)
            }
            catch (ex: IOException) {
                handleNetworkError(this@AppointmentCreationActivity.contentView, null)
            }
        }
    }

    /**
     * Switching organization first posts the new ID and clears users, labels and both selections.
     * This keeps participants or labels from the previous organization out of the next submit. The
     * two fetches below run in separate coroutines and may finish in either order.
     */
    private fun loadOrganizationData(organizationID: Int) {
        this.viewModel.selectedOrganizationID.postValue(organizationID)
        this.viewModel.usersLiveData.postValue(null)
        this.viewModel.labelsLiveData.postValue(null)
        this.viewModel.appointmentSelectedUsers.postValue(listOf())
        this.viewModel.appointmentSelectedLabels.postValue(listOf())
        /* load users */
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // The users list is posted only on success; until then usersLiveData stays null
                // from the reset above.
                var response = userService.getUsers(organizationID)
                if (!response.isSuccessful) {
                    handleAPIError(this@AppointmentCreationActivity.contentView, this@AppointmentCreationActivity, response)
                    return@launch
                }

                viewModel.usersLiveData.postValue(response.body()!!)
            }
            catch (ex: IOException) {
                handleNetworkError(this@AppointmentCreationActivity.contentView, null)
            }
        }
        /* load labels */
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Labels of LabelType.ALL for the chosen organization; only the labels field of
                // the body is kept.
                var response = alarmService.getAllLabels(organizationID, LabelType.ALL.value, true)
                if (!response.isSuccessful) {
                    handleAPIError(this@AppointmentCreationActivity.contentView, this@AppointmentCreationActivity, response)
                    return@launch
                }

                viewModel.labelsLiveData.postValue(response.body()!!.labels)
            }
            catch (ex: IOException) {
                handleNetworkError(this@AppointmentCreationActivity.contentView, null)
            }
        }
    }

    /**
     * Picks the picker's starting moment per field. START and NOTIFICATION use their stored value
     * or now. END uses the stored end, else start plus 30 minutes, else now; for example, a start
     * at 14:00 opens the end picker at 14:30. RECURRENCE_END uses its stored value or now. Stored
     * instants are converted in the system zone.
     */
    private fun showDateTimePicker(input: DateTimeInput) {
        val defaultTime: Calendar = when (input) {
            DateTimeInput.START -> when (val startDate = this.viewModel.appointmentStartDate.value) {
                null -> Calendar.getInstance()

                else -> ZonedDateTime.ofInstant(startDate, ZoneId.systemDefault())
                    .let { GregorianCalendar.from(it) }
            }
            DateTimeInput.END -> when (val endDate = this.viewModel.appointmentEndDate.value) {
                null -> when (val startDate = this.viewModel.appointmentStartDate.value) {
                    null -> Calendar.getInstance()

                    else -> ZonedDateTime.ofInstant(startDate, ZoneId.systemDefault())
                        .let { GregorianCalendar.from(it) }
                        .apply { this.add(Calendar.MINUTE, 30) }
                }
                else -> ZonedDateTime.ofInstant(endDate, ZoneId.systemDefault())
                    .let { GregorianCalendar.from(it) }
            }
            DateTimeInput.NOTIFICATION -> when (val notificationDate = this.viewModel.appointmentNotificationDate.value) {
                null -> Calendar.getInstance()

                else -> ZonedDateTime.ofInstant(notificationDate, ZoneId.systemDefault())
                    .let { GregorianCalendar.from(it) }
            }
            DateTimeInput.RECURRENCE_END -> when (val endDate = this.viewModel.appointmentRecurrenceEndDate.value) {
                null -> Calendar.getInstance()

                else -> ZonedDateTime.ofInstant(endDate, ZoneId.systemDefault())
                    .let { GregorianCalendar.from(it) }
            }
        }

        // The date picker opens on the default time's day. It takes and gives days as UTC
        // midnight.
        val datePicker = MaterialDatePicker.Builder.datePicker()
            .setSelection(defaultTime.toInstant().atZone(ZoneId.systemDefault()).toLocalDate().atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli())
            .build()

        // The listener is added after show; it fires only on confirm, so dismissing the date
        // picker leaves every value unchanged.
        datePicker.show(this.supportFragmentManager, "dtpicker_date")
        // Reading the millis at UTC recovers the picked calendar day regardless of the device's
        // zone, matching the UTC-midnight selection set above.
        datePicker.addOnPositiveButtonClickListener { millis ->
            val pickedDay = Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC).toLocalDate()
            /* pick time if required */
            if (input === DateTimeInput.NOTIFICATION || input === DateTimeInput.RECURRENCE_END) {
                val startDate = ZonedDateTime.ofInstant(this.viewModel.appointmentStartDate.value, ZoneId.systemDefault())
                    .let { GregorianCalendar.from(it) }
                val calendar = Calendar.getInstance()
                // Calendar months are zero-based while LocalDate months run 1 to 12, hence the
                // minus one.
                calendar.set(pickedDay.year, pickedDay.monthValue - 1, pickedDay.dayOfMonth)
                calendar.set(Calendar.HOUR_OF_DAY, startDate.get(Calendar.HOUR_OF_DAY))
                calendar.set(Calendar.MINUTE, startDate.get(Calendar.MINUTE))
                // Seconds and milliseconds are zeroed so the stored instant falls exactly on a
                // minute, whatever Calendar.getInstance carried from the current time.
                calendar.set(Calendar.SECOND, 0)
                calendar.set(Calendar.MILLISECOND, 0)
                val date = calendar.toInstant()
                when (input) {
                    DateTimeInput.NOTIFICATION -> this.viewModel.appointmentNotificationDate.value = date
                    DateTimeInput.RECURRENCE_END -> this.viewModel.appointmentRecurrenceEndDate.value = date
                    else -> {} // do nothing
                }
            } else {
                // Start and end need a time as well: a 24-hour picker opens on the default time's
                // hour and minute, and the picked day is applied only when this second picker is
                // confirmed.
                val builder = MaterialTimePicker.Builder()
                    .setTimeFormat(TimeFormat.CLOCK_24H)
                    .setHour(defaultTime.get(Calendar.HOUR_OF_DAY))
                    .setMinute(defaultTime.get(Calendar.MINUTE))
                val timePicker = builder.build()
                timePicker.show(this.supportFragmentManager, "dtpicker_time")
                timePicker.addOnPositiveButtonClickListener {
                    // Same day-plus-time assembly as the notification branch, but with the hour
                    // and minute the user chose.
                    val calendar = Calendar.getInstance()
                    calendar.set(pickedDay.year, pickedDay.monthValue - 1, pickedDay.dayOfMonth)
                    calendar.set(Calendar.HOUR_OF_DAY, timePicker.hour)
                    calendar.set(Calendar.MINUTE, timePicker.minute)
                    calendar.set(Calendar.SECOND, 0)
                    calendar.set(Calendar.MILLISECOND, 0)
                    val date = calendar.toInstant()
                    when (input) {
                        DateTimeInput.START -> this.viewModel.appointmentStartDate.value = date
                        DateTimeInput.END -> this.viewModel.appointmentEndDate.value = date
                        else -> {} // do nothing
                    }
                }
            }
        }
    }

    /**
     * Builds the entries from the loaded users, which is an empty list if none are loaded yet, and
     * marks those whose IDs are already selected. Selected IDs with no matching entry are skipped.
     * Confirming replaces the whole selection with the IDs of the checked entries; cancelling
     * keeps the old selection.
     */
    private fun showUserPicker() {
        val multiSelectList: ArrayList<MultiSelectModel> = ArrayList()
        this.viewModel.usersLiveData.value?.forEach {
            multiSelectList.add(MultiSelectModel(it.id, it.toString()))
        }
        this.viewModel.appointmentSelectedUsers.value?.forEach { selectedUserID ->
            multiSelectList.firstOrNull { it.id == selectedUserID }?.selected = true
        }

        val dialog = MultiSelectDialog()
            .title(getString(R.string.appointment_creation_input_users))
            .positiveText(getString(R.string.dialog_done))
            .negativeText(getString(R.string.dialog_cancel))
            .multiSelectList(multiSelectList)
            .onSubmit(object : MultiSelectDialog.SubmitCallbackListener {
                override fun onSelected(selectedEntries: ArrayList<MultiSelectModel>) {
                    this@AppointmentCreationActivity.viewModel.appointmentSelectedUsers.value =
                        selectedEntries.map { it.id }
                }

                override fun onCancel() {

                }
            })
        dialog.show(this.supportFragmentManager, "picker_users")
    }

    /**
     * Works like the user picker, but for labels; labels with a smartLabelConfiguration get a "
     * (Smart Label)" suffix in their display text only, while the ID stays the label's own.
     */
    private fun showLabelPicker() {
        val multiSelectList: ArrayList<MultiSelectModel> = ArrayList()
        this.viewModel.labelsLiveData.value?.forEach { label ->
            var displayString = label.name
            if (label.smartLabelConfiguration != null) {
                /* mark smart labels */
                displayString += " (Smart Label)"
            }
            multiSelectList.add(MultiSelectModel(label.id, displayString))
        }
        this.viewModel.appointmentSelectedLabels.value?.forEach { selectedLabelID ->
            multiSelectList.firstOrNull { it.id == selectedLabelID }?.selected = true
        }

        val dialog = MultiSelectDialog()
            .title(getString(R.string.appointment_creation_input_labels))
            .positiveText(getString(R.string.dialog_done))
            .negativeText(getString(R.string.dialog_cancel))
            .multiSelectList(multiSelectList)
            .onSubmit(object : MultiSelectDialog.SubmitCallbackListener {
                override fun onSelected(selectedEntries: ArrayList<MultiSelectModel>) {
                    this@AppointmentCreationActivity.viewModel.appointmentSelectedLabels.value =
                        selectedEntries.map { it.id }
                }

                override fun onCancel() {

                }
            })
        dialog.show(this.supportFragmentManager, "picker_labels")
    }

    /**
     * Gathers the form into an AppointmentCreation and sends it. It returns the service response,
     * or null when a recurrence setting is missing or unparsable, or when an IOException occurs.
     * It must run off the main thread, and onSubmit calls it on Dispatchers.IO.
     */
    internal suspend fun create(): Response<Void>? {
        try {
            // Organization, name, description and label sync must be set before submit; the
            // non-null assertions supply no defaults.
            val organizationID = this.viewModel.selectedOrganizationID.value!!
            val name = this.viewModel.appointmentName.value!!
            val description = this.viewModel.appointmentDescription.value!!
            // Instants are formatted as local time in the system zone with its offset; for
            // example, 14:00 in a zone at UTC+2 ends in "T14:00:00+02:00".
            val dateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX").withLocale(Locale.getDefault()).withZone(ZoneId.systemDefault())
            val startDate = dateFormatter.format(this.viewModel.appointmentStartDate.value)
            val endDate = dateFormatter.format(this.viewModel.appointmentEndDate.value)
            // The zone ID is sent alongside the offset-bearing timestamps, so the server also gets
            // the zone name and not only its offset.
            val timeZone = TimeZone.getDefault().id
            // Unset participant or label selections are sent as empty lists.
            val participants = this.viewModel.appointmentSelectedUsers.value?.map { AppointmentCreationParticipant(it) } ?: listOf()
            val labels = this.viewModel.appointmentSelectedLabels.value ?: listOf()
            val labelSync = this.viewModel.appointmentLabelParticipantSync.value!!
            val notificationDate = dateFormatter.format(this.viewModel.appointmentNotificationDate.value)
            // No preset at all aborts create with null before any request. ONCE sends no
            // recurrence, while the daily, monthly and yearly presets send interval 1 with no
            // extra rules or end.
            val recurrence = when (this.viewModel.appointmentRecurrencePreset.value) {
                null -> return null
                RecurrencePreset.ONCE -> null
                RecurrencePreset.DAILY -> AppointmentCreationRecurrence(
                    frequency = AppointmentRecurrenceFrequency.DAILY,
                    interval = 1,
                    byDay = null,
                    byMonthDay = null,
                    endCount = null,
                    endDate = null,
                )
                RecurrencePreset.WEEKLY -> {
                    // Weekly repeats on the weekday of the start in the system zone; a start
                    // falling on a Wednesday gives a byDay list holding only Wednesday's Weekday.
                    val dayOfWeek = this.viewModel.appointmentStartDate.value!!.atZone(ZoneId.systemDefault()).dayOfWeek
                    AppointmentCreationRecurrence(
                        frequency = AppointmentRecurrenceFrequency.WEEKLY,
                        interval = 1,
                        byDay = listOf(Weekday.dayOfWeekToWeekday(dayOfWeek)),
                        byMonthDay = null,
                        endCount = null,
                        endDate = null,
                    )
                }
                RecurrencePreset.MONTHLY -> AppointmentCreationRecurrence(
                    frequency = AppointmentRecurrenceFrequency.MONTHLY,
                    interval = 1,
                    byDay = null,
                    byMonthDay = null,
                    endCount = null,
                    endDate = null,
                )
                RecurrencePreset.YEARLY -> AppointmentCreationRecurrence(
                    frequency = AppointmentRecurrenceFrequency.YEARLY,
                    interval = 1,
                    byDay = null,
                    byMonthDay = null,
                    endCount = null,
                    endDate = null,
                )
                // Custom recurrence: a missing unit or a non-numeric amount aborts with null, for
                // example "2" with WEEKLY means every two weeks. Week days apply only to WEEKLY,
                // and a month day only to MONTHLY.
                RecurrencePreset.CUSTOM -> {
                    val frequency = when (this.viewModel.appointmentRecurrenceCustomUnit.value) {
                        null -> return null
                        RecurrenceCustomUnit.DAILY -> AppointmentRecurrenceFrequency.DAILY
                        RecurrenceCustomUnit.WEEKLY -> AppointmentRecurrenceFrequency.WEEKLY
                        RecurrenceCustomUnit.MONTHLY -> AppointmentRecurrenceFrequency.MONTHLY
                        RecurrenceCustomUnit.YEARLY -> AppointmentRecurrenceFrequency.YEARLY
                    }
                    val interval = this.viewModel.appointmentRecurrenceCustomAmount.value?.toIntOrNull() ?: return null
                    val byDay = when (this.viewModel.appointmentRecurrenceCustomUnit.value) {
                        RecurrenceCustomUnit.WEEKLY -> this.viewModel.appointmentRecurrenceWeekDays.value
                        else -> null
                    }
                    val byMonthDay = when (this.viewModel.appointmentRecurrenceCustomUnit.value) {
                        // DATE sends no byMonthDay; any other option sends its own value.
                        RecurrenceCustomUnit.MONTHLY -> when (this.viewModel.appointmentRecurrenceMonthDay.value) {
                            RecurrenceMonthDay.DATE -> null
                            else -> this.viewModel.appointmentRecurrenceMonthDay.value!!.value
                        }
                        else -> null
                    }
                    // A non-numeric count becomes null instead of aborting, unlike the interval.
                    val endCount = when (this.viewModel.appointmentRecurrenceEnd.value) {
                        RecurrenceEnd.COUNT -> this.viewModel.appointmentRecurrenceEndCount.value?.toIntOrNull()
                        else -> null
                    }
                    // This endDate is the recurrence end and is scoped to this branch; the
                    // appointment end passed to the request below is the outer endDate.
                    val endDate = when (this.viewModel.appointmentRecurrenceEnd.value) {
                        RecurrenceEnd.DATE -> this.viewModel.appointmentRecurrenceEndDate.value!!.let { dateFormatter.format(it) }
                        else -> null
                    }

                    AppointmentCreationRecurrence(
                        frequency = frequency,
                        interval = interval,
                        byDay = byDay,
                        byMonthDay = byMonthDay,
                        endCount = endCount,
                        endDate = endDate,
                    )
                }
            }

            // Arguments are passed by position, so their order must match the AppointmentCreation
            // constructor.
            return this.appointmentService.createAppointment(
                AppointmentCreation(
                    organizationID,
                    name,
                    description,
                    startDate,
                    endDate,
                    timeZone,
                    participants,
                    labels,
                    labelSync,
                    notificationDate,
                    recurrence
                )
            )
        }
        catch (ex: IOException) {
            // After reporting the network error, create falls through to return null, and onSubmit
            // then also passes that null to handleAPIError.
            handleNetworkError(this@AppointmentCreationActivity.contentView, null)
        }
        // Reached only through the IOException path.
        return null
    }
}
