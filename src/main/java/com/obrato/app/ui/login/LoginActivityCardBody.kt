/*
 * Draws the body of the login card as a Compose column with one of two field sets, then a login
 * button. The first set is a single MFA code field; the second is an optional custom URL field
 * followed by email and password fields. All typed text and the "validation enabled" flags live in
 * MutableState holders supplied by the caller, so each edit writes straight back into state the
 * caller also reads. The validity booleans are plain constructor values, so error outlines and the
 * button's enabled state change only when a new instance is built with fresh results. The login
 * click reads the current texts and hands them to loginButtonPressed.
 */
package com.obrato.app.ui.login

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.autofill.AutofillType
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.google.android.gms.common.SignInButton
import com.obrato.app.R
import com.obrato.app.ui.theme.marginBig
import com.obrato.app.ui.theme.marginDefault
import com.obrato.app.ui.theme.modifier.autofill

/**
 * Holds both captured validity results and shared state holders. The holders must stay the same
 * objects across recompositions, because the remembered callbacks in Content keep the objects they
 * first saw.
 */
class LoginActivityCardBody(
    private val mfaValid: Boolean,
    private val isReauthorization: Boolean,
    private val customURLValid: Boolean,
    private val emailValid: Boolean,
    private val passwordValid: Boolean,
    private val loginButtonPressed: (customURL: String?, email: String, password: String, mfa: String) -> Unit,
    private val googleLoginButtonPressed: () -> Unit,
    private val askForMFA: State<Boolean>,
    private val mfaText: MutableState<String>,
    private val mfaValidationEnabled: MutableState<Boolean>,
    private val useCustomURL: MutableState<Boolean>,
    private val customURLText: MutableState<String>,
    private val customURLValidationEnabled: MutableState<Boolean>,
    private val emailText: MutableState<String>,
    private val emailValidationEnabled: MutableState<Boolean>,
    private val passwordText: MutableState<String>,
    private val passwordValidationEnabled: MutableState<Boolean>,
    private val passwordVisibility: MutableState<Boolean>,
    private val googleLoginInitialized: MutableState<Boolean>
) {
    @OptIn(ExperimentalComposeUiApi::class)
    @Composable
    fun Content() {
        Column(
            modifier = Modifier.padding(marginBig),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // While the MFA step is shown, the URL, email and password fields are not composed,
            // but their texts stay in state and are still sent on login.
            if (askForMFA.value) {
                val onEntered = remember {
                    { text: String ->
                        // MFA codes have at most six digits
                        if (text.length <= 6) {
                            mfaText.value = text
                        }
                        // The flag is set even when an over-long edit is rejected, so trying to
                        // type a seventh character still turns on error display.
                        mfaValidationEnabled.value = true
                    }
                }
                // An autofilled code skips the length check and does not enable validation, so it
                // shows no error outline until the user edits it.
                val onFilled = remember {
                    { text: String ->
                        mfaText.value = text
                    }
                }

                OutlinedTextField(
                    // Use View-Autofill
                    modifier = Modifier
                        .fillMaxWidth()
                        .autofill(
                            listOf(AutofillType.SmsOtpCode),
                            onFilled
                        ),
                    value = mfaText.value,
                    onValueChange = onEntered,
                    label = { Text(text = stringResource(R.string.mfa_code)) },
                    placeholder = { Text(text = stringResource(R.string.mfa_code_hint)) },
                    singleLine = true,
                    isError = mfaValidationEnabled.value && !mfaValid,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                )
            } else {
                if (useCustomURL.value) {
                    // On reauthorization the URL is shown read-only, so the user cannot point the
                    // login at a different server.
                    if (!isReauthorization) {
                        val onEntered = remember {
                            { text: String ->
                                customURLText.value = text
                                customURLValidationEnabled.value = true
                            }
                        }

                        OutlinedTextField(
                            modifier = Modifier.fillMaxWidth(),
                            value = customURLText.value,
                            onValueChange = onEntered,
                            label = { Text(text = stringResource(R.string.custom_url)) },
                            placeholder = { Text(text = stringResource(R.string.custom_url_hint)) },
                            singleLine = true,
                            isError = customURLValidationEnabled.value && !customURLValid,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri)
                        )
                    } else {
                        // This handler ignores input, and the field is disabled, so customURLText
                        // never changes from this branch.
                        val onEntered = remember {
                            { _: String ->
                            }
                        }

                        OutlinedTextField(
                            modifier = Modifier.fillMaxWidth(),
                            value = customURLText.value,
                            onValueChange = onEntered,
                            label = { Text(text = stringResource(R.string.custom_url)) },
                            singleLine = true,
                            enabled = false
                        )
                    }

                    // This spacer exists only when the URL row is shown, so the email field sits
                    // at the top otherwise.
                    Spacer(modifier = Modifier.height(marginDefault))
                }

                val onEnteredEmail = remember {
                    { text: String ->
                        emailText.value = text
                        // Only a manual edit turns on error display for the email; the autofill
                        // path below leaves the flag untouched.
                        emailValidationEnabled.value = true
                    }
                }
                val onFilledEmail = remember {
                    { text: String ->
                        emailText.value = text
                    }
                }

                // Autofill of type EmailAddress reports its value through onFilledEmail, and the
                // test tag lets UI tests find this field.
                OutlinedTextField(
                    // Use View-Autofill
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag(TestTagInputEmail)
                        .autofill(
                            listOf(AutofillType.EmailAddress),
                            onFilledEmail
                        ),
                    value = emailText.value,
                    onValueChange = onEnteredEmail,
                    label = { Text(text = stringResource(R.string.email)) },
                    placeholder = { Text(text = stringResource(R.string.email_hint)) },
                    singleLine = true,
                    isError = emailValidationEnabled.value && !emailValid,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email)
                )

                Spacer(modifier = Modifier.height(marginDefault))

                val onEnteredPassword = remember {
                    { text: String ->
                        passwordText.value = text
                        // As with email, error display for the password starts only after the user
                        // types into the field.
                        passwordValidationEnabled.value = true
                    }
                }
                val onFilledPassword = remember {
                    { text: String ->
                        passwordText.value = text
                    }
                }

                // The trailing icon toggles passwordVisibility, which switches between plain text
                // and masked dots on the next recomposition.
                OutlinedTextField(
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag(TestTagInputPassword)
                        .autofill(
                            listOf(AutofillType.Password),
                            onFilledPassword
                        ),
                    value = passwordText.value,
                    onValueChange = onEnteredPassword,
                    label = { Text(text = stringResource(R.string.password)) },
                    placeholder = { Text(text = stringResource(R.string.password_hint)) },
                    singleLine = true,
                    trailingIcon = {
                        passwordVisibilityIcon(passwordVisibility = passwordVisibility)
                    },
                    isError = passwordValidationEnabled.value && !passwordValid,
                    visualTransformation = if (passwordVisibility.value) VisualTransformation.None
                    else PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Password
                    )
                )
            }

            Spacer(modifier = Modifier.height(marginBig))

            // The button is enabled only when mfaValid is true, plus two more conditions. First,
            // the URL must be valid or custom URL must be off. Second, email and password must
            // both be valid, or the MFA step must follow a Google sign-in. For example, with URL
            // off, askForMFA true and googleLoginInitialized true, invalid email and password
            // still allow login once the code is valid.
            Button(
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag(TestTagButtonLogin),
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = MaterialTheme.colors.secondary
                ),
                onClick = remember(loginButtonPressed) {
                    {
                        // A URL is passed only while the toggle is on. Otherwise the login gets
                        // null, even if customURLText still holds text from an earlier entry.
                        if (useCustomURL.value) {
                            loginButtonPressed(
                                customURLText.value,
                                emailText.value,
                                passwordText.value,
                                mfaText.value
                            )
                        } else {
                            loginButtonPressed(
                                null,
                                emailText.value,
                                passwordText.value,
                                mfaText.value
                            )
                        }
                    }
                },
                enabled = ((useCustomURL.value && customURLValid) || !useCustomURL.value) &&
                            ((emailValid && passwordValid) || (askForMFA.value && googleLoginInitialized.value)) && mfaValid
            ) {
                Text(text = stringResource(R.string.login))
            }

            // Google sign-in is offered only on the plain email step, not during MFA or with a
            // custom URL.
            if (!askForMFA.value && !useCustomURL.value) {
                Divider(
                    modifier = Modifier.padding(
                        horizontal = 0.dp,
                        vertical = marginDefault
                    )
                )

                // AndroidView embeds the classic SignInButton view in Compose. The factory runs
                // when the view is created and is remembered per googleLoginButtonPressed.
                AndroidView(
                    modifier = Modifier.fillMaxWidth(),
                    factory = remember(googleLoginButtonPressed) {
                        { context: Context ->
                            SignInButton(context).apply {
                                setSize(SignInButton.SIZE_WIDE)
                                setOnClickListener {
                                    // Setting the flag before calling the callback means it is
                                    // already true when the callback runs. A later MFA step then
                                    // relies on this flag to enable login without valid email and
                                    // password.
                                    googleLoginInitialized.value = true
                                    googleLoginButtonPressed()
                                }
                            }
                        }
                    })
            }
        }
    }
}
