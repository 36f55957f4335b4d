package com.obrato.app.overview

import android.app.Activity
import android.content.Intent
import android.hardware.biometrics.BiometricManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.obrato.app.R
import com.obrato.app.TestServers
import com.obrato.app.awaitOnMain
import com.obrato.app.ui.login.BiometricLoginActivity
import com.obrato.app.ui.login.TestTagButtonLogin
import com.obrato.app.ui.login.TestTagInputEmail
import com.obrato.app.ui.login.TestTagInputPassword
import com.obrato.app.ui.overview.OverviewActivity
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
    private val app get() = screens.app
    private val prefs get() = screens.prefs

    @Before
    fun setUp() {
        prefs.edit().putString("fcmToken", "fcm-login-routes").commit()
    }

    private fun launchApp(): ActivityScenario<Activity> =
        screens.launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)

    private fun snackbarText(scenario: ActivityScenario<Activity>): String? {
        var text: String? = null
        scenario.onActivity { activity ->
            fun find(v: View) {
                if (v is TextView && v.id == com.google.android.material.R.id.snackbar_text) text = v.text.toString()
                if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))
            }
            find(activity.window.decorView)
        }
        return text
    }

    private fun enter(email: String, password: String) {
        compose.onNode(hasSetTextAction() and hasAnyAncestor(hasTestTag(TestTagInputEmail))).performTextInput(email)
        compose.onNode(hasSetTextAction() and hasAnyAncestor(hasTestTag(TestTagInputPassword))).performTextInput(password)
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
        return Intent().putExtra("googleSignInAccount", account)
            .putExtra("googleSignInStatus", Status(CommonStatusCodes.SUCCESS))
    }

    private fun signInWithGoogle(serverAuthCode: String): ActivityScenario<Activity> {
        val scenario = launchApp()
        // The Google logo: the form's only clickable that is not a field, the password toggle or the login button.
        compose.onNode(
            hasClickAction() and !hasSetTextAction() and !hasTestTag(TestTagButtonLogin) and
                !hasAnyAncestor(hasTestTag(TestTagInputPassword))
        ).performClick()
        scenario.onActivity { activity ->
            var picker: ShadowActivity.IntentForResult? = null
            awaitOnMain { picker = shadowOf(activity).nextStartedActivityForResult; picker != null }
            shadowOf(activity).receiveResult(picker!!.intent, Activity.RESULT_OK, pickerResult(serverAuthCode))
        }
        return scenario
    }

    @Test
    fun reauthorizationChecksTheCustomServerUrl() {
        // A session whose token refresh failed: still logged in, but asked to log in again.
        prefs.edit().putInt("userID", 1).putString("jwt", "expired").putBoolean("needsReauthorization", true).commit()
        val scenario = launchApp()
        compose.onNodeWithText(app.getString(R.string.login_welcome_back)).assertExists()
        // The field offers the server the app uses now; a server without a derivable messenger is refused.
        val urlField = compose.onNode(hasSetTextAction() and hasText(app.getString(R.string.customUrl_label), substring = true))
        urlField.assert(hasText(TestServers.backendUrl, substring = true))
        urlField.performTextReplacement("https://portal.example.org")
        enter("anna.admin@example.org", "Alarm!2024")
        awaitOnMain { snackbarText(scenario) == app.getString(R.string.login_custom_url_invalid) }
        assertEquals(TestServers.backendUrl, prefs.getString("urlBase", null))
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun googleLoginExchangesThePickersCodeAndOpensOverview() {
        signInWithGoogle("google-code-david")
        screens.awaitStarted(OverviewActivity::class.java)
        assertEquals(4, prefs.getInt("userID", 0))
    }

    @Test
    fun googleCodeTheServerRefusesShowsTheGoogleError() {
        val scenario = signInWithGoogle("google-code-unknown")
        awaitOnMain { snackbarText(scenario) == app.getString(R.string.login_error_google) }
        assertEquals(0, prefs.getInt("userID", 0))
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
        compose.onNodeWithText(app.getString(R.string.login_welcome_back)).assertExists()
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
