package com.obrato.app.overview

import com.obrato.app.logIn
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.preference.PreferenceManager
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.obrato.app.TestServers
import com.obrato.app.awaitOnMain
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/**
 * The app for one test: pointed at the test servers, with the device's parts that library manifests
 * would start; screens opened by their intents and closed after the test.
 */
class AppScreens : ExternalResource() {
    val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * A getter so each use reads the preferences of the current application.
     */
    val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)
    private val opened = mutableListOf<ActivityScenario<*>>()

    override fun before() {
        TestServers.pointAppAtServers(app)
    }

    override fun after() {
        // Each screen is closed on its own, so one that fails to close does not keep the others
        // open.
        opened.forEach { runCatching { it.close() } }
        // Runs what closing queued on the main thread before the next test starts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun <A : Activity> launch(intent: Intent): ActivityScenario<A> =
        ActivityScenario.launch<A>(intent).also { opened += it }

    /** Logs in as the login screen does; each test registers its own device (its own push token). */
    fun login(email: String, password: String, fcmToken: String) {
        // Committed at once so the login reads this token.
        prefs.edit().putString("fcmToken", fcmToken).commit()
        logIn(app, email, password)
    }

    /** Waits until the app starts [activity] (earlier starts of other screens are passed over). */
    fun awaitStarted(activity: Class<*>): Intent {
        var started: Intent? = null
        awaitOnMain {
            // Each read takes one started intent off the queue, so starts of other screens are
            // dropped on the way.
            started = shadowOf(app).nextStartedActivity
            started?.component?.className == activity.name
        }
        return started!!
    }
}
