/*
 * Tests scheduled and recurring availability changes made on the time-based creation screen,
 * listed and deleted on the availability tab, with the device zone set to Tokyo. Local picks are
 * stored on the server as UTC instants, or as a UTC weekday (0 is Sunday) with a time. The picker
 * helpers confirm platform dialogs found through ShadowDialog and idle the main looper after each
 * one, so the next dialog or handler has run. create fills the form, saves and waits for the
 * screen to finish. refusingAfter swaps a server list for one that throws a 409 after a set number
 * of adds, to test rollback.
 */
package com.obrato.app.availability

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import androidx.lifecycle.Lifecycle
import com.obrato.app.R
import com.obrato.app.availability.AvailabilityFixture.app
import com.obrato.app.availability.AvailabilityFixture.backend
import com.obrato.app.availability.AvailabilityFixture.emil
import com.obrato.app.availability.AvailabilityFixture.openAvailabilityTab
import com.obrato.app.awaitOnMain
import com.obrato.app.services.Organization
import com.obrato.app.services.OrganizationLocation
import com.obrato.app.ui.availability.AvailabilityChangeTimebasedCreationActivity
import com.obrato.stubs.backend.ApiError
import java.time.LocalDate
import java.time.ZoneId
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Jobs 16 and 17: scheduled and recurring changes, created on the time-based creation screen,
 * listed and deleted on the availability tab. The device is in Tokyo (UTC+9, no summer time), so
 * local weekdays and UTC weekdays differ near midnight.
 */
@RunWith(RobolectricTestRunner::class)
class TimebasedChangesTest {
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * Read when the instance is built, before setUp changes it, so tearDown can restore the zone
     * for later tests in the same JVM.
     */
    private val deviceZone = TimeZone.getDefault()
    private val tokyo = ZoneId.of("Asia/Tokyo")
    private val drk = Organization(2, "DRK Beispielort", "active", OrganizationLocation("", 0.0, 0.0))

    @Before fun setUp() {
        // Set before login and before any screen opens, so all local times are read in Tokyo.
        TimeZone.setDefault(TimeZone.getTimeZone(tokyo))
        AvailabilityFixture.loginAsEmil()
    }

    @After fun tearDown() {
        TimeZone.setDefault(deviceZone)
        AvailabilityFixture.finish()
    }

    /**
     * Runs the tasks posted to the main thread, such as dialog button handlers.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Opens the screen as the availability tab's add button does, for one organization or all. */
    private fun creationScreen(organization: Organization?) = AvailabilityFixture.launch<AvailabilityChangeTimebasedCreationActivity>(
        Intent(app, AvailabilityChangeTimebasedCreationActivity::class.java).putExtra("organization", organization))

    /**
     * Expects the newest dialog to be the time picker; the cast throws otherwise.
     */
    private fun confirmTime(hour: Int, minute: Int) {
        val picker = ShadowDialog.getLatestDialog() as TimePickerDialog
        picker.updateTime(hour, minute)
        // The positive button delivers the updated hour and minute to the screen's listener.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    private fun pickTime(field: View, hour: Int, minute: Int) {
        field.performClick()
        confirmTime(hour, minute)
    }

    /** The date picker, then the time picker it opens. */
    private fun pickDateAndTime(field: View, date: LocalDate, hour: Int, minute: Int) {
        field.performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePickerDialog months start at 0, so March (3) is passed as 2.
        picker.updateDate(date.year, date.monthValue - 1, date.dayOfMonth)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Lets the date listener run and show the time picker before confirmTime looks for it.
        idle()
        confirmTime(hour, minute)
    }

    /** Fills the form, saves, and waits until the screen closes after saving. */
    private fun ActivityScenario<AvailabilityChangeTimebasedCreationActivity>.create(fill: (AvailabilityChangeTimebasedCreationActivity) -> Unit) {
        // Set inside onActivity, which has finished when it returns, so the wait below can poll
        // the same instance.
        lateinit var saved: AvailabilityChangeTimebasedCreationActivity
        onActivity { screen ->
            fill(screen)
            // Saving talks to the server asynchronously; only the screen finishing shows that all
            // changes were stored.
            screen.binding.buttonCreate.performClick()
            saved = screen
        }
        awaitOnMain { saved.isFinishing }
    }

    /**
     * Sorted strings of "day time status", so comparisons do not depend on the order of creation;
     * the day digit sorts first, so "0 23:00:00" comes before "3 23:00:00".
     */
    private fun recurring(orgID: Int) = backend.st.recurringAvailability.filter { it.userID == emil.id && it.organizationID == orgID }
        .map { "${it.changeDay} ${it.changeTime} ${it.changeStatus}" }.sorted()

    /**
     * Waits for the row, long-presses it, confirms the dialog that opens, then waits until the
     * reloaded list no longer shows the row.
     */
    private fun longPressAndConfirm(text: String) {
        awaitOnMain { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText(text).performTouchInput { longClick() }
        idle()
        // The confirmation is an appcompat AlertDialog; the positive button deletes the change.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Deleted on the server, the list reloads without it.
        awaitOnMain { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun scheduledAbsenceIsCreatedListedAndDeleted() {
        // Tomorrow in Tokyo, so both picks fall on one date, from 10:00 to 12:00.
        val tomorrow = LocalDate.now(tokyo).plusDays(1)
        creationScreen(null).create { screen ->
            pickDateAndTime(screen.binding.inputStartTimeScheduled, tomorrow, 10, 0)
            pickDateAndTime(screen.binding.inputEndTimeScheduled, tomorrow, 12, 0)
        }
        // Ordered by time, so the start comes first.
        val stored = backend.st.scheduledAvailability.filter { it.userID == emil.id }.sortedBy { it.changeTime }
        // Stored as instants: 10:00 at +09:00 is 01:00 UTC on the same date, and 12:00 is 03:00
        // UTC.
        assertEquals(listOf(tomorrow.atTime(10, 0).atZone(tokyo).toInstant(), tomorrow.atTime(12, 0).atZone(tokyo).toInstant()), stored.map { it.changeTime })
        // The start makes the user unavailable and the end makes the user available again.
        assertEquals(listOf("unavailable", "available"), stored.map { it.changeStatus })

        openAvailabilityTab()
        // The tab that lists scheduled changes; AvailabilityNowTest uses this string for the same
        // list.
        compose.onNodeWithText(app.getString(R.string.availability_get_organizations)).performClick()
        // A row is labelled with the full weekday name in the default locale and the time.
        val day = tomorrow.dayOfWeek.getDisplayName(java.time.format.TextStyle.FULL, java.util.Locale.getDefault())
        longPressAndConfirm("$day, 10:00")
        // Deleting the start row removes only that change, and the end change remains.
        assertEquals(listOf("available"), backend.st.scheduledAvailability.filter { it.userID == emil.id }.map { it.changeStatus })
    }

    @Test
    fun overnightRecurringAbsenceIsCreatedListedAndDeleted() {
        creationScreen(drk).create { screen ->
            // The end picker opens an hour after the start, past midnight on the next day.
            pickTime(screen.binding.inputStartTimeRecurring, 23, 30)
            // An end earlier than the start is taken as the next day.
            pickTime(screen.binding.inputEndTimeRecurring, 6, 0)
            // Checked directly on the view instead of through a click.
            screen.binding.checkFriday.isChecked = true
        }
        // Friday 23:30 to Saturday 06:00 in Tokyo: Friday 14:30 and Friday 21:00 UTC (5 = Friday).
        assertEquals(listOf("5 14:30:00 unavailable", "5 21:00:00 available"), recurring(2))

        openAvailabilityTab()
        compose.onNodeWithText(app.getString(R.string.availability_all_organizations)).performClick()
        // Narrows the tab to organization 2, whose recurring list holds these changes.
        compose.onNodeWithText(drk.name).performClick()
        compose.onNodeWithText(app.getString(R.string.availability_get_recurring)).performClick()
        // The end row shows local Tokyo time, Saturday 06:00, while the server keeps Friday 21:00
        // UTC.
        longPressAndConfirm("Saturday, 06:00")
        // Only the start change is left.
        assertEquals(listOf("5 14:30:00 unavailable"), recurring(2))
    }

    @Test
    fun twentyFourHourRangesOnFollowingDaysBecomeOneAbsence() {
        creationScreen(null).create { screen ->
            screen.binding.radioTypeRecurring.isChecked = true
            pickTime(screen.binding.inputStartTimeRecurring, 8, 0)
            // Equal start and end make a 24-hour range.
            pickTime(screen.binding.inputEndTimeRecurring, 8, 0)
            // Monday to Wednesday run on from one another and merge into one absence, while Friday
            // stands alone, which gives 4 changes instead of 8.
            listOf(screen.binding.checkMonday, screen.binding.checkTuesday, screen.binding.checkWednesday, screen.binding.checkFriday)
                .forEach { it.isChecked = true }
        }
        // Monday 08:00 to Thursday 08:00 and Friday 08:00 to Saturday 08:00 in Tokyo, in UTC:
        // Sunday (0) 23:00 to Wednesday (3) 23:00 and Thursday (4) 23:00 to Friday (5) 23:00.
        assertEquals(listOf("0 23:00:00 unavailable", "3 23:00:00 available", "4 23:00:00 unavailable", "5 23:00:00 available"), recurring(0))
    }

    @Test
    fun aRefusedChangeRollsBackTheChangesCreatedBeforeIt() {
        // The server refuses the second scheduled change (the end of the absence).
        backend.st.scheduledAvailability = refusingAfter(1, backend.st.scheduledAvailability)
        val tomorrow = LocalDate.now(tokyo).plusDays(1)
        // Not through create, because after the refusal the screen must stay open.
        val scheduled = creationScreen(null)
        scheduled.onActivity { screen ->
            pickDateAndTime(screen.binding.inputStartTimeScheduled, tomorrow, 10, 0)
            pickDateAndTime(screen.binding.inputEndTimeScheduled, tomorrow, 12, 0)
            screen.binding.buttonCreate.performClick()
        }
        // The server's error text is shown in a snackbar.
        awaitOnMain { snackbarText(scheduled) == "Overlaps another change" }
        // Rolled back: the start that was stored first was removed again.
        assertEquals(0, backend.st.scheduledAvailability.count { it.userID == emil.id })
        // The screen did not finish after the refusal.
        assertEquals(Lifecycle.State.RESUMED, scheduled.state)

        // Recurring: Monday and Tuesday give four changes; the fourth is refused.
        backend.st.recurringAvailability = refusingAfter(3, backend.st.recurringAvailability)
        // Stored under organization 2, which recurring(2) reads.
        val weekly = creationScreen(drk)
        weekly.onActivity { screen ->
            pickTime(screen.binding.inputStartTimeRecurring, 18, 0)
            pickTime(screen.binding.inputEndTimeRecurring, 20, 0)
            screen.binding.checkMonday.isChecked = true
            // Two days of 18:00 to 20:00 give four changes; refusingAfter(3) lets three in and
            // refuses the fourth.
            screen.binding.checkTuesday.isChecked = true
            screen.binding.buttonCreate.performClick()
        }
        awaitOnMain { snackbarText(weekly) == "Overlaps another change" }
        // All three stored changes were removed.
        assertEquals(emptyList<String>(), recurring(2))
    }

    private fun snackbarText(scenario: ActivityScenario<AvailabilityChangeTimebasedCreationActivity>): String? {
        var text: String? = null
        // Looks up the snackbar's text view by its material id; the result stays null while no
        // snackbar is shown.
        scenario.onActivity { text = it.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString() }
        return text
    }

    /** A list of the server's that stores [stored] more entries and then refuses, as for a conflict. */
    private fun <T> refusingAfter(stored: Int, entries: MutableList<T>): MutableList<T> = object : ArrayList<T>(entries) {
        var left = stored
        override fun add(element: T): Boolean {
            // left is compared before it is decremented: with stored = 1, the first add sees 1 and
            // stores, and the second sees 0 and throws ApiError(409).
            if (left-- <= 0) throw ApiError(409, "Overlaps another change")
            return super.add(element)
        }
    }
}
