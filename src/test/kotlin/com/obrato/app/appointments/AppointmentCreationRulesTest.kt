/*
 * Checks how the values of the appointment creation form become the recurrence rule that the stub
 * server stores, and what happens to incomplete input. setUp points the app at a fresh server,
 * logs in as Anna and keeps the launched activity in `form`. Each check goes through create, which
 * sets the view model's fields and calls the activity's create() off the main thread, and then
 * through rule, which renders the stored recurrence as one line to compare with an expected
 * string. Rejected input is expected to return null and store nothing. The last part submits
 * through the real button to check that the error is shown.
 */
package com.obrato.app.appointments

import com.obrato.app.logIn
import android.app.Application
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.obrato.app.R
import com.obrato.app.TestServers
import com.obrato.app.awaitOnMain
import com.obrato.app.services.Weekday
import com.obrato.app.ui.appointments.AppointmentCreationActivity
import com.obrato.app.ui.appointments.AppointmentCreationViewModel
import com.obrato.app.ui.appointments.RecurrenceCustomUnit
import com.obrato.app.ui.appointments.RecurrenceEnd
import com.obrato.app.ui.appointments.RecurrenceMonthDay
import com.obrato.app.ui.appointments.RecurrencePreset
import com.obrato.stubs.backend.BackendServer
import java.time.Instant
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Response

/**
 * How the creation form turns its recurrence input into the rule it posts (read back from the
 * server), and what happens to incomplete input. The form's values are set in its view model, as
 * its menus and fields do.
 */
@RunWith(RobolectricTestRunner::class)
class AppointmentCreationRulesTest {
    /**
     * No activity is launched by this rule; setUp launches the form, and the rule only finds its
     * Compose nodes.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * JUnit makes a new instance for each test, so each test gets its own server and its own
     * stored appointments.
     */
    private val server = BackendServer()
    /**
     * Lying 400 days ahead keeps the start in the future. Truncating drops fractions of a second,
     * so values built from it, such as the end date compared as text, carry none.
     */
    private val start = Instant.now().plus(400, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS)
    /**
     * Set in setUp through onActivity, which has run by the time launch returns.
     */
    private lateinit var form: AppointmentCreationActivity
    /**
     * Each access asks the provider again, but with the activity as owner it returns the same view
     * model that the activity uses.
     */
    private val formInput get() = ViewModelProvider(form)[AppointmentCreationViewModel::class.java]

    @After
    fun tearDown() = server.stop()

    @Before
    fun setUp() {
        TestServers.pointAppAtServers(app, backendUrl = server.url)
        // Logging in before the launch means the form loads its data as Anna.
        logIn(app, "anna.admin@example.org", "Alarm!2024")
        ActivityScenario.launch<AppointmentCreationActivity>(Intent(app, AppointmentCreationActivity::class.java)).onActivity { form = it }
    }

    /** Fills the form for [name], applies [input] and runs the activity's create() as its submit does. */
    private fun create(name: String, input: AppointmentCreationViewModel.() -> Unit): Response<Void>? {
        // Written by the IO coroutine and read by the polling loop; `done` is kept apart because a
        // null response is a valid result.
        var response: Response<Void>? = null
        var done = false
        // The base fields make a valid appointment; input() runs last, so it can override any of
        // them.
        formInput.apply {
            selectedOrganizationID.value = 1
            appointmentName.value = name
            appointmentDescription.value = "Regeltest"
            appointmentStartDate.value = start
            // The end lies one hour after the start.
            appointmentEndDate.value = start.plus(1, ChronoUnit.HOURS)
            input()
        }
        // The call runs on the IO dispatcher, so the main thread stays free for the wait that
        // follows.
        CoroutineScope(Dispatchers.IO).launch { response = form.create(); done = true }
        awaitOnMain { done }
        // A null here is how the form reports input it refused to send.
        return response
    }

    /** The rule the server stored for [name], in one line. */
    private fun rule(name: String): String? = server.st.appointments.single { it.name == name }.recurrence
        ?.run { "$frequency every $interval days=$days week=$week count=$count until=$until" }

    @Test
    fun eachPresetRepeatsEverySingleUnitWithoutEnd() {
        // dayOfWeek runs from Monday 1 to Sunday 7, and `% 7` turns Sunday into 0 while keeping
        // Monday to Saturday as 1 to 6. The same numbering gives MONDAY and FRIDAY as [1, 5]
        // below.
        val startWeekday = start.atZone(ZoneId.systemDefault()).dayOfWeek.value % 7
        // ONCE sends no rule at all; every other preset repeats every single unit, and only WEEKLY
        // names a day, the weekday of the start.
        mapOf(
            RecurrencePreset.ONCE to null,
            RecurrencePreset.DAILY to "DAILY every 1 days=null week=null count=null until=null",
            RecurrencePreset.WEEKLY to "WEEKLY every 1 days=[$startWeekday] week=null count=null until=null",
            RecurrencePreset.MONTHLY to "MONTHLY every 1 days=null week=null count=null until=null",
            RecurrencePreset.YEARLY to "YEARLY every 1 days=null week=null count=null until=null",
        ).forEach { (preset, expected) ->
            assertEquals(201, create("Vorgabe $preset") { appointmentRecurrencePreset.value = preset }!!.code())
            // The preset's name is the assertion message, so a failure shows which preset broke.
            assertEquals(preset.name, expected, rule("Vorgabe $preset"))
        }
    }

    @Test
    fun customRuleSendsUnitDaysMonthWeekAndEndByCountOrDate() {
        // The end date lies 90 days after the start.
        val until = start.plus(90, ChronoUnit.DAYS)
        // A custom rule for every two weeks on Monday and Friday, ending after six times.
        create("Alle zwei Wochen") {
            appointmentRecurrencePreset.value = RecurrencePreset.CUSTOM
            appointmentRecurrenceCustomAmount.value = "2"
            appointmentRecurrenceCustomUnit.value = RecurrenceCustomUnit.WEEKLY
            appointmentRecurrenceWeekDays.value = listOf(Weekday.MONDAY, Weekday.FRIDAY)
            appointmentRecurrenceEnd.value = RecurrenceEnd.COUNT
            appointmentRecurrenceEndCount.value = "6"
        }
        assertEquals("WEEKLY every 2 days=[1, 5] week=null count=6 until=null", rule("Alle zwei Wochen"))
        // For a monthly rule, the LAST month day is sent as week -1 with no days, and it ends on
        // the given date.
        create("Letzter im Monat") {
            appointmentRecurrencePreset.value = RecurrencePreset.CUSTOM
            appointmentRecurrenceCustomAmount.value = "1"
            appointmentRecurrenceCustomUnit.value = RecurrenceCustomUnit.MONTHLY
            appointmentRecurrenceMonthDay.value = RecurrenceMonthDay.LAST
            appointmentRecurrenceEnd.value = RecurrenceEnd.DATE
            appointmentRecurrenceEndDate.value = until
        }
        assertEquals("MONTHLY every 1 days=null week=-1 count=null until=$until", rule("Letzter im Monat"))
        // Weekdays, month day, count and end date belong to other units and ends: they are not sent.
        create("Alle drei Tage") {
            appointmentRecurrencePreset.value = RecurrencePreset.CUSTOM
            appointmentRecurrenceCustomAmount.value = "3"
            appointmentRecurrenceCustomUnit.value = RecurrenceCustomUnit.DAILY
            // The weekdays, month day and count set below do not fit a daily rule that never ends,
            // and the expected rule omits them.
            appointmentRecurrenceWeekDays.value = listOf(Weekday.MONDAY)
            appointmentRecurrenceMonthDay.value = RecurrenceMonthDay.SECOND
            appointmentRecurrenceEnd.value = RecurrenceEnd.NEVER
            appointmentRecurrenceEndCount.value = "4"
        }
        assertEquals("DAILY every 3 days=null week=null count=null until=null", rule("Alle drei Tage"))
    }

    @Test
    fun incompleteRecurrenceIsNotSentAndIsReported() {
        // A missing preset is refused.
        assertNull(create("Unvollständig 1") { appointmentRecurrencePreset.value = null })
        // A custom rule without a unit is refused.
        assertNull(create("Unvollständig 2") {
            appointmentRecurrencePreset.value = RecurrencePreset.CUSTOM
            appointmentRecurrenceCustomUnit.value = null
        })
        // A custom amount that is not a number is refused.
        assertNull(create("Unvollständig 3") {
            appointmentRecurrencePreset.value = RecurrencePreset.CUSTOM
            appointmentRecurrenceCustomAmount.value = "zwei"
        })
        // None of the three refused forms reached the server.
        assertFalse(server.st.appointments.any { it.name.startsWith("Unvollständig") })

        // Submitted through the form, the null is reported by handleAPIError and the form stays open.
        formInput.apply {
            // Empty user and label lists are set before the real button is pressed.
            usersLiveData.value = listOf()
            labelsLiveData.value = listOf()
            appointmentRecurrencePreset.value = null
        }
        // The button is found by its string resource and scrolled into view first.
        compose.onNodeWithText(app.getString(R.string.appointment_creation_button_create)).performScrollTo().performClick()
        val message = app.getString(R.string.network_error)
        // The error text is looked for among the views of the form's window.
        awaitOnMain { texts(form.window.decorView).contains(message) }
        assertFalse(form.isFinishing)
    }

    /**
     * Collects the text of every TextView in the tree, depth first, a view's own text before its
     * children's.
     */
    private fun texts(v: View): List<String> = ((v as? TextView)?.let { listOf(it.text.toString()) }.orEmpty()) +
        ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { texts(g.getChildAt(it)) } }.orEmpty())
}
