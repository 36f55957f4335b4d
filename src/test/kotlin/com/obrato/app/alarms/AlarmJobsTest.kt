/*
 * Robolectric tests that drive the alarm screens against a stub backend server created for each
 * test instance, logging in as seeded users and checking both what the UI shows and what the
 * server stored. setUp points the app at that server and frees Compose's main dispatcher before
 * any activity is launched, and tearDown stops the server. UI checks wait on Compose semantics
 * nodes through awaitText, and opened screens are found among the intents Robolectric recorded
 * through awaitStarted. The feedback helpers and the label colour helper are called directly,
 * without any screen. The creation tests fill the view-based form through its binding and read the
 * result back from the server's state.
 */
package com.obrato.app.alarms

import com.obrato.app.logIn
import android.app.Application
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.obrato.app.TestServers
import com.obrato.app.awaitOnMain
import com.obrato.app.graphql.AlarmQuery
import com.obrato.app.graphql.type.FeedbackState
import com.obrato.app.services.AlarmCreation
import com.obrato.app.services.AlarmCreationOptionalContent
import com.obrato.app.services.AlarmCreationResources
import com.obrato.app.services.AlarmService
import com.obrato.app.services.AppFeedback
import com.obrato.app.services.getRetrofit
import com.obrato.app.ui.alarms.AlarmCreationActivity
import com.obrato.app.ui.alarms.AlarmDetailsActivity
import com.obrato.app.ui.alarms.feedback.countFeedback
import com.obrato.app.ui.alarms.feedback.filterFeedback
import com.obrato.app.ui.alarms.feedback.sortFeedbackByName
import com.obrato.app.ui.alarms.feedback.sortFeedbackByResponseTime
import com.obrato.app.ui.overview.OverviewActivity
import com.obrato.app.ui.theme.items.FeedbackCount
import com.obrato.app.ui.theme.items.FeedbackType
import com.obrato.stubs.backend.BackendServer
import java.time.Instant
import kotlin.coroutines.ContinuationInterceptor
import kotlinx.coroutines.runBlocking
import androidx.compose.ui.graphics.Color
import com.obrato.app.ui.theme.getTextColorOnBackground
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Issue 6: the alarm list, an alarm's details with feedback, and creating an alarm. */
@RunWith(RobolectricTestRunner::class)
class AlarmJobsTest {
    /**
     * An empty rule launches no activity: each test starts its own with ActivityScenario, and the
     * rule only finds Compose nodes in whatever is on screen.
     */
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * Used to point the app at the server, to log in, and to build intents and broadcasts.
     */
    private val app: Application = ApplicationProvider.getApplicationContext()
    // A server of its own: these tests change alarms, and others must not see that.
    private val server = BackendServer()

    /**
     * JUnit runs this before each test, so every test gets a fresh server address and a released
     * dispatcher.
     */
    @Before
    fun setUp() {
        // This must come before any login, so the session is made against this test's server.
        TestServers.pointAppAtServers(app, backendUrl = server.url)
        // This runs before any activity starts, so the paged list of the first screen can be
        // delivered.
        releaseComposeMainDispatcher()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Robolectric drops the main looper's queue after each test. A dispatch an earlier test left
     * queued there keeps Compose's main dispatcher, on which the paged list is delivered, waiting
     * forever; running its pending dispatch frees it.
     */
    private fun releaseComposeMainDispatcher() {
        // The Main context's interceptor element is the dispatcher itself, and `!!` fails if it is
        // absent; its private dispatchCallback field is read by reflection and run once on the
        // test thread, and getDeclaredField throws if that field does not exist.
        val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor]!!
        (dispatcher.javaClass.getDeclaredField("dispatchCallback").apply { isAccessible = true }.get(dispatcher) as Runnable).run()
    }

    /**
     * Logs in through the shared helper, so later screens and service calls run as that user.
     */
    private fun login(email: String, password: String) = logIn(app, email, password)

    /**
     * Polls for up to 20,000 ms until at least [count] nodes carry the text; waitUntil throws on
     * timeout, and since the check is `>=`, extra matches also pass.
     */
    private fun awaitText(text: String, count: Int = 1) =
        compose.waitUntil(20_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().size >= count }

    /** The next activity the app started that [matches], skipping others (e.g. onboarding). */
    private fun awaitStarted(matches: (Intent) -> Boolean): Intent {
        // Set inside the polled block, which reports true once a matching intent was seen, so
        // `found!!` below holds a value when the wait returns.
        var found: Intent? = null
        // generateSequence drains nextStartedActivity until it yields null, and non-matching
        // intents are consumed on the way, so a later call can no longer see them.
        awaitOnMain { found = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull(matches); found != null }
        return found!!
    }

    /**
     * Opens the alarm list directly; its content comes from this test's backend.
     */
    private fun openAlarmList() = ActivityScenario.launch<OverviewActivity>(Intent(app, OverviewActivity::class.java))

    @Test
    fun alarmListShowsMyOngoingAlarmOnTopAndOpensIt() {
        // Clara is the seeded member whose answer alarm 1 still awaits.
        login("clara.member@example.org", "Member#1")
        openAlarmList()
        // Alarm 1 waits for Clara's answer: it is listed under the ongoing alarms and again below.
        awaitText("Brand Hauptstraße", count = 2)
        // Both copies of the alarm are clickable; the first match in tree order is clicked, and
        // either copy should open alarm 1.
        compose.onAllNodes(hasText("Brand Hauptstraße") and hasClickAction())[0].performClick()
        val details = awaitStarted { it.component?.className == AlarmDetailsActivity::class.java.name }
        // With a default of 0, a missing extra fails this assertion instead of throwing.
        assertEquals(1, details.getIntExtra("alarm_id", 0))
    }

    @Test
    fun ongoingAlarmsAreOpenOnesAwaitingMyAnswerAndFollowAlarmAnswered() {
        // Anna is the seeded admin, and she may create alarms through the service below.
        login("anna.admin@example.org", "Alarm!2024")
        // The service is built from the app's own Retrofit, so its calls go where the app was
        // pointed, as the logged-in user.
        val alarms = getRetrofit(app).create(AlarmService::class.java)
        openAlarmList()
        // Alarm 1 waits for others, alarm 3 for Anna but has ended: neither is ongoing for her.
        awaitText("Brand Hauptstraße")
        // Waiting for the alarm first makes sure the list has loaded, so this empty-state check
        // cannot pass on a blank screen.
        compose.onNodeWithText("No ongoing alarms").assertExists()

        // The new alarm is addressed only to user 1, Anna, so it awaits her answer and becomes
        // ongoing for her.
        runBlocking { alarms.createAlarm(alarmFor(user = 1, message = "Keller unter Wasser")) }
        // The broadcast is limited to the app's package; the list is expected to refresh on it,
        // and the test relies on that.
        app.sendBroadcast(Intent("alarmAnswered").setPackage(app.packageName))
        // Two nodes show the alarm: one in the ongoing section and one in the full list.
        awaitText("Keller unter Wasser", count = 2)
        compose.onNodeWithText("No ongoing alarms").assertDoesNotExist()

        // Answers the alarm just created, the last one in the server's state, so it no longer
        // awaits Anna's answer and leaves the ongoing section.
        runBlocking { alarms.setAnswer(AppFeedback(server.st.alarms.last().id, 0, true, null)) }
        app.sendBroadcast(Intent("alarmAnswered").setPackage(app.packageName))
        awaitText("No ongoing alarms")
    }

    @Test
    fun alarmDetailsTakeMyAnswerShowFeedbackAndOpenAFile() {
        login("clara.member@example.org", "Member#1")
        // Opens alarm 1's details directly by id, without going through the list.
        ActivityScenario.launch<AlarmDetailsActivity>(Intent(app, AlarmDetailsActivity::class.java).putExtra("alarm_id", 1))
        awaitText("Your answer")
        // Requiring a click action selects the button and not a label with the same text.
        compose.onNode(hasText("Accept") and hasClickAction()).performClick()
        // User 3 is Clara. The same entry is re-read on each poll, so the wait below only ends if
        // the server updates that entry in place.
        val clara = server.st.alarms.first { it.id == 1 }.feedback.first { it.userID == 3 }
        awaitOnMain { clara.state == "RESPONDED" }
        assertTrue(clara.feedback)
        // The screen must announce the answer with the same broadcast the list refreshes on in the
        // test above.
        awaitOnMain { shadowOf(app).broadcastIntents.any { it.action == "alarmAnswered" } }

        // The attachment may lie below the visible area, so it is scrolled into view before it is
        // clicked.
        compose.onNodeWithText("einsatzplan-hauptstrasse.txt").performScrollTo().performClick()
        // The file is handed on as an ACTION_VIEW intent, and a .txt name must carry the MIME type
        // text/plain.
        assertEquals("text/plain", awaitStarted { it.action == Intent.ACTION_VIEW }.type)

        // Accepted answers: Anna's and now Clara's; Ben is still waiting.
        compose.onNode(hasText("FEEDBACK") and hasClickAction()).performClick()
        // Names are shown as "Last, First".
        awaitText("Christ, Clara")
        compose.onNodeWithText("Admin, Anna").assertExists()
        compose.onNodeWithText("Brandt, Ben").assertDoesNotExist()
    }

    @Test
    fun feedbackIsCountedFilteredAndSorted() {
        // Builds a feedback entry for a user with id 0, a given name, state and yes/no answer, and
        // an optional answer time in epoch seconds.
        fun entry(name: String?, state: FeedbackState, yes: Boolean = false, at: Long? = null) = AlarmQuery.Feedback(
            AlarmQuery.User(0, name, null, "PublicUser"), null, null, yes, state, at?.let { Instant.ofEpochSecond(it) })
        // The answer times 30, 20 and 10 are chosen so that ordering by time reverses the order of
        // the list.
        val bert = entry("Bert", FeedbackState.RESPONDED, yes = true, at = 30)
        val anna = entry("anna", FeedbackState.RESPONDED, yes = true, at = 20)
        val unnamed = entry(null, FeedbackState.RESPONDED, yes = true, at = 10)
        // Expected counts: accepted are the three RESPONDED entries with yes (Bert, anna,
        // unnamed), waiting is only Cem, and declined are Dora (RESPONDED without yes), Eva
        // (TIMEDOUT) and Finn (UNAVAILABLE), which makes 3/1/3.
        val feedback = listOf(bert, unnamed, anna, entry("Cem", FeedbackState.WAITING),
            entry("Dora", FeedbackState.RESPONDED), entry("Eva", FeedbackState.TIMEDOUT),
            entry("Finn", FeedbackState.UNAVAILABLE), entry("Gil", FeedbackState.SWITCHED))

        // A switched entry was replaced by the user's newer one and counts nowhere.
        assertEquals(FeedbackCount(accepted = 3, waiting = 1, declined = 3), countFeedback(feedback))
        val accepted = filterFeedback(feedback, FeedbackType.ACCEPTED)
        // Filtering keeps the input order: bert, unnamed, anna.
        assertEquals(listOf(bert, unnamed, anna), accepted)
        assertEquals(listOf("Dora", "Eva", "Finn"), filterFeedback(feedback, FeedbackType.DECLINED).map { it.user.displayName })
        // "anna" sorts before "Bert", which a plain comparison by character code would not do ('a'
        // is 97, 'B' is 66), so names are compared without regard to case; the entry without a
        // name comes last.
        assertEquals(listOf(anna, bert, unnamed), sortFeedbackByName(accepted))
        // Sorting by response time is ascending: 10, 20, 30.
        assertEquals(listOf(unnamed, anna, bert), sortFeedbackByResponseTime(accepted))
    }

    @Test
    fun labelTextIsDarkOnLightAndLightOnDarkBackgrounds() {
        // A six-digit string is RGB; white gets black text.
        assertEquals(Color.Black, getTextColorOnBackground("#ffffff"))
        // An eight-digit string is read as alpha first: ff is opaque and 000000 is black, so the
        // text is white.
        assertEquals(Color.White, getTextColorOnBackground("#ff000000"))
        // A half-transparent white: the alpha pair is not a colour channel.
        assertEquals(Color.Black, getTextColorOnBackground("#80ffffff"))
    }

    /** Chooses the organization in its dropdown as a user does, fills event and message. */
    private fun fillAlarm(activity: AlarmCreationActivity, message: String) = with(activity.binding) {
        // The form is only usable once the organizations have loaded; the test data offers two.
        awaitOnMain { dropdownOrganization.adapter?.count == 2 }
        // Robolectric's dropdown shows no list; the test plays the part of the tapped list.
        dropdownOrganization.onItemClickListener.onItemClick(ListView(activity).apply { adapter = dropdownOrganization.adapter }, null, 0, 0)
        // Events only load after an organization is chosen, and one open event is expected.
        awaitOnMain { dropdownEvent.adapter?.count == 1 }
        // The event is set by typing its name into the dropdown's text, which the form must
        // accept.
        dropdownEvent.setText("Brand Hauptstraße")
        // The message field wraps an EditText; `!!` fails if it has none.
        inputMessage.editText!!.setText(message)
    }

    @Test
    fun createdAlarmIsSentForTheChosenOpenEvent() {
        // Anna, as admin, may send alarms.
        login("anna.admin@example.org", "Alarm!2024")
        ActivityScenario.launch<AlarmCreationActivity>(Intent(app, AlarmCreationActivity::class.java)).onActivity { activity ->
            fillAlarm(activity, "Rauch aus Dachstuhl")
            // Turning on the all-users switch addresses the alarm to every user, which gives the
            // recipients 1 to 4 checked below.
            activity.binding.switchAllUsers.performClick()
            activity.binding.buttonExecute.performClick()
            // After a successful send the activity finishes itself, and the test waits for that
            // inside onActivity.
            awaitOnMain { activity.isFinishing }
        }
        // The toast is read after the scenario block, once the activity has finished.
        assertEquals("Alarm sent.", ShadowToast.getTextOfLatestToast())
        // The new alarm is the last one in the server's state.
        val alarm = server.st.alarms.last()
        assertEquals("Rauch aus Dachstuhl", alarm.message)
        // Event 1 is "Brand Hauptstraße", the event chosen in fillAlarm.
        assertEquals(1, alarm.eventID)
        // Feedback entries are created for each addressed user, in id order.
        assertEquals(listOf(1, 2, 3, 4), alarm.feedback.map { it.userID })
    }

    @Test
    fun errorTheServerReturnsIsShownToTheUser() {
        login("anna.admin@example.org", "Alarm!2024")
        ActivityScenario.launch<AlarmCreationActivity>(Intent(app, AlarmCreationActivity::class.java)).onActivity { activity ->
            fillAlarm(activity, "Niemand ausgewählt")
            // Without the all-users switch the alarm has no recipients, and the server rejects it.
            activity.binding.buttonExecute.performClick()
            // The error is looked for among the texts in the window's view tree.
            awaitOnMain { texts(activity.window.decorView).contains("the alarm reaches nobody") }
            // On failure the form stays open, so the input is not lost.
            assertTrue(!activity.isFinishing)
        }
    }

    /**
     * Walks the view tree depth first and collects each TextView's text, a view's own text before
     * its children's.
     */
    private fun texts(v: View): List<String> =
        (if (v is TextView) listOf(v.text.toString()) else listOf()) +
            (if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else listOf())

    /**
     * Builds a request addressed only to [user], using the same fixed organization, event and type
     * values for every call and the current time as an ISO-8601 string.
     */
    private fun alarmFor(user: Int, message: String) = AlarmCreation(
        AlarmCreationResources(listOf(), listOf(), listOf(), listOf(user), false), 1, null, message, "default", 1,
        Instant.now().toString(), AlarmCreationOptionalContent(null, null, null), null)
}
