package com.obrato.app.availability

import android.content.Intent
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.obrato.app.R
import com.obrato.app.availability.AvailabilityFixture.app
import com.obrato.app.availability.AvailabilityFixture.backend
import com.obrato.app.availability.AvailabilityFixture.emil
import com.obrato.app.availability.AvailabilityFixture.openAvailabilityTab
import com.obrato.app.awaitOnMain
import com.obrato.stubs.backend.Planning
import com.obrato.stubs.backend.RecurringChange
import com.obrato.stubs.backend.ScheduledChange
import java.time.Duration
import java.time.Instant
import java.time.ZoneOffset
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 15: the availability tab of the overview, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class AvailabilityNowTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun setUp() = AvailabilityFixture.loginAsEmil()
    @After fun tearDown() = AvailabilityFixture.finish()

    private fun shown(text: String, substring: Boolean = false) =
        compose.onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun switchForAllAndPerOrganizationSetADurationRefreshAndReset() {
        openAvailabilityTab()
        // Waits for the first load before the switch is touched.
        awaitOnMain { shown(app.getString(R.string.availability_available)) }

        // All organizations: switch off.
        compose.onNode(isToggleable()).performClick()
        // Key 0 is the setting for all organizations. The check covers both the server and the
        // screen.
        awaitOnMain { emil.availability[0] == false && shown(app.getString(R.string.availability_not_available)) }

        // For a duration: unavailable for one hour, with the countdown to being available again.
        compose.onNodeWithText(app.getString(R.string.availability_time_select)).performClick()
        compose.onNodeWithText(app.getString(R.string.availability_time_select_60)).performClick()
        // A 60-minute duration reads "00:59:" once a second has passed. It is matched as a
        // substring because the seconds keep changing.
        awaitOnMain { emil.planning?.duration == 60 && shown(notAvailableFor("00:59:"), substring = true) }

        // Changed elsewhere (as by the geofence worker): the tab reloads on "updateAvailability".
        emil.planning = null
        emil.availability[0] = true
        // setPackage limits delivery to the app's own receivers.
        app.sendBroadcast(Intent("updateAvailability").setPackage(app.packageName))
        awaitOnMain { shown(app.getString(R.string.availability_available)) }

        // One organization: its own override, then back to the setting for all.
        compose.onNodeWithText(app.getString(R.string.availability_all_organizations)).performClick()
        compose.onNodeWithText("DRK Beispielort").performClick()
        // The start-time control belongs only to the view for all organizations, so its absence
        // shows that the organization's view is open.
        awaitOnMain { !shown(app.getString(R.string.availability_time_start)) }
        compose.onNode(isToggleable()).performClick()
        // Key 2 is the id of "DRK Beispielort", the only organization Emil belongs to.
        awaitOnMain { emil.availability[2] == false && shown(app.getString(R.string.availability_reset_hint)) }
        compose.onNode(hasContentDescription(app.getString(R.string.availability_reset_hint))).performClick()
        // Resetting removes the organization's entry rather than setting it to true.
        awaitOnMain { !emil.availability.containsKey(2) && !shown(app.getString(R.string.availability_reset_hint)) }
    }

    @Test
    fun scheduledChangesAloneGiveTheCountdown() {
        emil.availability[0] = false
        // With the change two hours ahead, the countdown reads "01:59:".
        backend.st.scheduledAvailability += ScheduledChange(904, emil.id, Instant.now().plus(Duration.ofHours(2)), "available")
        openAvailabilityTab()
        // The user looks at the scheduled list only, then back at the current status.
        for (tab in listOf(R.string.availability_get_organizations, R.string.availability_get_availabilities)) {
            compose.onNodeWithText(app.getString(tab)).performClick()
            compose.waitForIdle()
        }
        awaitOnMain { shown(notAvailableFor("01:59:"), substring = true) }
    }

    /** "You are not available for [time]" without its final full stop, to match a prefix. */
    private fun notAvailableFor(time: String) = app.getString(R.string.availability_not_available_time, time).dropLast(1)

    @Test
    fun countdownRunsToTheEarliestChangeThatFlipsTheStatus() {
        val now = Instant.now()
        // dayOfWeek runs from 1 (Monday) to 7 (Sunday). "% 7" turns Sunday into 0, which puts
        // Friday at 5. Day and time are taken in UTC.
        fun weekly(id: Int, at: Instant, active: Boolean) = at.atZone(ZoneOffset.UTC).let {
            RecurringChange(id, emil.id, 0, active, it.dayOfWeek.value % 7, "%02d:%02d:%02d".format(it.hour, it.minute, it.second), "available")
        }
        // Unavailable for three hours; an absence from +1 h to +2 h; weekly changes to available
        // at +10 min (switched off), +30 min and +90 min (inside the absence).
        emil.availability[0] = false
        // 180 minutes, so the duration alone would give a countdown of "02:59:".
        emil.planning = Planning(now, 180)
        backend.st.scheduledAvailability += listOf(
            ScheduledChange(901, emil.id, now.plus(Duration.ofHours(1)), "unavailable"),
            ScheduledChange(902, emil.id, now.plus(Duration.ofHours(2)), "available"))
        backend.st.recurringAvailability += listOf(
            weekly(901, now.plus(Duration.ofMinutes(10)), active = false),
            weekly(902, now.plus(Duration.ofSeconds(30 * 60 + 30)), active = true),
            weekly(903, now.plus(Duration.ofMinutes(90)), active = true))

        // Candidates in order: +10 min is inactive, +30 min flips to available, +60 min sets
        // unavailable (no flip), +90 min lies inside the absence, then +2 h and +3 h. So +30 min
        // wins.
        openAvailabilityTab()
        // The countdown reads the changes the lists beside it load: the user looks at both lists.
        for (tab in listOf(R.string.availability_get_organizations, R.string.availability_get_recurring, R.string.availability_get_availabilities)) {
            compose.onNodeWithText(app.getString(tab)).performClick()
            compose.waitForIdle()
        }
        // The next change is the weekly one at +30 min.
        awaitOnMain { shown(notAvailableFor("00:30:"), substring = true) }
    }
}
