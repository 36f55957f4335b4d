/*
 * Drives OverviewActivity under Robolectric after a real login against the test servers. It covers
 * switching the bottom navigation tabs, the avatar popup menu, logout with its confirmation
 * dialogs, the rating prompt and the onboarding wizard. Each test logs in through the AppScreens
 * rule and launches the overview with launchOverview, which can name a start tab. It then acts on
 * views, Compose nodes or the newest dialog, and uses awaitOnMain to wait for the expected state.
 * Default shared preferences are the shared state: tests seed counters and the device id there
 * before acting, and read the login state and push token back afterwards.
 */
package com.obrato.app.overview

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.webkit.WebView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.obrato.app.R
import com.obrato.app.TestServers
import com.obrato.app.awaitOnMain
import com.obrato.app.services.LoginService
import com.obrato.app.ui.dialogs.OnboardingActivity
import com.obrato.app.ui.dialogs.PlayStoreRating
import com.obrato.app.ui.login.LoginActivity
import com.obrato.app.ui.overview.AlarmsFragment
import com.obrato.app.ui.overview.AppointmentsFragment
import com.obrato.app.ui.overview.AvailabilityFragment
import com.obrato.app.ui.overview.ChatsFragment
import com.obrato.app.ui.overview.OverviewActivity
import com.obrato.app.ui.overview.SettingsFragment
import com.obrato.app.ui.overview.TestTagButtonLogout
import com.obrato.app.ui.webview.GAWebView
import com.obrato.app.ui.webview.WebViewUrls
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The overview frame from a logged-in start: tabs, header menu, logout, and what it opens on start. */
@RunWith(RobolectricTestRunner::class)
class OverviewFrameTest {
    /**
     * An empty compose rule starts no activity of its own. Compose finders therefore act on
     * whichever activity the screens rule has launched.
     */
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * Supplies the app context, the preferences, login and activity launching. The app and prefs
     * getters below read through it on every access.
     */
    @get:Rule val screens = AppScreens()
    private val app get() = screens.app
    private val prefs get() = screens.prefs

    /**
     * Starts OverviewActivity and returns the instance captured in onActivity, so the callback
     * must have run before the return. A non-null tab puts its menu id under openOverviewFragment;
     * null leaves that extra off.
     */
    private fun launchOverview(tab: Int? = null): OverviewActivity {
        val intent = Intent(app, OverviewActivity::class.java)
        tab?.let { intent.putExtra("openOverviewFragment", it) }
        lateinit var overview: OverviewActivity
        screens.launch<OverviewActivity>(intent).onActivity { overview = it }
        return overview
    }

    /**
     * Returns the title text of the newest dialog. It is null when there is no dialog, when the
     * dialog is not an AppCompat AlertDialog, or when it is no longer showing. The isShowing check
     * stops an already dismissed dialog from satisfying a later wait.
     */
    private fun alertTitle(): String? = (ShadowDialog.getLatestDialog() as? AlertDialog)
        ?.takeIf { it.isShowing }?.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text?.toString()

    /**
     * Clicks one of the DialogInterface button constants on the newest dialog. The plain cast
     * fails the test at once if that dialog is not an AppCompat AlertDialog.
     */
    private fun answerLatestDialog(button: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
    }

    @Test
    fun bottomNavigationSwitchesTheFiveTabsAndFinishOverviewReturnsToLogin() {
        // The third argument is the push token that login stores. The logout test later reads the
        // same value back under fcmToken.
        screens.login("anna.admin@example.org", "Alarm!2024", "fcm-overview-tabs")
        // The overview starts on settings, so the first click in the loop, on alarms, is a real
        // switch.
        val overview = launchOverview(R.id.settings)
        fun shown() = overview.supportFragmentManager.findFragmentById(R.id.overviewContainer)
        awaitOnMain { shown() is SettingsFragment }

        // Each menu item id is paired with the fragment class it must put into overviewContainer.
        // Settings comes last, so the loop ends on the tab it started from.
        val tabs = listOf(
            R.id.alarms to AlarmsFragment::class.java, R.id.appointments to AppointmentsFragment::class.java,
            R.id.availability to AvailabilityFragment::class.java, R.id.chat to ChatsFragment::class.java,
            R.id.settings to SettingsFragment::class.java,
        )
        for ((item, fragment) in tabs) {
            overview.findViewById<View>(item).performClick()
            // Waits until the container holds an instance of the expected class, rather than
            // asserting straight after the click.
            awaitOnMain { fragment.isInstance(shown()) }
        }

        // The finishOverview broadcast is limited to this package by setPackage. It must bring up
        // LoginActivity and leave the overview finishing.
        app.sendBroadcast(Intent("finishOverview").setPackage(app.packageName))
        screens.awaitStarted(LoginActivity::class.java)
        assertTrue(overview.isFinishing)
    }

    @Test
    fun avatarMenuOpensTheChosenProfilePageInTheWebView() {
        screens.login("anna.admin@example.org", "Alarm!2024", "fcm-overview-avatar")
        val overview = launchOverview()
        // The click goes to the image view inside the avatar, not to the avatar container.
        overview.findViewById<View>(R.id.userAvatar).findViewById<View>(R.id.image).performClick()
        // Idling the main looper lets the popup menu build and attach its window before the window
        // list is searched.
        shadowOf(android.os.Looper.getMainLooper()).idle()

        // The popup menu's list is the newest window.
        val menu = WindowManagerGlobal.getInstance().windowViews.last().findAll<ListView>().single()
        // Finds the security entry's position by its menu item id rather than by its label.
        // performItemClick then selects it the way a tap on that row would.
        val security = (0 until menu.adapter.count).first { (menu.adapter.getItem(it) as android.view.MenuItem).itemId == R.id.security }
        menu.performItemClick(menu.getChildAt(security), security, security.toLong())

        // awaitStarted returns the intent that was started; its web_view_url extra must be the
        // PROFILE_SECURITY constant.
        val page = screens.awaitStarted(GAWebView::class.java)
        assertEquals(WebViewUrls.PROFILE_SECURITY, page.getSerializableExtra("web_view_url"))
        // That intent is then launched for real, to check that the WebView inside loads the
        // backend URL followed by the profile security path.
        screens.launch<GAWebView>(page).onActivity { webView ->
            awaitOnMain {
                // singleOrNull gives null while no WebView is attached yet, so the wait simply
                // retries.
                webView.window.decorView.findAll<WebView>().singleOrNull()
                    ?.let { shadowOf(it).lastLoadedUrl } == TestServers.backendUrl + "/profile/security"
            }
        }
    }

    @Test
    fun logoutDetachesTheDeviceAndReturnsToLogin() {
        screens.login("emil.drk@example.org", "Retter#5", "fcm-overview-logout")
        launchOverview(R.id.settings)
        // Logout first asks for confirmation; the positive button below confirms it.
        compose.onNodeWithTag(TestTagButtonLogout).performClick()
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE)

        screens.awaitStarted(LoginActivity::class.java)
        assertFalse(LoginService(app).isLoggedIn())
        // The push token outlives the logout, for the next login.
        assertEquals("fcm-overview-logout", prefs.getString("fcmToken", null))
    }

    @Test
    fun refusedDetachOffersTheForcedLocalLogout() {
        screens.login("emil.drk@example.org", "Retter#5", "fcm-overview-forced")
        // This device was removed meanwhile (from another device or the web): the server refuses to delete it.
        prefs.edit().putInt("deviceID", 99999).commit()
        launchOverview(R.id.settings)
        compose.onNodeWithTag(TestTagButtonLogout).performClick()
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE)

        // After the refused detach, a second dialog titled with logout_force_dialog_title must
        // appear. Confirming it logs out on this device anyway.
        awaitOnMain { alertTitle() == app.getString(R.string.logout_force_dialog_title) }
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE)
        screens.awaitStarted(LoginActivity::class.java)
        assertFalse(LoginService(app).isLoggedIn())
    }

    @Test
    fun ratingPromptAppearsFromTheThirdAlarmUntilAnswered() {
        screens.login("anna.admin@example.org", "Alarm!2024", "fcm-overview-rating")
        // Two received alarms is below the threshold, so the overview's start must not add the
        // fragment tagged rating.
        prefs.edit().putInt("alarmsReceived", 2).commit()
        val overview = launchOverview()
        val fragments = overview.supportFragmentManager
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNull(fragments.findFragmentByTag("rating"))

        // The overview asks on each start; from the third alarm on the prompt shows.
        prefs.edit().putInt("alarmsReceived", 3).commit()
        // checkAndShow is called directly to act as the next start of the overview.
        PlayStoreRating.checkAndShow(app, fragments)
        awaitOnMain { alertTitle() == app.getString(R.string.rating_title) }
        // "Yes" on a device with no app for the store link: asked again on the next start.
        shadowOf(app).checkActivities(true)
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE)
        // Answering closes the prompt; the wait ends once no fragment is tagged rating.
        awaitOnMain { fragments.findFragmentByTag("rating") == null }
        PlayStoreRating.checkAndShow(app, fragments)
        awaitOnMain { alertTitle() == app.getString(R.string.rating_title) }
        answerLatestDialog(DialogInterface.BUTTON_NEGATIVE) // "never"
        awaitOnMain { fragments.findFragmentByTag("rating") == null }

        // After never, a further check must not add the fragment, even though the counter is still
        // at three.
        PlayStoreRating.checkAndShow(app, fragments)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNull(fragments.findFragmentByTag("rating"))
    }

    @Test
    fun onboardingWizardRunsThroughItsPagesOnce() {
        screens.login("anna.admin@example.org", "Alarm!2024", "fcm-overview-onboarding")
        // The first overview start after this login must start the wizard.
        launchOverview()
        val wizard = screens.awaitStarted(OnboardingActivity::class.java)
        lateinit var onboarding: OnboardingActivity
        screens.launch<OnboardingActivity>(wizard).onActivity { onboarding = it }

        // The page titles in order. Next is clicked on every page but the last, where the finish
        // button ends the wizard.
        val pages = listOf(
            R.string.onboarding_welcome_title, R.string.onboarding_notifications_title,
            R.string.onboarding_geofences_title, R.string.onboarding_location_title, R.string.onboarding_finish_title,
        )
        for ((index, title) in pages.withIndex()) {
            compose.onNodeWithText(app.getString(title)).assertIsDisplayed()
            if (index < pages.lastIndex) compose.onNodeWithText(app.getString(R.string.onboarding_next)).performClick()
        }
        compose.onNodeWithText(app.getString(R.string.onboarding_finish)).performClick()
        awaitOnMain { onboarding.isFinishing }

        // Finished once, the wizard is not offered again on the next start.
        OnboardingActivity.checkAndShow(app)
        // nextStartedActivity removes one recorded start per call and returns null when none are
        // left. The sequence therefore drains every pending start, so none of them may be the
        // wizard.
        val startedSince = generateSequence { shadowOf(app).nextStartedActivity }.toList()
        assertTrue(startedSince.none { it.component?.className == OnboardingActivity::class.java.name })
    }
}

/**
 * Walks this view and all its descendants breadth-first and collects every view of type T, the
 * start view included. The reified type lets the is check run on T itself.
 */
internal inline fun <reified T : View> View.findAll(): List<T> {
    val found = mutableListOf<T>()
    val pending = ArrayDeque(listOf(this))
    while (pending.isNotEmpty()) {
        // removeFirst makes the deque a FIFO queue, so the views found come in level order.
        val v = pending.removeFirst()
        if (v is T) found += v
        if (v is ViewGroup) for (i in 0 until v.childCount) pending += v.getChildAt(i)
    }
    return found
}
