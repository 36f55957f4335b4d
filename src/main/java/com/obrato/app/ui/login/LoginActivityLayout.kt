/*
 * Draws the sign-in form in Compose and turns its input into one call to the login callback, or
 * hands off to the Google sign-in callback. Each field keeps its text and a validation-enabled
 * flag in remembered state. Validity is recomputed from that text on every recomposition, while
 * the flags decide when an error is shown. The form submits from two places, the login button and
 * the Done action of the MFA field, and both resolve the optional custom URL the same way before
 * calling login. The observed LiveData decides whether the MFA field appears and is required, and
 * a translucent overlay covers the form from a Google tap until the hosting lifecycle next
 * resumes.
 */
package com.obrato.app.ui.login

import android.util.Patterns
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.obrato.app.R
import com.obrato.app.ui.theme.ObraToTheme

/**
 * needsReauthorization switches the headline and shows the custom URL field. askForMFA adds the
 * token field and makes it required. login receives the URL or null, then the email, password and
 * token as typed, with the token empty when MFA was never asked. loginWithGoogle is called only
 * from the Google image tap. baseURL seeds the custom URL text, and a non-null value makes that
 * field start unlocked.
 */
@Composable
fun LoginActivityLayout(
        needsReauthorization: Boolean,
        askForMFA: LiveData<Boolean>,
        login: (customUrl: String?, email: String, password: String, mfa: String) -> Unit,
        loginWithGoogle: () -> Unit,
        baseURL: String?,
) {
    // Until the LiveData emits, askForMfa reads false, so the form first renders without the token
    // field. Each later emission recomposes the screen and re-evaluates isMfaValid, the password
    // key's action and the layout.
    val askForMfa by askForMFA.observeAsState(false)

    // remember keeps the first value, so a later baseURL passed on recomposition does not change
    // whether the field starts editable.
    val isCustomUrlEnabled = remember { mutableStateOf(baseURL != null) }

    // stringResource is read on every recomposition, but only its first value reaches the
    // remembered text below.
    val customUrlDefault = baseURL ?: stringResource(R.string.login_custom_url_default)
    // Like the flag above, the initial text is captured once; a changed baseURL or default
    // string afterwards is ignored.
    val customUrlText = remember { mutableStateOf(customUrlDefault) }

    val isCustomUrlValid = Patterns.WEB_URL.matcher(customUrlText.value).matches()
    // A field shows its error only once its flag is true, so an untouched form shows no red text.
    // This flag is set only when a submission resolves an unlocked URL.
    val customUrlValidationEnabled = remember { mutableStateOf(false) }

    val emailText = remember { mutableStateOf("") }
    val isEmailValid = Patterns.EMAIL_ADDRESS.matcher(emailText.value).matches()
    val emailValidationEnabled = remember { mutableStateOf(false) }

    val passwordText = remember { mutableStateOf("") }

    // Toggled by the password field's suffix button. It changes only how the text is drawn, not
    // what is sent.
    val isPasswordVisible = remember { mutableStateOf(false) }
    // Any non-empty string passes, even a single space, because no length or content rule is
    // applied.
    val isPasswordValid = passwordText.value.isNotEmpty()
    val passwordValidationEnabled = remember { mutableStateOf(false) }

    // The token text outlives the field. If askForMfa later turns false and then true again, the
    // field shows what was typed before.
    val mfaText = remember { mutableStateOf("") }
    // A six-digit token is only required once the server asks for MFA
    val isMfaValid = !askForMfa || mfaText.value.length == 6
    // Set by the MFA field's own validation hook, by its Done action once email and password pass,
    // and by the login button.
    val mfaValidationEnabled = remember { mutableStateOf(false) }

    // True while the overlay should block the form. The Google tap sets it and the ON_RESUME
    // observer below resets it.
    val googleLoginInitialized = remember { mutableStateOf(false) }
    // The sign-in screen is gone once this one resumes, signed in or not, so the overlay goes.
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keying on the owner means a new owner gets a fresh observer after the old one is removed.
    // onDispose also removes it when this composable leaves the composition.
    DisposableEffect(lifecycleOwner) {
        // Any resume clears the flag, including the first one after the screen opens, when it is
        // already false.
        val observer = LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_RESUME) googleLoginInitialized.value = false }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    ObraToTheme {

        // The dark theme uses surface for the scroll background and the light theme uses primary.
        // The main image box paints surface over its own area either way.
        val backgroundColor =
                if (isSystemInDarkTheme()) MaterialTheme.colors.surface
                else MaterialTheme.colors.primary

        Scaffold(content = {

            val headline =
                    if (needsReauthorization) R.string.login_welcome_back else R.string.login_welcome

            Box(
                    modifier =
                            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).background(
                                    backgroundColor,
                            ),
            ) {
                // Every child except the Google image is placed against fixed dp guidelines from
                // the top, not against its neighbours. The Google image hangs below the login
                // button. With fixed offsets the content has a set height, and the outer
                // verticalScroll lets it scroll on short screens.
                ConstraintLayout {
                    // All eight references are created even when the custom URL or MFA field is
                    // absent. A reference that nothing constrains simply goes unused.
                    val (
                            mainImage,
                            googleLoginImage,
                            headlineRef,
                            customUrl,
                            email,
                            password,
                            mfa,
                            loginButton,
                    ) = createRefs()

                    // Guidelines are absolute offsets. The headline sits at 306dp, then one row
                    // every 52dp down to the MFA row at 514dp, and the login button sits 106dp
                    // further at 620dp. The custom URL and MFA rows keep their slots when hidden,
                    // so the email and password rows never move.
                    val guidelineTop = createGuidelineFromTop(88.dp)
                    val guidelineHeadline = createGuidelineFromTop(306.dp)
                    val guidelineCustomUrl = createGuidelineFromTop(358.dp)
                    val guidelineEmail = createGuidelineFromTop(410.dp)
                    val guidelinePassword = createGuidelineFromTop(462.dp)
                    val guidelineMfa = createGuidelineFromTop(514.dp)
                    val guidelineLoginButton = createGuidelineFromTop(620.dp)

                    // Declared first, so it draws behind the later children. Its top is pinned at
                    // the 88dp guideline, it is filled with the surface colour, and the mountains
                    // image is centred inside it.
                    Box(
                            modifier =
                                    Modifier.fillMaxSize().background(color = MaterialTheme.colors.surface)
                                            .constrainAs(mainImage) { top.linkTo(guidelineTop) },
                    ) {
                        Image(
                                painter = painterResource(id = R.drawable.ic_mountains_land),
                                contentDescription = null,
                                modifier = Modifier.width(82.dp).align(Alignment.Center),
                        )
                    }

                    // A 48dp square centred between 16dp side margins, placed 24dp under the login
                    // button.
                    Image(
                            painter = painterResource(id = R.drawable.ic_google_login),
                            contentDescription = null,
                            modifier =
                                    Modifier.width(48.dp).height(48.dp).clickable {
                                        // Both steps run in one click handler, so the overlay
                                        // shows on the next recomposition. When control comes back
                                        // and this owner next resumes, the observer hides the
                                        // overlay again.
                                        loginWithGoogle()
                                        // Set after the callback; cleared when the screen resumes.
                                        googleLoginInitialized.value = true
                                    }.constrainAs(googleLoginImage) {
                                        start.linkTo(parent.start, margin = 16.dp)
                                        end.linkTo(parent.end, margin = 16.dp)
                                        // Below the login button: centred at three quarters of
                                        // the form's height it lay under the password field,
                                        // which took its taps.
                                        top.linkTo(loginButton.bottom, margin = 24.dp)
                                    },
                    )

                    // The headline resource was chosen earlier from needsReauthorization, so this
                    // text changes only with that parameter.
                    Text(
                            text = stringResource(headline),
                            color = MaterialTheme.colors.onSurface,
                            style = MaterialTheme.typography.h1,
                            modifier =
                                    Modifier.constrainAs(headlineRef) {
                                        centerHorizontallyTo(parent)
                                        top.linkTo(guidelineHeadline)
                                    },
                    )

                    // The custom URL field is shown only on reauthorization. With
                    // needsReauthorization false, a passed baseURL still sets the initial state but
                    // is never displayed or sent.
                    if (needsReauthorization) {
                        // While locked, the field is read-only: it still shows the baseURL or
                        // default text but cannot be edited, and the suffix button flips the lock.
                        // No onValidate is passed, so the URL error turns on only through a
                        // submission.
                        InputFieldWithSuffix(
                                label = stringResource(R.string.customUrl_label),
                                text = customUrlText,
                                readOnly = !isCustomUrlEnabled.value,
                                suffix = {
                                    TextButton(
                                            onClick = { isCustomUrlEnabled.value = !isCustomUrlEnabled.value },
                                    ) {
                                        // The label names the action the button will take:
                                        // customUrl_disable while unlocked, customUrl_edit while
                                        // locked.
                                        Text(
                                                text =
                                                        stringResource(
                                                                if (isCustomUrlEnabled.value) R.string.customUrl_disable
                                                                else R.string.customUrl_edit,
                                                        ),
                                        )
                                    }
                                },
                                modifier =
                                        Modifier.constrainAs(customUrl) {
                                            centerHorizontallyTo(parent)
                                            top.linkTo(guidelineCustomUrl)
                                        },
                                validationEnabled = customUrlValidationEnabled,
                                errorMessage =
                                        if (isCustomUrlValid) null
                                        else stringResource(id = R.string.login_custom_url_error),
                        )
                    }

                    // onValidate turns on this field's error display, and InputField decides when
                    // to call it. The test tag is applied before constrainAs, so tests find the
                    // field by TestTagInputEmail.
                    InputField(
                            label = stringResource(R.string.email_label),
                            input = emailText,
                            modifier =
                                    Modifier.testTag(TestTagInputEmail).constrainAs(email) {
                                        centerHorizontallyTo(parent)
                                        top.linkTo(guidelineEmail)
                                    },
                            errorMessage =
                                    if (isEmailValid) null
                                    else stringResource(id = R.string.login_email_error),
                            keyboardOptions =
                                    KeyboardOptions(
                                            keyboardType = KeyboardType.Email,
                                            imeAction = ImeAction.Next,
                                    ),
                            onValidate = { emailValidationEnabled.value = true },
                            validationEnabled = emailValidationEnabled,
                    )

                    // isMfaValid picks the keyboard action. When no token is needed, or the token
                    // already has six characters, the key shows Done. While the MFA field is shown
                    // with, say, five digits, the key shows Next to lead on to it. No onDone is
                    // passed here, so only the button and the MFA field's Done reach login.
                    InputFieldWithSuffix(
                            label = stringResource(R.string.password_label),
                            text = passwordText,
                            modifier =
                                    Modifier.testTag(TestTagInputPassword).constrainAs(password) {
                                        centerHorizontallyTo(parent)
                                        top.linkTo(guidelinePassword)
                                    },
                            suffix = {
                                PasswordVisibilityToggle(
                                        isPasswordVisible = isPasswordVisible.value,
                                        onClick = {
                                            isPasswordVisible.value = !isPasswordVisible.value
                                        },
                                )
                            },
                            errorMessage =
                                    if (isPasswordValid) null
                                    else stringResource(id = R.string.login_password_error),
                            keyboardOptions =
                                    KeyboardOptions(
                                            keyboardType = KeyboardType.Password,
                                            imeAction = if (isMfaValid) ImeAction.Done else ImeAction.Next,
                                    ),
                            visualTransformation =
                                    if (isPasswordVisible.value) VisualTransformation.None
                                    else PasswordVisualTransformation(),
                            onValidate = { passwordValidationEnabled.value = true },
                            validationEnabled = passwordValidationEnabled,
                    )

                    // The field joins or leaves the layout as the LiveData changes, and its text
                    // stays in mfaText either way.
                    if (askForMfa) {
                        InputField(
                                label = stringResource(R.string.mfa_token_label),
                                input = mfaText,
                                modifier =
                                        Modifier.constrainAs(mfa) {
                                            centerHorizontallyTo(parent)
                                            top.linkTo(guidelineMfa)
                                        },
                                errorMessage =
                                        if (isMfaValid) null
                                        else stringResource(id = R.string.login_mfa_error),
                                keyboardOptions =
                                        KeyboardOptions(
                                                keyboardType = KeyboardType.NumberPassword,
                                                imeAction = ImeAction.Done,
                                        ),
                                onDone = {
                                    if (isEmailValid && isPasswordValid) {
                                        // The token's error turns on only once email and password
                                        // are valid. With either invalid, this Done action returns
                                        // without changing anything.
                                        mfaValidationEnabled.value = true

                                        // Because askForMfa is true whenever this field exists,
                                        // this is the six-character check: "123456" passes and
                                        // "12345" does nothing further.
                                        if (isMfaValid) {
                                            // The URL is null unless this is a reauthorization
                                            // with the custom URL field unlocked. An unlocked but
                                            // invalid URL stops the login and shows its error.
                                            val url =
                                                    if (needsReauthorization) {
                                                        // The URL is resolved the same way as for the login
                                                        // button. A locked field yields null even when it
                                                        // displays a baseURL.
                                                        if (isCustomUrlEnabled.value) {
                                                            // The URL error is switched on before the check, so
                                                            // an invalid URL becomes visible at the moment the
                                                            // submission stops.
                                                            customUrlValidationEnabled.value = true
                                                            // Returning at the InputField label leaves only the
                                                            // onDone lambda, which skips login and leaves every
                                                            // field as typed.
                                                            if (isCustomUrlValid) customUrlText.value
                                                            else return@InputField
                                                        } else null
                                                    } else null

                                            login(
                                                    url,
                                                    emailText.value,
                                                    passwordText.value,
                                                    mfaText.value,
                                            )
                                        }
                                    }
                                },
                                onValidate = { mfaValidationEnabled.value = true },
                                validationEnabled = mfaValidationEnabled,
                        )
                    }

                    // A press first turns on the error display for email, password and MFA, so a
                    // failed press reveals all their problems at once. The custom URL flag is set
                    // only below, when the field is unlocked.
                    TextButton(
                            onClick = {
                                emailValidationEnabled.value = true
                                passwordValidationEnabled.value = true
                                mfaValidationEnabled.value = true

                                if (isEmailValid && isPasswordValid && isMfaValid) {
                                    val url =
                                            if (needsReauthorization) {
                                                if (isCustomUrlEnabled.value) {
                                                    customUrlValidationEnabled.value = true
                                                    if (isCustomUrlValid) customUrlText.value
                                                    else return@TextButton
                                                } else null
                                            } else null

                                    // The token is always sent. When MFA is not asked it is the
                                    // empty string, unless text was typed during an earlier
                                    // prompt.
                                    login(
                                            url,
                                            emailText.value,
                                            passwordText.value,
                                            mfaText.value,
                                    )
                                }
                            },
                            modifier =
                                    Modifier.testTag(TestTagButtonLogin).constrainAs(loginButton) {
                                        // The login button is the anchor for the Google image, so
                                        // moving this guideline moves both.
                                        centerHorizontallyTo(parent)
                                        top.linkTo(guidelineLoginButton)
                                    },
                            colors =
                                    ButtonDefaults.textButtonColors(
                                            backgroundColor = MaterialTheme.colors.primary,
                                            contentColor = MaterialTheme.colors.onPrimary,
                                    ),
                            contentPadding = PaddingValues(start = 32.dp, end = 32.dp),
                    ) {
                        Text(stringResource(R.string.login_login_button), style = MaterialTheme.typography.button)
                    }
                }

                // Blocks input while the Google sign-in is in progress
                if (googleLoginInitialized.value) {
                    // The empty clickable handler consumes taps so they cannot reach the form
                    // beneath. Declared after the ConstraintLayout in the same Box, the overlay
                    // draws on top. The colour is black with alpha 0x99, about 60% opacity.
                    Box(
                            contentAlignment = Alignment.Center,
                            modifier = Modifier.clickable {}.fillMaxSize().background(Color(0x99000000)),
                    ) {
                        CircularProgressIndicator()
                    }
                }
            }
        },)
    }
}

/**
 * Each preview passes no-op login and Google callbacks, so interacting with a preview changes only
 * local state.
 */
@Preview(showSystemUi = true, showBackground = true)
@Composable
private fun LoginActivityLayoutTest() {
    LoginActivityLayout(
            needsReauthorization = false,
            askForMFA = MutableLiveData(false),
            login = { _, _, _, _ -> run {} },
            loginWithGoogle = {},
            baseURL = null,
    )
}

@Preview(showSystemUi = true, showBackground = true)
@Composable
private fun LoginActivityLayoutTestCustomURL() {
    // With needsReauthorization false, this preview's custom URL does not appear on screen, per the
    // condition above.
    LoginActivityLayout(
            needsReauthorization = false,
            askForMFA = MutableLiveData(false),
            login = { _, _, _, _ -> run {} },
            loginWithGoogle = {},
            baseURL = "https://app-staging.sample-host.example",
    )
}

@Preview(showSystemUi = true, showBackground = true)
@Composable
private fun LoginActivityLayoutTestMFA() {
    // The LiveData starts as true, so this preview shows the token field from the first frame and
    // its Done action needs six characters.
    LoginActivityLayout(
            needsReauthorization = false,
            askForMFA = MutableLiveData(true),
            login = { _, _, _, _ -> run {} },
            loginWithGoogle = {},
            baseURL = null,
    )
}

@Preview(showSystemUi = true, showBackground = true)
@Composable
private fun LoginActivityLayoutTestReauthorization() {
    // baseURL is null, so the custom URL row shows the default string, locked, with the
    // customUrl_edit button.
    LoginActivityLayout(
            needsReauthorization = true,
            askForMFA = MutableLiveData(false),
            login = { _, _, _, _ -> run {} },
            loginWithGoogle = {},
            baseURL = null,
    )
}

@Preview(showSystemUi = true, showBackground = true)
@Composable
private fun LoginActivityLayoutTestReauthorizationCustomURL() {
    // With baseURL given, the custom URL row starts unlocked with that URL and its button reads
    // customUrl_disable.
    LoginActivityLayout(
            needsReauthorization = true,
            askForMFA = MutableLiveData(false),
            login = { _, _, _, _ -> run {} },
            loginWithGoogle = {},
            baseURL = "https://app-staging.sample-host.example",
    )
}

/**
 * Semantics tags for UI tests to locate the email field, password field and login button. Tests
 * that use these constants keep working if the values change, while tests that use the literal
 * strings would not.
 */
const val TestTagInputEmail: String = "email"
const val TestTagInputPassword: String = "password"
const val TestTagButtonLogin: String = "login"
