/*
 * Runs the login screen and sends the user on once a session exists. At start, a session that is
 * logged in and does not need reauthorization goes straight to biometric login or the overview.
 * Otherwise the FCM token is saved to preferences and a Compose form is shown whose callbacks
 * start either a password login or a Google sign-in. Google sign-in returns a server auth code,
 * which is exchanged through UserService for an access token and then passed to LoginService. Both
 * paths run on an IO coroutine and end in handleLoginResponse on the main thread, which logs
 * analytics and then navigates, asks for MFA or shows an error.
 */
package com.obrato.app.ui.login

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricManager
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Scope
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging
import com.obrato.app.R
import com.obrato.app.services.LoginResult
import com.obrato.app.services.LoginService
import com.obrato.app.services.URLService
import com.obrato.app.services.UserService
import com.obrato.app.services.findMessengerURL
import com.obrato.app.services.getRetrofit
import com.obrato.app.services.handleNetworkError
import com.obrato.app.ui.dialogs.ProgressDialog
import com.obrato.app.ui.data.contentView
import com.obrato.app.ui.overview.OverviewActivity
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LoginActivity : AppCompatActivity() {
    /**
     * Holds askForMFA, which the composable reads and the submit callback checks, so the form and
     * this activity agree on whether the MFA step is active.
     */
    private val viewModel by lazy { ViewModelProvider(this).get(LoginViewModel::class.java) }
    private val loginService by lazy { LoginService(this) }
    private val urlService by lazy { URLService(this) }
    /**
     * Assigned only in the not-logged-in branch of onCreate. handleLoginResponse reads it and is
     * reached only through the form set up in that same branch.
     */
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    private val userService by lazy { getRetrofit(this).create(UserService::class.java) }

    /**
     * Kept between attempts. Once it is set, loginWithGoogle skips the code exchange, so an MFA
     * retry reuses the same token. It is cleared by a password login and by
     * ERROR_ALREADY_LOGGED_IN.
     */
    private var googleAccessToken: String? = null
    private var googleAuthCode: String? = null

    /**
     * Receives the Google sign-in result, stores the account's server auth code and starts a
     * Google login with an empty MFA code.
     */
    private var returnFromGoogleLogin = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        val task: Task<GoogleSignInAccount> = GoogleSignIn.getSignedInAccountFromIntent(result.data)
        try {
            val account = task.getResult(ApiException::class.java)
            if (account == null) {
                Snackbar.make(findViewById(android.R.id.content), R.string.login_error_google, Snackbar.LENGTH_LONG).show()
                return@registerForActivityResult
            }
            googleAuthCode = account.serverAuthCode
            loginWithGoogle("")
        } catch (e: ApiException) {
            // An ApiException with no localized message fails silently, with no snackbar.
            if (e.localizedMessage != null) {
                Snackbar.make(findViewById(android.R.id.content), e.localizedMessage!!, Snackbar.LENGTH_LONG).show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (loginService.isLoggedIn() && !loginService.needsReauthorization()) {
            // If the biometric login is enabled navigate to the BiometricLoginActivity
            if (biometricsPossible() && biometricsEnabled()) {
                navigateToBiometricLogin()

            } else { // If not, navigate directly to the OverviewActivity
                navigateToOverview()
            }
        } else {
            val activity = this
            // Token fetch is asynchronous and does not block the form; on failure it is only
            // logged and nothing is written under "fcmToken".
            FirebaseMessaging.getInstance().token.addOnCompleteListener(OnCompleteListener { task ->
                if (!task.isSuccessful) {
                    Log.w("GACOM", "Fetching FCM registration token failed", task.exception)
                    return@OnCompleteListener
                }

                val token = task.result
                val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity.applicationContext)
                sharedPrefs.edit().putString("fcmToken", token).apply()
            })

            setContent {
                LoginActivityScaffold(
                    needsReauthorization = loginService.needsReauthorization(),
                    askForMFA = viewModel.askForMFA,
                    login = { baseURL, email, password, mfa ->
                        if (viewModel.askForMFA.value == true && googleAccessToken != null) {
                            loginWithGoogle(mfa)
                        } else {
                            login(baseURL, email, password, mfa)
                        }
                    },
                    loginWithGoogle = { initLoginWithGoogle() },
                    baseURL = if (urlService.hasCustomBaseURL()) {
                        urlService.getBaseURL()
                    } else {
                        null
                    }
                )
            }
            // Assigned after setContent; the form's callbacks run only on later user actions, so
            // the field is set before handleLoginResponse can read it.
            firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        }
    }

    override fun onResume() {
        super.onResume()

        // Repeats onCreate's redirect check on every resume.
        if (loginService.isLoggedIn() && !loginService.needsReauthorization()) {
            // If the biometric login is enabled navigate to the BiometricLoginActivity
            if (biometricsPossible() && biometricsEnabled()) {
                navigateToBiometricLogin()
            } else { // If not, navigate directly to the OverviewActivity
                navigateToOverview()
            }
        }
    }


    private fun login(baseURL: String?, email: String, password: String, mfa: String) {
        // A password login leaves any earlier Google attempt behind, so its MFA step stays here.
        googleAuthCode = null
        googleAccessToken = null
        if (baseURL != null) {
            // An invalid URL stops here, before any stored URL or client changes and before the
            // progress dialog appears.
            val validatedBaseURL = findMessengerURL(baseURL)

            if (validatedBaseURL == null) {
                Snackbar.make(this.findViewById(android.R.id.content),
                    R.string.login_custom_url_invalid, Snackbar.LENGTH_LONG).show()
                return
            }

            urlService.setURLs(baseURL)
            // Must follow setURLs so the login request below uses the newly stored base URL.
            loginService.refreshRetrofit()
        }

        val progressDialog = ProgressDialog.show(this)
        // Network work runs on IO; dismissing the dialog and handling the result switch to Main
        // because they touch views.
        CoroutineScope(Dispatchers.IO).launch {
            val loginResult = loginService.login(email, password, mfa)
            withContext(Dispatchers.Main) {
                progressDialog.dismiss()
                handleLoginResponse(loginResult)
            }
        }
    }

    private fun loginWithGoogle(mfa: String) {
        val progressDialog = ProgressDialog.show(this)
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Example: on the first Google attempt the token is null and the code is set, so
                // the exchange runs; on the MFA retry the token is already set, so it goes
                // straight to login.
                if (googleAccessToken == null && googleAuthCode != null) {
                    val response = userService.getGoogleAccessToken(googleAuthCode!!)
                    if (response.isSuccessful) {
                        googleAccessToken = response.body()!!.accessToken
                    } else {
                        withContext(Dispatchers.Main) {
                            progressDialog.dismiss()
                            Snackbar.make(findViewById(android.R.id.content),
                                R.string.login_error_google, Snackbar.LENGTH_LONG).show()
                        }
                        return@launch
                    }
                }
            } catch (e: IOException) {
                withContext(Dispatchers.Main) {
                    progressDialog.dismiss()
                    handleNetworkError(this@LoginActivity.contentView, null)
                }
                return@launch
            }

            val loginResult = loginService.loginWithGoogle(googleAccessToken!!, mfa)
            withContext(Dispatchers.Main) {
                progressDialog.dismiss()
                handleLoginResponse(loginResult)
            }
        }
    }

    private fun handleLoginResponse(loginResult: LoginResult) {
        // The analytics "login" event carries only a success boolean, true just for LOGIN_OK.
        val bundle = Bundle()
        when (loginResult) {
            LoginResult.LOGIN_OK -> {
                bundle.putBoolean("success", true)
            }
            else -> {
                bundle.putBoolean("success", false)
            }
        }

        firebaseAnalytics.logEvent("login", bundle)

        if (loginResult == LoginResult.LOGIN_OK) {
            navigateToOverview()
        } else {
            // Every failure reverts the URLs and rebuilds the client, so a custom base URL from a
            // failed attempt is not kept; the next attempt with a custom URL sets it again.
            urlService.resetURLs()
            loginService.refreshRetrofit()

            if (loginResult == LoginResult.LOGIN_MFA_REQUIRED) {
                // Switches the form to MFA entry; the next submit carries the code, and for Google
                // it reuses the stored token.
                viewModel.askForMFA.value = true
            }
            if (loginResult == LoginResult.ERROR_ALREADY_LOGGED_IN) {
                // Drops the Google code and token so the next Google login starts from a fresh
                // sign-in and exchange.
                googleAuthCode = null
                googleAccessToken = null
            }

            // Any result not listed, including ones added to LoginResult later, shows the generic
            // network error.
            @StringRes val errorMessage = when(loginResult) {
                LoginResult.LOGIN_NOT_OK -> R.string.login_invalid_password
                LoginResult.LOGIN_MFA_REQUIRED -> R.string.login_mfa_required
                LoginResult.LOGIN_MFA_INVALID -> R.string.login_mfa_invalid
                LoginResult.ERROR_ALREADY_LOGGED_IN -> R.string.login_reauthorization_different_account
                LoginResult.ERROR_LOGIN -> R.string.login_failed
                LoginResult.ERROR_DEVICE -> R.string.login_error_device
                LoginResult.ERROR_FCM -> R.string.login_error_fcm
                else -> R.string.network_error
            }

            Snackbar.make(this.findViewById(android.R.id.content),
                errorMessage, Snackbar.LENGTH_LONG).show()
        }
    }

    private fun initLoginWithGoogle() {
        // Asks for openid, email and profile plus a server auth code for the client id in
        // resources; that code is what loginWithGoogle later exchanges.
        val googleSignInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestScopes(Scope("openid"), Scope("email"), Scope("profile"))
            .requestServerAuthCode(getString(R.string.login_google_client_id))
            .build()

        val client = GoogleSignIn.getClient(this, googleSignInOptions)

        returnFromGoogleLogin.launch(client.signInIntent)
    }

    private fun navigateToOverview() {
        val intent = Intent(this, OverviewActivity::class.java)
        startActivity(intent)
        // Finishing removes the login screen from the back stack, so Back does not return to it.
        finish()
    }

    private fun navigateToBiometricLogin() {
        val intent = Intent(this, BiometricLoginActivity::class.java)
        startActivity(intent)
        finish()
    }

    private fun biometricsPossible(): Boolean {
        // Uses the weak biometric class; any status other than BIOMETRIC_SUCCESS (none enrolled,
        // no hardware, unavailable) counts as not possible.
        return BiometricManager.from(this).canAuthenticate(
            BiometricManager.Authenticators.BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS
    }

    private fun biometricsEnabled(): Boolean {
        // Defaults to false when the preference was never written, so biometric login stays
        // opt-in.
        return PreferenceManager.getDefaultSharedPreferences(applicationContext).getBoolean("biometricsEnabled", false)
    }
}
