/*
 * Holds every piece of login form state and derives the validity flags, then passes both to
 * LoginActivitySurfaceContent inside a themed Scaffold. The fields are remembered, so they survive
 * recomposition but not a configuration change. Validity is recomputed from the current text on
 * each recomposition, while the ValidationEnabled flags only decide when errors are shown. The
 * surface content returns a function of the Scaffold padding, which is called right away.
 */
package com.obrato.app.ui.login

import android.util.Patterns
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.lifecycle.LiveData
import com.obrato.app.ui.theme.ObraToTheme

/**
 * The login form LoginActivity shows: the states LoginActivitySurfaceContent takes, created as
 * LoginActivityLayout creates its own, in a Scaffold whose padding the surface applies.
 */
@Composable
fun LoginActivityScaffold(
    needsReauthorization: Boolean,
    askForMFA: LiveData<Boolean>,
    login: (customUrl: String?, email: String, password: String, mfa: String) -> Unit,
    loginWithGoogle: () -> Unit,
    baseURL: String?,
) {
    // Starts as false, so the MFA field counts as valid until the LiveData switches MFA on.
    val askForMfa = askForMFA.observeAsState(false)
    // A stored base URL switches the form to custom-URL mode and prefills the field; with null the
    // default server is used and the field starts empty.
    val useCustomURL = remember { mutableStateOf(baseURL != null) }
    val customURLText = remember { mutableStateOf(baseURL ?: "") }
    val emailText = remember { mutableStateOf("") }
    val passwordText = remember { mutableStateOf("") }
    val mfaText = remember { mutableStateOf("") }
    val mfaValidationEnabled = remember { mutableStateOf(false) }
    val customURLValidationEnabled = remember { mutableStateOf(false) }
    val emailValidationEnabled = remember { mutableStateOf(false) }
    val passwordValidationEnabled = remember { mutableStateOf(false) }
    val passwordVisibility = remember { mutableStateOf(false) }
    val googleLoginInitialized = remember { mutableStateOf(false) }

    ObraToTheme {
        Scaffold { padding ->
            LoginActivitySurfaceContent(
                backgroundColor = if (isSystemInDarkTheme()) MaterialTheme.colors.surface else MaterialTheme.colors.primary,
                isReauthorization = needsReauthorization,
                // A six-digit code is only required once the server asks for one.
                mfaValid = !askForMfa.value || mfaText.value.length == 6,
                customURLValid = Patterns.WEB_URL.matcher(customURLText.value).matches(),
                emailValid = Patterns.EMAIL_ADDRESS.matcher(emailText.value).matches(),
                passwordValid = passwordText.value.isNotEmpty(),
                loginButtonPressed = login,
                googleLoginButtonPressed = loginWithGoogle,
                askForMFA = askForMfa,
                mfaText = mfaText,
                mfaValidationEnabled = mfaValidationEnabled,
                useCustomURL = useCustomURL,
                customURLText = customURLText,
                customURLValidationEnabled = customURLValidationEnabled,
                emailText = emailText,
                emailValidationEnabled = emailValidationEnabled,
                passwordText = passwordText,
                passwordValidationEnabled = passwordValidationEnabled,
                passwordVisibility = passwordVisibility,
                googleLoginInitialized = googleLoginInitialized,
            )(padding)
        }
    }
}
