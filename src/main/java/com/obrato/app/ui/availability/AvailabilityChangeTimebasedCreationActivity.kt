/*
 * Lets the user create availability changes of two kinds: a one-off window, sent as an UNAVAILABLE
 * change at its start and an AVAILABLE change at its end, or a weekly recurring window on chosen
 * weekdays. Picker dialogs fill four nullable Instant fields, and each pick calls
 * updateSelectedTime to redraw the inputs. Each dialog dismissal or weekday toggle calls
 * checkExecuteButton, which enables the create button only while validInputDates passes. The
 * create button runs createScheduledChanges or createRecurringChanges on the IO dispatcher; each
 * returns null on success or a message to show, deletes changes it already made when a later
 * request fails, and broadcasts an in-app intent so lists elsewhere reload.
 */
package com.obrato.app.ui.availability

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.obrato.app.R
import com.obrato.app.databinding.ActivityAvailabilityCreationBinding
import com.obrato.app.services.AvailabilityChangeStatus
import com.obrato.app.services.AvailabilityServiceRecurring
import com.obrato.app.services.AvailabilityServiceScheduled
import com.obrato.app.services.ObraToError
import com.obrato.app.services.Organization
import com.obrato.app.services.RecurringAvailabilityChange
import com.obrato.app.services.ScheduledAvailabilityChangeCreation
import com.obrato.app.services.Weekday
import com.obrato.app.services.getRetrofit
import com.obrato.app.services.timeBetween
import com.obrato.app.ui.dialogs.ProgressDialog
import java.io.IOException
import java.time.DayOfWeek
import java.time.Instant
import java.time.ZoneId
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

class AvailabilityChangeTimebasedCreationActivity : AppCompatActivity() {

    lateinit var binding: ActivityAvailabilityCreationBinding

    lateinit var firebaseAnalytics: FirebaseAnalytics

    /**
     * Built on first use, which happens inside the create coroutine, so no Retrofit service is
     * made unless the user submits a scheduled change.
     */
    private val availabilityServiceScheduled: AvailabilityServiceScheduled by lazy {
        getRetrofit(this).create(AvailabilityServiceScheduled::class.java)
    }

    /**
     * Built lazily like the scheduled service, on the first recurring submit.
     */
    private val availabilityServiceRecurring: AvailabilityServiceRecurring by lazy {
        getRetrofit(this).create(AvailabilityServiceRecurring::class.java)
    }

    /**
     * The absolute start and end of the one-off window in the device zone; both stay null until
     * picked, and validInputDates needs both in the future with start before end.
     */
    private var startTimeScheduled: Instant? = null
    private var endTimeScheduled: Instant? = null

    /**
     * Values are set only by the time pickers, with seconds and milliseconds zeroed; the date part
     * is whatever day the picker was seeded from.
     */
    private var startTimeRecurring: Instant? = null  // Only hours/minutes
    private var endTimeRecurring: Instant? = null    // Only hours/minutes

    /**
     * Read once from the intent extras; a null value or an id of 0 hides the organization label,
     * and createRecurringChanges sends its id or 0.
     */
    private var organization: Organization? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityAvailabilityCreationBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Firebase Analytics
        firebaseAnalytics = FirebaseAnalytics.getInstance(applicationContext)

        // API 33 and later use the typed getParcelable; older versions use the untyped call plus a
        // safe cast, so an extra of another type gives null rather than a crash.
        organization = intent.extras?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getParcelable("organization", Organization::class.java)
            } else {
                @Suppress("DEPRECATION")
                it.getParcelable<Parcelable>("organization") as? Organization
            }
        }
        organization?.let {
            // A nonzero id forces the recurring type: the scheduled radio is disabled and
            // recurring checked before updateVisibleCards runs, so only the recurring card shows.
            if (it.id != 0) {
                binding.radioTypeScheduled.isEnabled = false
                binding.radioTypeRecurring.isChecked = true
                binding.textOrganization.text = it.name
            } else {
                binding.textOrganization.visibility = View.GONE
            }
        } ?: run {
            binding.textOrganization.visibility = View.GONE
        }

        // The change listener is attached only after this call, so the initial check state set
        // above does not trigger updateSelectedTime.
        updateVisibleCards(binding.radioType.checkedRadioButtonId)

        binding.radioType.setOnCheckedChangeListener { _, checkedId ->
            updateVisibleCards(checkedId)
            // Redraws the inputs of the newly shown type from the stored times; values of the
            // hidden type are kept, so switching back restores them.
            updateSelectedTime()
        }

        binding.inputStartTimeScheduled.setOnClickListener {
            // The picker opens at the current start, else one hour before the end, else one hour
            // from now; with only an end at 15:00 it opens at 14:00.
            val calendar = startTimeScheduled?.let {
                GregorianCalendar.from(ZonedDateTime.ofInstant(it, ZoneId.systemDefault()))
            } ?: endTimeScheduled?.let {
                GregorianCalendar.from(ZonedDateTime.ofInstant(it, ZoneId.systemDefault())).apply {
                    add(Calendar.HOUR, -1)
                }
            } ?: Calendar.getInstance().apply {
                add(Calendar.HOUR, +1)
            }

            // Picking a date opens a time picker seeded from the same calendar; the chosen date
            // and time are combined in the default time zone with seconds set to 0.
            DatePickerDialog(this, { _, year, month, dayOfMonth ->
                val timePickerDialog = TimePickerDialog(this, { _, hours, minutes ->
                    val calendar = Calendar.getInstance()
                    calendar.set(year, month, dayOfMonth, hours, minutes, 0)
                    startTimeScheduled = calendar.toInstant()
                    updateSelectedTime()
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true)
                // Dismissal fires on both set and cancel, so the button and error state refresh
                // either way.
                timePickerDialog.setOnDismissListener {
                    checkExecuteButton()
                }
                timePickerDialog.show()
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).apply {
                // Past dates cannot be picked, but earlier times of today still can;
                // validInputDates and updateInputErrors reject those.
                datePicker.minDate = Calendar.getInstance().timeInMillis
                setOnDismissListener {
                    checkExecuteButton()
                }
                show()
            }
        }

        binding.inputEndTimeScheduled.setOnClickListener {
            // Mirrors the start picker: current end, else one hour after the start, else two hours
            // from now, so accepting both suggestions gives a one-hour window.
            val calendar = endTimeScheduled?.let {
                GregorianCalendar.from(ZonedDateTime.ofInstant(it, ZoneId.systemDefault()))
            } ?: startTimeScheduled?.let {
                GregorianCalendar.from(ZonedDateTime.ofInstant(it, ZoneId.systemDefault())).apply {
                    add(Calendar.HOUR, +1)
                }
            } ?: Calendar.getInstance().apply {
                add(Calendar.HOUR, +2)
            }

            DatePickerDialog(this, { _, year, month, dayOfMonth ->
                val timePickerDialog = TimePickerDialog(this, { _, hours, minutes ->
                    val calendar = Calendar.getInstance()
                    calendar.set(year, month, dayOfMonth, hours, minutes, 0)
                    endTimeScheduled = calendar.toInstant()
                    updateSelectedTime()
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true)
                timePickerDialog.setOnDismissListener {
                    checkExecuteButton()
                }
                timePickerDialog.show()
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).apply {
                datePicker.minDate = Calendar.getInstance().timeInMillis
                setOnDismissListener {
                    checkExecuteButton()
                }
                show()
            }
        }

        binding.inputStartTimeRecurring.setOnClickListener {
            // Recurring pickers skip the date dialog; only the time changes, and the seed
            // calendar's date is kept.
            val calendar = startTimeRecurring?.let {
                GregorianCalendar.from(ZonedDateTime.ofInstant(it, ZoneId.systemDefault()))
            } ?: endTimeRecurring?.let {
                GregorianCalendar.from(ZonedDateTime.ofInstant(it, ZoneId.systemDefault())).apply {
                    add(Calendar.HOUR, -1)
                }
            } ?: Calendar.getInstance().apply {
                add(Calendar.HOUR, +1)
            }

            TimePickerDialog(this, { _, hours, minutes ->
                val selectedTime = Calendar.getInstance()
                // The seed calendar's year, month and day are reused with the chosen hour and
                // minute, in the default time zone.
                selectedTime.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), hours, minutes, 0)
                // Zeroing milliseconds keeps start and end comparable to the minute, which the
                // equality test for a 24-hour window in createRecurringChanges depends on.
                selectedTime.set(Calendar.MILLISECOND, 0)
                startTimeRecurring = selectedTime.toInstant()
                updateSelectedTime()
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).apply {
                setOnDismissListener {
                    checkExecuteButton()
                }
                show()
            }
        }

        binding.inputEndTimeRecurring.setOnClickListener {
            // Same seeding rule as the scheduled end picker: current end, else start plus one
            // hour, else two hours from now.
            val calendar = endTimeRecurring?.let {
                GregorianCalendar.from(ZonedDateTime.ofInstant(it, ZoneId.systemDefault()))
            } ?: startTimeRecurring?.let {
                GregorianCalendar.from(ZonedDateTime.ofInstant(it, ZoneId.systemDefault())).apply {
                    add(Calendar.HOUR, +1)
                }
            } ?: Calendar.getInstance().apply {
                add(Calendar.HOUR, +2)
            }

            TimePickerDialog(this, { _, hours, minutes ->
                val selectedTime = Calendar.getInstance()
                selectedTime.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), hours, minutes, 0)
                selectedTime.set(Calendar.MILLISECOND, 0)
                // Only stored here; the button state is refreshed by the dismiss listener below,
                // not by this callback.
                endTimeRecurring = selectedTime.toInstant()
                updateSelectedTime()
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).apply {
                setOnDismissListener {
                    checkExecuteButton()
                }
                show()
            }
        }

        // Every weekday box re-checks the button because recurring mode needs at least one checked
        // day.
        binding.checkMonday.setOnCheckedChangeListener { _, _ ->
            checkExecuteButton()
        }
        binding.checkTuesday.setOnCheckedChangeListener { _, _ ->
            checkExecuteButton()
        }
        binding.checkWednesday.setOnCheckedChangeListener { _, _ ->
            checkExecuteButton()
        }
        binding.checkThursday.setOnCheckedChangeListener { _, _ ->
            checkExecuteButton()
        }
        binding.checkFriday.setOnCheckedChangeListener { _, _ ->
            checkExecuteButton()
        }
        binding.checkSaturday.setOnCheckedChangeListener { _, _ ->
            checkExecuteButton()
        }
        binding.checkSunday.setOnCheckedChangeListener { _, _ ->
            checkExecuteButton()
        }

        binding.buttonCreate.setOnClickListener {
            // Shown before the coroutine starts and dismissed on the main thread when it finishes,
            // whatever the result.
            val progressDialog = ProgressDialog.show(this)

            // The request methods run on the IO dispatcher and return a nullable message, where
            // null means success.
            CoroutineScope(Dispatchers.IO).launch {
                val errorMessage = if (binding.radioTypeScheduled.isChecked) {
                    createScheduledChanges()
                } else if (binding.radioTypeRecurring.isChecked) {
                    createRecurringChanges()
                } else {
                    // Reached only when neither type radio is checked; a generic error is shown.
                    getString(R.string.default_error_msg)
                }

                // UI work switches back to the main thread; success logs the analytics event,
                // shows a toast and closes the screen, and failure leaves the form open with a
                // snackbar.
                withContext(Dispatchers.Main) {
                    progressDialog.dismiss()
                    if (errorMessage == null) {
                        firebaseAnalytics.logEvent("create_availability_change", null)
                        Toast.makeText(applicationContext, R.string.availability_change_creation_create_success, Toast.LENGTH_LONG).show()
                        finish()
                    } else {
                        Snackbar.make(findViewById(android.R.id.content), errorMessage, Snackbar.LENGTH_LONG).show()
                    }
                }
            }
        }
    }

    /**
     * Sends two requests in order: UNAVAILABLE at the start, then AVAILABLE at the end, both
     * formatted as local date-time with its UTC offset. The user id comes from default shared
     * preferences under "userID", with 0 when absent.
     */
    private suspend fun createScheduledChanges(): String? {
        val prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        val userId = prefs.getInt("userID", 0)

        // A network failure here returns early, before anything is created.
        val responseStart = try {
            availabilityServiceScheduled.createScheduledAvailabilityChange(ScheduledAvailabilityChangeCreation(
                userId = userId,
                startTime = DateTimeFormatter
                    .ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX")
                    .withLocale(Locale.getDefault())
                    .withZone(ZoneId.systemDefault())
                    .format(startTimeScheduled),
                status = AvailabilityChangeStatus.UNAVAILABLE
            ))
        } catch (e: IOException) {
            return getString(R.string.network_error)
        }

        // On an HTTP error the JSON error body is read as ObraToError and its message returned; a
        // body that does not parse gives the generic creation error.
        return if (!responseStart.isSuccessful) {
            try {
                Gson().fromJson(responseStart.errorBody()?.charStream(), ObraToError::class.java).message
            } catch (e: JsonParseException) {
                getString(R.string.availability_change_creation_create_error)
            }
        } else {
            val responseEnd = try {
                availabilityServiceScheduled.createScheduledAvailabilityChange(ScheduledAvailabilityChangeCreation(
                    userId = userId,
                    startTime = DateTimeFormatter
                        .ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX")
                        .withLocale(Locale.getDefault())
                        .withZone(ZoneId.systemDefault())
                        .format(endTimeScheduled),
                    status = AvailabilityChangeStatus.AVAILABLE
                ))
            } catch (e: IOException) {
                return getString(R.string.network_error)
            }

            // If the end request fails, the start change is deleted by the id from the first
            // response so no lone UNAVAILABLE remains, and then the end request's error message is
            // returned.
            if (!responseEnd.isSuccessful) {
                try {
                    val createdAvailabilityChange = responseStart.body()!!
                    availabilityServiceScheduled.deleteScheduledAvailabilityChange(createdAvailabilityChange.id)
                } catch (e: IOException) {
                    return getString(R.string.network_error)
                }

                try {
                    Gson().fromJson(responseEnd.errorBody()?.charStream(), ObraToError::class.java).message
                } catch (e: JsonParseException) {
                    getString(R.string.availability_change_creation_create_error)
                }
            } else {
                // setPackage limits the broadcast to this app's receivers, which reload the
                // scheduled list.
                val intent = Intent("updateScheduledAvailabilityChanges")
                intent.setPackage(applicationContext.packageName)
                sendBroadcast(intent)
                null
            }
        }
    }

    /**
     * For each checked day this builds one UNAVAILABLE change at the start time and one AVAILABLE
     * change at the end time, converting the local weekday and time of day to UTC. With the device
     * at UTC+2, Monday 01:00 local becomes SUNDAY with 23:00:00.
     */
    private suspend fun createRecurringChanges(): String? {
        val prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        val userId = prefs.getInt("userID", 0)

        // Holds the days already absorbed into a 24-hour chain, so their own iteration adds
        // nothing.
        val createdOnes = mutableListOf<DayOfWeek>()

        // Each day contributes zero or two changes; the index lets the 24-hour case look ahead in
        // the checked-day list.
        val recurringChanges = getCheckedDays().flatMapIndexed { index, day ->
            var usedDay = day
            if (createdOnes.contains(day)) {
                emptyList()
            } else {
                val organizationID = organization?.id ?: 0

                val unavailableChange = RecurringAvailabilityChange(
                    id = null,
                    userID = userId,
                    organizationID = organizationID,
                    active = true,
                    changeDay = Weekday.valueOf(getUTCDayOfWeekAtLocalTimestamp(usedDay, startTimeRecurring!!).toString()),
                    changeTime = DateTimeFormatter
                        .ofPattern("HH:mm:ss")
                        .withZone(TimeZone.getTimeZone("UTC").toZoneId())
                        .format(startTimeRecurring),
                    changeStatus = AvailabilityChangeStatus.UNAVAILABLE
                )

                // An end at or before the start means the window crosses midnight, so the
                // AVAILABLE change moves to the next weekday. Example: Friday 22:00 to 06:00 gives
                // Friday 22:00 UNAVAILABLE and Saturday 06:00 AVAILABLE. Only the times of day
                // count: the pickers may leave the two on different dates.
                val startTimeOfDay = startTimeRecurring!!.atZone(ZoneId.systemDefault()).toLocalTime()
                val endTimeOfDay = endTimeRecurring!!.atZone(ZoneId.systemDefault()).toLocalTime()
                if (!endTimeOfDay.isAfter(startTimeOfDay)) {
                    // Advances one weekday, with the modulo wrapping Sunday back to Monday.
                    usedDay = DayOfWeek.values()[(usedDay.ordinal + 1) % DayOfWeek.values().size]
                }
                if (endTimeOfDay == startTimeOfDay) {
                    // 24h event
                    var offset = 1
                    // Absorbs following checked days that match the end day. With 00:00 to 00:00
                    // and Monday, Tuesday and Wednesday checked, Monday gets one pair ending
                    // Thursday, and Tuesday and Wednesday are skipped.
                    while (index + offset < getCheckedDays().size && getCheckedDays()[index + offset] == usedDay) {
                        createdOnes += usedDay
                        usedDay = DayOfWeek.values()[(usedDay.ordinal + 1) % DayOfWeek.values().size]
                        offset++
                    }
                }

                // Uses usedDay, which may have moved past the start day for an overnight or
                // chained window.
                val availableChange = RecurringAvailabilityChange(
                    id = null,
                    userID = userId,
                    organizationID = organizationID,
                    active = true,
                    changeDay = Weekday.valueOf(getUTCDayOfWeekAtLocalTimestamp(usedDay, endTimeRecurring!!).toString()),
                    changeTime = DateTimeFormatter
                        .ofPattern("HH:mm:ss")
                        .withZone(TimeZone.getTimeZone("UTC").toZoneId())
                        .format(endTimeRecurring),
                    changeStatus = AvailabilityChangeStatus.AVAILABLE
                )

                // Per day, UNAVAILABLE comes before AVAILABLE, and the requests below are sent in
                // this order.
                listOf(unavailableChange, availableChange)
            }
        }

        // Collects the server's copies, with their assigned ids, so a later failure can delete
        // them.
        val createdAvailabilityChanges = mutableListOf<RecurringAvailabilityChange>()

        return try {
            // Create the changes one by one, stopping at the first failed request
            val responseWithFailedRequest = recurringChanges.firstNotNullOfOrNull { recurringChange ->
                availabilityServiceRecurring.createRecurringAvailabilityChange(recurringChange).let { response ->
                    if (!response.isSuccessful) {
                        response
                    } else {
                        // Only successful responses reach here, and their bodies supply the ids
                        // used for rollback.
                        createdAvailabilityChanges.add(response.body()!!)
                        null
                    }
                }
            }

            // Null means every create request succeeded.
            if (responseWithFailedRequest == null) {
                val intent = Intent("updateRecurringAvailabilityChanges")
                intent.setPackage(applicationContext.packageName)
                sendBroadcast(intent)
                null
            } else {
                // Cancel everything if the creation fails.
                createdAvailabilityChanges.forEach {
                    // Each delete uses the server-assigned id; an IOException here falls to the
                    // outer catch.
                    availabilityServiceRecurring.deleteRecurringAvailabilityChange(it.id!!)
                }
                try {
                    Gson().fromJson(responseWithFailedRequest.errorBody()?.charStream(), ObraToError::class.java).message
                } catch (e: JsonParseException) {
                    getString(R.string.availability_change_creation_create_error)
                }
            }
        } catch (e: IOException) {
            // Catches network failures from any create or delete request in this method.
            getString(R.string.network_error)
        }
    }

    /**
     * Only the two type ids change visibility; any other id, such as -1 when no radio is checked,
     * leaves the cards as they are.
     */
    private fun updateVisibleCards(checkedId: Int) {
        when (checkedId) {
            R.id.radioTypeScheduled -> {
                binding.cardScheduled.visibility = View.VISIBLE
                binding.cardScheduledOverride.visibility = View.VISIBLE
                binding.cardRecurring.visibility = View.GONE
            }
            R.id.radioTypeRecurring -> {
                binding.cardScheduled.visibility = View.GONE
                binding.cardScheduledOverride.visibility = View.GONE
                binding.cardRecurring.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Only non-null times are drawn: the scheduled inputs show date and time, and the recurring
     * inputs show only the time of day in the device zone.
     */
    private fun updateSelectedTime() {
        if (binding.radioTypeScheduled.isChecked) {
            startTimeScheduled?.let { date ->
                binding.inputStartTimeScheduled.setText(DateTimeFormatter
                    .ofPattern("dd.MM.yyyy, HH:mm")
                    .withLocale(Locale.getDefault())
                    .withZone(ZoneId.systemDefault())
                    .format(date))
            }
            endTimeScheduled?.let { date ->
                binding.inputEndTimeScheduled.setText(DateTimeFormatter
                    .ofPattern("dd.MM.yyyy, HH:mm")
                    .withLocale(Locale.getDefault())
                    .withZone(ZoneId.systemDefault())
                    .format(date))
            }

            // The preview shows the duration from timeBetween only once both times exist and pass
            // validation; otherwise the invalid text is shown.
            if (validInputDates()) {
                binding.textPreviewScheduled.text = getString(R.string.availability_change_creation_end_valid, timeBetween(this, startTimeScheduled!!, endTimeScheduled!!))
            } else {
                binding.textPreviewScheduled.text = getString(R.string.availability_change_creation_end_invalid)
            }
        } else if (binding.radioTypeRecurring.isChecked) {
            startTimeRecurring?.let { date ->
                binding.inputStartTimeRecurring.setText(DateTimeFormatter
                    .ofPattern("HH:mm")
                    .withLocale(Locale.getDefault())
                    .withZone(ZoneId.systemDefault())
                    .format(date))
            }
            endTimeRecurring?.let { date ->
                binding.inputEndTimeRecurring.setText(DateTimeFormatter
                    .ofPattern("HH:mm")
                    .withLocale(Locale.getDefault())
                    .withZone(ZoneId.systemDefault())
                    .format(date))
            }
        }
    }

    private fun checkExecuteButton() {
        // Runs after each picker dismissal and weekday toggle, so button state and field errors
        // follow the same inputs.
        binding.buttonCreate.isEnabled = validInputDates()
        updateInputErrors()
    }

    private fun validInputDates(): Boolean {
        // Scheduled mode needs both times, both after now, and start before end; recurring mode
        // needs its radio checked, both times and at least one day.
        if (binding.radioTypeScheduled.isChecked) {
            if (startTimeScheduled == null || endTimeScheduled == null) {
                return false
            }
            // Compared with the current time on each call, so a window that was valid can fail on
            // a later check.
            if (startTimeScheduled!! <= Instant.now() || endTimeScheduled!! <= Instant.now()) {
                // In the past
                return false
            }
            if (startTimeScheduled!! >= endTimeScheduled!!) {
                return false
            }
        } else {
            if (!binding.radioTypeRecurring.isChecked || startTimeRecurring == null || endTimeRecurring == null) {
                return false
            }
            if (getCheckedDays().isEmpty()) {
                return false
            }
        }

        return true
    }

    /**
     * Covers only the scheduled inputs; setting an empty string on a TextInputLayout hides its
     * error.
     */
    private fun updateInputErrors() {
        val startTime = startTimeScheduled
        if (startTime != null) {
            if (startTime <= Instant.now()) {
                binding.layoutStartTimeScheduled.error = getString(R.string.availability_change_creation_error_time_in_future)
            } else {
                binding.layoutStartTimeScheduled.error = ""
            }
        }

        // Keeps the past-time error on the end field from being replaced by the ordering check
        // below.
        var hasErrorInFuture = false

        val endTime = endTimeScheduled
        if (endTime != null) {
            if (endTime <= Instant.now()) {
                binding.layoutEndTimeScheduled.error = getString(R.string.availability_change_creation_error_time_in_future)
                hasErrorInFuture = true
            } else {
                binding.layoutEndTimeScheduled.error = ""
            }
        }

        // With start 10:00 and end 09:00, both in the future, the end field shows the
        // start-before-end error.
        if (startTime != null && endTime != null && !hasErrorInFuture) {
            if (startTime >= endTime) {
                binding.layoutEndTimeScheduled.error = getString(R.string.availability_change_creation_error_start_before_end)
            } else {
                binding.layoutEndTimeScheduled.error = ""
            }
        }
    }

    /**
     * Days come out in Monday-to-Sunday order, matching DayOfWeek ordinals, which the look-ahead
     * for chained 24-hour windows relies on.
     */
    private fun getCheckedDays(): List<DayOfWeek> {
        val days = mutableListOf<DayOfWeek>()
        if (binding.checkMonday.isChecked) {
            days.add(DayOfWeek.MONDAY)
        }
        if (binding.checkTuesday.isChecked) {
            days.add(DayOfWeek.TUESDAY)
        }
        if (binding.checkWednesday.isChecked) {
            days.add(DayOfWeek.WEDNESDAY)
        }
        if (binding.checkThursday.isChecked) {
            days.add(DayOfWeek.THURSDAY)
        }
        if (binding.checkFriday.isChecked) {
            days.add(DayOfWeek.FRIDAY)
        }
        if (binding.checkSaturday.isChecked) {
            days.add(DayOfWeek.SATURDAY)
        }
        if (binding.checkSunday.isChecked) {
            days.add(DayOfWeek.SUNDAY)
        }
        return days
    }

    /**
     * Moves the timestamp to the given weekday within its Monday-to-Sunday week, keeping the local
     * time, then reads the weekday in UTC. With the device at UTC+2, MONDAY and a 01:00 timestamp
     * give Sunday 23:00 UTC, so the result is SUNDAY.
     */
    private fun getUTCDayOfWeekAtLocalTimestamp(dayOfWeek: DayOfWeek, timestamp: Instant): DayOfWeek {
        return timestamp.atZone(ZoneId.systemDefault())
            .with(dayOfWeek)
            .withZoneSameInstant(TimeZone.getTimeZone("UTC").toZoneId())
            .dayOfWeek
    }
}
