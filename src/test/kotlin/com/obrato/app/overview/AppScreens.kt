package com.obrato.app.overview

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.preference.PreferenceManager
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.obrato.app.TestServers
import com.obrato.app.awaitOnMain
import com.obrato.app.services.LoginResult
import com.obrato.app.services.LoginService
import com.squareup.picasso.PicassoProvider
import kotlin.coroutines.ContinuationInterceptor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The app for one test: pointed at the test servers, with the device's parts that library manifests
 * would start; screens opened by their intents and closed after the test.
 */
class AppScreens : ExternalResource() {
    val app: Application = ApplicationProvider.getApplicationContext()
    val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)
    private val opened = mutableListOf<ActivityScenario<*>>()

    override fun before() {
        reviveComposeMainDispatcher()
        TestServers.pointAppAtServers(app)
        // Picasso's provider, which Picasso's library manifest starts on a device.
        Robolectric.setupContentProvider(PicassoProvider::class.java, "${app.packageName}.com.squareup.picasso")
    }

    override fun after() {
        opened.forEach { runCatching { it.close() } }
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun <A : Activity> launch(intent: Intent): ActivityScenario<A> =
        ActivityScenario.launch<A>(intent).also { opened += it }

    /** Logs in as the login screen does; each test registers its own device (its own push token). */
    fun login(email: String, password: String, fcmToken: String) = runBlocking {
        prefs.edit().putString("fcmToken", fcmToken).commit()
        assertEquals(LoginResult.LOGIN_OK, LoginService(app).login(email, password, ""))
    }

    /** Waits until the app starts [activity] (earlier starts of other screens are passed over). */
    fun awaitStarted(activity: Class<*>): Intent {
        var started: Intent? = null
        awaitOnMain {
            started = shadowOf(app).nextStartedActivity
            started?.component?.className == activity.name
        }
        return started!!
    }

    /**
     * Robolectric drops the main looper's queue after each test. A Compose test that ends while
     * Compose's JVM-wide main dispatcher has a dispatch posted leaves it marked as scheduled with
     * nothing queued; Compose's global snapshot changes are then never applied and Compose never
     * gets idle, in every later test. Posting its callback again revives it.
     */
    private fun reviveComposeMainDispatcher() {
        val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        fun field(name: String) = AndroidUiDispatcher::class.java.getDeclaredField(name).apply { isAccessible = true }
        (field("handler").get(dispatcher) as Handler).post(field("dispatchCallback").get(dispatcher) as Runnable)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
