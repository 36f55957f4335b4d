/*
 * Runs a biometric check as soon as the screen is created and again whenever the layout's retry
 * action fires. Each check builds a fresh prompt whose callbacks run on the screen's single shared
 * executor. An error is shown as a Snackbar and leaves the user here. Success logs an analytics
 * event and moves on to the overview screen.
 */
package com.obrato.app.ui.login

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.activity.compose.setContent
import androidx.biometric.BiometricPrompt
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.obrato.app.R
import com.obrato.app.ui.overview.OverviewActivity
import java.util.concurrent.Executors

class BiometricLoginActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            BiometricLoginActivityLayout { verifyBiometrics() }
        }
        // The executor field is set up during construction, before onCreate runs, so it already
        // exists even though it is declared below.
        verifyBiometrics()
    }
    // One executor for every attempt on this screen, so the callbacks run off the main thread; it
    // ends with the screen.
    private val executor = Executors.newSingleThreadExecutor()

    override fun onDestroy() {
        super.onDestroy()
        executor.shutdown()
    }

    private fun verifyBiometrics() {
        val context = this
        // A new prompt and callback are built on every call, so each retry starts a clean attempt.
        val biometricPrompt = BiometricPrompt(this, executor, object: BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                super.onAuthenticationError(errorCode, errString)
                Snackbar.make(findViewById(android.R.id.content), errString, Snackbar.LENGTH_LONG).show()
            }

            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                super.onAuthenticationSucceeded(result)
                FirebaseAnalytics.getInstance(context).logEvent("unlock_biometric", null)
                startActivity(Intent(context, OverviewActivity::class.java))
                // Finishing this screen removes it from the back stack, so Back from the overview
                // does not return to the prompt.
                finish()
            }
        })
        // With a negative button, cancelling the prompt is reported through onAuthenticationError.
        biometricPrompt.authenticate(BiometricPrompt.PromptInfo.Builder()
            .setTitle(getString(R.string.biometric_dialog_title))
            .setNegativeButtonText(getString(android.R.string.cancel))
            .build())
    }
}
