/*
 * Drives the appointment screens as Anna against a stub server made for each test instance, using
 * Robolectric's native graphics mode. Small helpers resolve string resources, wait for Compose
 * text, click nodes, and take started-activity intents from the recorded queue. The tests cover
 * the paged list and its tabs, answering an appointment with a note, creating one entirely through
 * the UI (including a view-based multi-select dialog and Material pickers), and a start date
 * picked in a zone west of UTC. That last test changes the default time zone and restores it in a
 * finally block so later tests keep the device zone.
 */
package com.obrato.app.appointments

import com.obrato.app.logIn
import android.app.Application
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextInput
import androidx.fragment.app.DialogFragment
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.obrato.app.R
import com.obrato.app.TestServers
import com.obrato.app.awaitOnMain
import com.obrato.app.ui.appointments.AppointmentActivity
import com.obrato.app.ui.appointments.AppointmentCreationActivity
import com.obrato.app.ui.overview.OverviewActivity
import com.obrato.stubs.backend.BackendServer
import androidx.lifecycle.ViewModelProvider
import com.obrato.app.ui.appointments.AppointmentCreationViewModel
import java.time.LocalDate
import java.time.ZoneId
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** Jobs 12-14: the appointment list, viewing and answering one, and creating one, as Anna. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppointmentJobsTest {
    /**
     * An empty rule: each test launches its own activity, and the rule only finds the Compose
     * nodes.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()
    // A server of its own: these tests answer and create appointments.
    private val server = BackendServer()

    /**
     * Stops this instance's server after each test.
     */
    @After
    fun tearDown() = server.stop()

    @Before
    fun setUp() {
        TestServers.pointAppAtServers(app, backendUrl = server.url)
        // Logs in before every test, so each screen loads its data as Anna.
        logIn(app, "anna.admin@example.org", "Alarm!2024")
    }

    /**
     * Resolves a string resource, filling in any format arguments.
     */
    private fun text(id: Int, vararg args: Any) = app.getString(id, *args)
    /**
     * Waits through awaitOnMain until at least one node shows the text.
     */
    private fun awaitText(text: String) = awaitOnMain { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }
    /**
     * Matches the text without regard to case.
     */
    private fun click(text: String) = compose.onNodeWithText(text, ignoreCase = true).performClick()
    /**
     * Scrolls the node into view before clicking it, for fields low on a long form.
     */
    private fun scrollAndClick(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()
    /**
     * Drains the started-activity intents until one targets [activity]; intents for other classes
     * are consumed on the way.
     */
    private fun awaitStarted(activity: Class<*>): Intent {
        var found: Intent? = null
        awaitOnMain {
            generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == activity.name }?.also { found = it } != null
        }
        return found!!
    }

    @Test
    fun listShowsUpcomingAndCompletedPagedAndOpensAppointments() {
        // As the appointment push opens it: the overview on its appointments tab.
        ActivityScenario.launch<OverviewActivity>(Intent(app, OverviewActivity::class.java).putExtra("openOverviewFragment", R.id.appointments))
        awaitText("Übungsabend")
        // The weekly practice has about a hundred upcoming dates: pages of 20 are added on.
        val upcoming = compose.onNode(hasScrollToIndexAction() and hasAnyAncestor(hasScrollToIndexAction()))
        // Scrolling to index 30 fails until more than 30 items are loaded, so with pages of 20 it
        // only succeeds once a second page has been added; the failures are caught and the call is
        // retried.
        awaitOnMain { runCatching { upcoming.performScrollToIndex(30) }.isSuccess }

        compose.onNodeWithText(text(R.string.appointments_completed), ignoreCase = true).performClick()
        awaitText("Sanitätsdienst Stadtfest")
        compose.onNodeWithText("Sanitätsdienst Stadtfest").performClick()
        val opened = awaitStarted(AppointmentActivity::class.java)
        // Appointment 3 is the completed event; its id and its start, as Instant text, are passed
        // in the intent.
        assertEquals(3, opened.getIntExtra("id", 0))
        assertEquals(server.st.appointments.first { it.id == 3 }.startDate.toString(), opened.getStringExtra("timestamp"))

        // The "new" button is found by its content description and must open the creation form.
        compose.onNodeWithContentDescription(text(R.string.content_description_new)).performClick()
        awaitStarted(AppointmentCreationActivity::class.java)
    }

    // A text field in a Compose dialog never gets idle under Robolectric on screens wider than
    // 320dp (robolectric/robolectric#8460): the note dialog is used on a narrow phone.
    @Test
    @Config(qualifiers = "w320dp-h891dp")
    fun answerAnAppointmentWithANoteAndSeeItInTheFeedback() {
        // Anna is invited to the general meeting through a synced label and has not answered yet.
        ActivityScenario.launch<AppointmentActivity>(Intent(app, AppointmentActivity::class.java).putExtra("id", 2))
        // The waiting state shows that Anna has not answered yet.
        awaitText(text(R.string.appointment_details_answer_waiting))
        scrollAndClick(text(R.string.appointment_details_note_button))
        // The note dialog has a single text field.
        compose.onNode(hasSetTextAction()).performTextInput("Komme später")
        click(text(R.string.dialog_done))
        // Accepting sends the note together with the answer.
        scrollAndClick(text(R.string.appointment_details_accept))
        awaitText(text(R.string.appointment_details_answer_accepted))

        // User 1 is Anna; her participant record must hold both the answer and the note.
        val anna = server.st.appointments.first { it.id == 2 }.participants.first { it.userID == 1 }
        assertEquals("ACCEPTED" to "Komme später", anna.feedback to anna.feedbackMessage)
        // The feedback tab lists the accepted participants with their notes.
        click(text(R.string.appointment_details_tab_feedback))
        // The waiting ends when the answer-state text is gone, meaning the tab has switched, and
        // the note appears exactly once in the feedback list.
        awaitOnMain {
            compose.onAllNodes(hasText(text(R.string.appointment_details_answer_accepted))).fetchSemanticsNodes().isEmpty() &&
                compose.onAllNodes(hasText("Komme später")).fetchSemanticsNodes().size == 1
        }
        compose.onNodeWithText("Admin, Anna").assertExists()
    }

    @Test
    fun createAnAppointmentWithParticipantsLabelsNotificationAndRecurrence() {
        // The scenario is kept so that the label picker dialog can later be reached through the
        // activity's fragment manager.
        val scenario = ActivityScenario.launch<AppointmentCreationActivity>(Intent(app, AppointmentCreationActivity::class.java))
        // Typing part of the name filters the organizations, and the matching one is then picked.
        compose.onNodeWithText(text(R.string.appointment_creation_input_organization)).performTextInput("Feuer")
        awaitText("Feuerwehr Musterstadt")
        compose.onNodeWithText("Feuerwehr Musterstadt").performClick()
        compose.onNodeWithText(text(R.string.appointment_creation_label_name)).performTextInput("Atemschutzübung")
        compose.onNodeWithText(text(R.string.appointment_creation_label_description)).performTextInput("Strecke im Gerätehaus")
        // Waiting for an enabled node keeps the click from landing on the select-all control
        // before it can act.
        val selectAll = hasContentDescription(text(R.string.appointment_creation_select_all_users)) and isEnabled()
        awaitOnMain { compose.onAllNodes(selectAll).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(selectAll).performClick()
        scrollAndClick(text(R.string.appointment_creation_label_labels))
        // The label picker is a view-based dialog fragment tagged "picker_labels", so it is driven
        // through its views.
        scenario.onActivity { pickInMultiSelect(it.supportFragmentManager.findFragmentByTag("picker_labels") as DialogFragment, "Atemschutz") }
        // Clicking the current notification choice opens the options, and option 1 is then picked.
        scrollAndClick(text(R.string.appointment_creation_input_notification_time_now))
        compose.onNodeWithText(text(R.string.appointment_creation_input_notification_time_1)).performClick()
        // The recurrence menu is opened by clicking its current choice, ONCE.
        scrollAndClick(text(R.string.appointment_creation_recurrence_preset_once))
        // The weekly label takes an argument; formatting it with "" and matching a substring finds
        // it whatever weekday it names.
        compose.onNodeWithText(text(R.string.appointment_creation_recurrence_preset_weekly, ""), substring = true).performClick()
        scrollAndClick(text(R.string.appointment_creation_button_create))

        // The success toast is shown once the server has accepted the appointment.
        awaitOnMain { ShadowToast.getTextOfLatestToast() == text(R.string.appointment_creation_success) }
        val created = server.st.appointments.single { it.name == "Atemschutzübung" }
        // Select-all added every user, 1 to 4, as participants.
        assertEquals(listOf(1, 2, 3, 4), created.participants.map { it.userID })
        // The label "Atemschutz" has id 1.
        assertEquals(listOf(1), created.labelIDs)
        // Notification option 1 is one calendar day before the start in the device zone; going
        // through atZone keeps the wall-clock time across a daylight-saving change.
        assertEquals(created.startDate.atZone(ZoneId.systemDefault()).minusDays(1).toInstant(), created.notificationDate)
        // The weekly preset repeats every single week.
        assertEquals("WEEKLY" to 1, created.recurrence!!.frequency to created.recurrence!!.interval)
    }

    @Test
    fun aStartPickedWestOfUtcKeepsItsDay() {
        // The device zone is kept so that the finally block can restore it for later tests.
        val deviceZone = TimeZone.getDefault()
        val newYork = ZoneId.of("America/New_York")
        // New York lies west of UTC, where a date read as UTC midnight falls on the previous local
        // day.
        TimeZone.setDefault(TimeZone.getTimeZone(newYork))
        try {
            val scenario = ActivityScenario.launch<AppointmentCreationActivity>(Intent(app, AppointmentCreationActivity::class.java))
            // 10:00 on 10 March 2027 in New York; the date and time pickers are confirmed as shown.
            val start = LocalDate.of(2027, 3, 10).atTime(10, 0).atZone(newYork).toInstant()
            // The start is set in the view model before the pickers open, so they show it as their
            // current value.
            lateinit var model: AppointmentCreationViewModel
            scenario.onActivity { model = ViewModelProvider(it)[AppointmentCreationViewModel::class.java]; model.appointmentStartDate.value = start }
            compose.onNodeWithText(text(R.string.appointment_creation_input_organization)).performTextInput("Feuer")
            awaitText("Feuerwehr Musterstadt")
            compose.onNodeWithText("Feuerwehr Musterstadt").performClick()
            // Opens the date picker, which is followed by the time picker.
            scrollAndClick(text(R.string.appointment_creation_label_start))
            // Each picker is confirmed unchanged; idling the main looper first lets its dialog be
            // shown before its button is looked up.
            for ((tag, button) in listOf("dtpicker_date" to R.id.confirm_button, "dtpicker_time" to R.id.material_timepicker_ok_button)) {
                shadowOf(android.os.Looper.getMainLooper()).idle()
                scenario.onActivity { (it.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog!!.findViewById<View>(button).performClick() }
            }
            shadowOf(android.os.Looper.getMainLooper()).idle()
            // On 10 March 2027 New York is at UTC-5, so 10:00 there is 15:00 UTC on the same day.
            // Material's date picker works with UTC-midnight dates, and 00:00 UTC on 10 March is
            // 19:00 on 9 March in New York, so reading that value in the wrong zone would move the
            // start back a day.
            assertEquals(start, model.appointmentStartDate.value)
        } finally {
            TimeZone.setDefault(deviceZone)
        }
    }

    /** Ticks the row named [name] in the app's multi-select dialog and confirms it. */
    private fun pickInMultiSelect(fragment: DialogFragment, name: String) {
        // Runs pending main-thread work so the dialog is shown and its rows exist.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val dialog = fragment.dialog as AlertDialog
        // Each row is a view with id main_container; the search stops descending at a row.
        fun rows(v: View): List<View> = if (v.id == R.id.main_container) listOf(v)
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { rows(g.getChildAt(it)) } }.orEmpty()
        // Rows are matched by their name text; first() throws if no row carries [name].
        rows(dialog.window!!.decorView).first { it.findViewById<TextView>(R.id.dialog_item_name)?.text.toString() == name }.performClick()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Runs the work posted by the confirm button before the test goes on.
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }
}
