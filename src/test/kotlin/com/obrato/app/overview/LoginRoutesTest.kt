package com.obrato.app.overview

import android.app.Activity
import android.content.Intent
import android.hardware.biometrics.BiometricManager
import android.widget.Button
import android.widget.TextView
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.platform.app.InstrumentationRegistry
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.SignInButton
import com.google.android.gms.common.api.Status
import com.obrato.app.R
import com.obrato.app.TestServers
import com.obrato.app.awaitOnMain
import com.obrato.app.ui.login.BiometricLoginActivity
import com.obrato.app.ui.login.TestTagButtonLogin
import com.obrato.app.ui.login.TestTagInputEmail
import com.obrato.app.ui.login.TestTagInputPassword
import com.obrato.app.ui.overview.OverviewActivity
import com.obrato.stubs.backend.BackendServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowBiometricManager

/** The login screen's other routes: reauthorization with a custom server, Google, and the start decision. */
@RunWith(RobolectricTestRunner::class)
class LoginRoutesTest {
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val screens = AppScreens()
    /**
     * Read through the rule, which holds the application for this test.
     */
    private val app get() = screens.app
    private val prefs get() = screens.prefs

    @Before
    fun setUp() {
        // Every login in this class registers with this token.
        prefs.edit().putString("fcmToken", "fcm-login-routes").commit()
        // The form is used on the touch screen (see LoginJobsTest).
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true)
    }

    private fun launchApp(): ActivityScenario<Activity> =
        screens.launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)

    private fun snackbarText(scenario: ActivityScenario<Activity>): String? {
        var text: String? = null
        scenario.onActivity { activity ->
            text = activity.window.decorView.findAll<TextView>()
                .lastOrNull { it.id == com.google.android.material.R.id.snackbar_text }?.text?.toString()
        }
        return text
    }

    private fun enter(email: String, password: String) {
        compose.onNodeWithTag(TestTagInputEmail).performTextInput(email)
        compose.onNodeWithTag(TestTagInputPassword).performTextInput(password)
        compose.onNodeWithTag(TestTagButtonLogin).performClick()
    }

    /** What Play Services' sign-in screen hands back: the account, with the server auth code the app asked for. */
    private fun pickerResult(serverAuthCode: String): Intent {
        // GoogleSignInAccount.zab is Play Services' reader of the account's stored JSON form.
        val account = GoogleSignInAccount.zab(
            """{"id":"4","email":"david.google@example.org","expirationTime":"4102444800",
               "obfuscatedIdentifier":"4","grantedScopes":["openid","email","profile"],
               "serverAuthCode":"$serverAuthCode"}"""
        )
        // The extras under which the sign-in screen returns its account and status.
        return Intent().putExtra("googleSignInAccount", account)
            .putExtra("googleSignInStatus", Status(CommonStatusCodes.SUCCESS))
    }

    private fun signInWithGoogle(serverAuthCode: String): ActivityScenario<Activity> {
        val scenario = launchApp()
        scenario.onActivity { activity ->
            // Play Services' button: the button inside takes the tap.
            activity.window.decorView.findAll<SignInButton>().single().findAll<Button>().single().performClick()
            var picker: ShadowActivity.IntentForResult? = null
            // The sign-in screen starts asynchronously after the tap.
            awaitOnMain { picker = shadowOf(activity).nextStartedActivityForResult; picker != null }
            shadowOf(activity).receiveResult(picker!!.intent, Activity.RESULT_OK, pickerResult(serverAuthCode))
        }
        return scenario
    }

    @Test
    fun reauthorizationLogsInAgainOnTheCustomServer() {
        // A session whose token refresh failed: still logged in, but asked to log in again, on the
        // custom server it used (the stand-in, which the test network serves for that domain).
        val customServer = "https://app-staging.alertnet.example"
        // Logged in with a token the app holds as expired, bound to the custom server.
        prefs.edit().putInt("userID", 1).putString("jwt", "expired").putBoolean("needsReauthorization", true)
            .putString("urlBase", customServer).commit()
        launchApp()
        compose.onNodeWithText(app.getString(R.string.hint_reauthorization)).assertExists()
        // The field shows the custom server and is locked, so reauthorization cannot change it.
        compose.onNode(hasText(customServer) and hasText(app.getString(R.string.custom_url), substring = true)).assertIsNotEnabled()
        enter("anna.admin@example.org", "Alarm!2024")
        screens.awaitStarted(OverviewActivity::class.java)
        assertEquals(customServer, prefs.getString("urlBase", null))
        // The messenger address comes from the custom server, not from the default.
        assertEquals("messenger-staging.alertnet.example", prefs.getString("urlMessenger", null))
    }

    @Test
    fun firstLoginOffersAServerAddressAndRefusesOneWithoutMessenger() {
        TestServers.useDefaultServer(app)
        val scenario = launchApp()
        compose.onNodeWithText(app.getString(R.string.customUrl_edit)).performClick()
        compose.onNode(hasSetTextAction() and hasText(app.getString(R.string.custom_url), substring = true))
            .performTextInput("https://portal.example.org")
        enter("anna.admin@example.org", "Alarm!2024")
        awaitOnMain { snackbarText(scenario) == app.getString(R.string.login_custom_url_invalid) }
        // The refused address is not stored and no screen is started.
        assertNull(prefs.getString("urlBase", null))
        assertNull(shadowOf(app).nextStartedActivity)
    }

    /** Runs [block] against a server of its own, set up by [setUp], that the test network serves as the default server. */
    private fun onOwnDefaultServer(setUp: BackendServer.() -> Unit, block: () -> Unit) {
        // The server is set up before the app is pointed at it.
        val server = BackendServer().apply(setUp)
        TestServers.pointAppAtServers(app, backendUrl = server.url)
        TestServers.useDefaultServer(app)
        try {
            block()
        } finally {
            server.stop()
        }
    }

    /** Enters the one-time code the server asked for and logs in to the overview. */
    private fun enterMfaCode(code: String) {
        val mfaField = hasSetTextAction() and hasText(app.getString(R.string.mfa_code), substring = true)
        // The field only appears once the server has asked for a code.
        awaitOnMain { compose.onAllNodes(mfaField).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(mfaField).performTextInput(code)
        compose.onNodeWithTag(TestTagButtonLogin).performClick()
        screens.awaitStarted(OverviewActivity::class.java)
    }

    @Test
    fun googleLoginWithTheMfaCodeTheServerAsksFor() {
        // David's account asks for a one-time code.
        onOwnDefaultServer({ st.users.single { it.id == 4 }.mfaCode = "135790" }) {
            signInWithGoogle("google-code-david")
            enterMfaCode("135790")
            assertEquals(4, prefs.getInt("userID", 0))
        }
    }

    @Test
    fun googleCodeTheServerRefusesShowsTheGoogleError() {
        TestServers.useDefaultServer(app)
        val scenario = signInWithGoogle("google-code-unknown")
        awaitOnMain { snackbarText(scenario) == app.getString(R.string.login_error_google) }
        assertEquals(0, prefs.getInt("userID", 0))
    }

    @Test
    fun afterAFailedGoogleLoginThePasswordLoginKeepsItsMfaStep() {
        // Google's sign-in succeeds, but the server refuses the login with its token (expired at once).
        onOwnDefaultServer({ st.settings.googleTokenTtlSeconds = 0 }) {
            val scenario = signInWithGoogle("google-code-david")
            awaitOnMain { snackbarText(scenario) != null }
            enter("ben.mfa@example.org", "Secure#55")
            enterMfaCode("246810")
            // The password login ends up logged in as Ben, not David.
            assertEquals(2, prefs.getInt("userID", 0))
        }
    }

    @Test
    fun startDecisionFollowsSessionAndBiometrics() {
        val biometrics: ShadowBiometricManager = Shadow.extract(app.getSystemService(BiometricManager::class.java))
        prefs.edit().putInt("userID", 1).putString("jwt", "token").putBoolean("biometricsEnabled", true).commit()

        // Biometrics switched on, but the device has none: straight to the overview.
        biometrics.setCanAuthenticate(false)
        launchApp()
        screens.awaitStarted(OverviewActivity::class.java)

        biometrics.setCanAuthenticate(true)
        launchApp()
        screens.awaitStarted(BiometricLoginActivity::class.java)

        // A session that needs reauthorization stays on the login form.
        prefs.edit().putBoolean("needsReauthorization", true).commit()
        launchApp()
        compose.onNodeWithText(app.getString(R.string.hint_reauthorization)).assertExists()
        // No screen was started after the login form.
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
