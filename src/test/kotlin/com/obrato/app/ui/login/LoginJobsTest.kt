/*
 * Drives the login screen end to end under Robolectric. Each test starts the app through its
 * launcher intent, types into Compose fields found by test tag and presses login. It then waits
 * until an activity start is recorded and checks that it targets OverviewActivity. setUp has to
 * run before launch, so that the servers and touch mode are set first.
 */
package com.obrato.app.ui.login

import android.app.Activity
import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.preference.PreferenceManager
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.obrato.app.R
import com.obrato.app.TestServers
import com.obrato.app.awaitOnMain
import com.obrato.app.ui.overview.OverviewActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Start and login, from the launcher activity as a device starts the app. */
@RunWith(RobolectricTestRunner::class)
class LoginJobsTest {
    /**
     * An empty rule launches no activity, so each test starts one through ActivityScenario, and
     * the rule then finds nodes in whatever Compose content is showing.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)

    @Before
    fun setUp() {
        TestServers.pointAppAtServers(app)
        TestServers.useDefaultServer(app)
        // Typed on the touch screen: in touch mode a focused field's focus does not move on when
        // the form gives way to the code field.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true)
    }

    /**
     * The !! fails the test at once if the package declares no launcher activity.
     */
    private fun launchApp(): ActivityScenario<Activity> =
        ActivityScenario.launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)

    private fun waitForStarted(): Intent {
        var started: Intent? = null
        // nextStartedActivity removes the intent it returns, so the intent is kept in started
        // rather than read a second time after the wait.
        awaitOnMain { started = shadowOf(app).nextStartedActivity; started != null }
        return started!!
    }

    private fun enter(email: String, password: String) {
        compose.onNodeWithTag(TestTagInputEmail).performTextInput(email)
        compose.onNodeWithTag(TestTagInputPassword).performTextInput(password)
        compose.onNodeWithTag(TestTagButtonLogin).performClick()
    }

    @Test
    fun loginWithPasswordOpensOverview() {
        launchApp()
        enter("anna.admin@example.org", "Alarm!2024")
        // component!! fails the test if the started intent names no explicit component.
        assertEquals(OverviewActivity::class.java.name, waitForStarted().component!!.className)
    }

    @Test
    fun loginAsksForTheMfaCodeWhenTheServerWantsOne() {
        launchApp()
        enter("ben.mfa@example.org", "Secure#55")
        // The code field takes the form's place once the server answers "MFA required".
        val mfaField = hasSetTextAction() and hasText(app.getString(R.string.mfa_code), substring = true)
        // onAllNodes gives an empty list instead of failing while the code field is absent, so it
        // works as a polling condition.
        awaitOnMain { compose.onAllNodes(mfaField).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(mfaField).performTextInput("246810")
        compose.onNodeWithTag(TestTagButtonLogin).performClick()
        assertEquals(OverviewActivity::class.java.name, waitForStarted().component!!.className)
    }
}
