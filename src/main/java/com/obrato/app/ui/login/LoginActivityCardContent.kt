/*
 * Lays out the login screen's vertical stack: the logo, an optional re-login hint, a scrollable
 * card holding the form body, and a text button that flips whether a custom URL is used. The class
 * is itself a composable function value, so a caller builds it with the current flags and state
 * holders and then invokes it. The plain Boolean flags are fixed for the instance. The
 * MutableState holders pass unchanged to the card body, so edits made there and the toggle's
 * writes land in the same state the caller owns.
 */
package com.obrato.app.ui.login

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Card
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obrato.app.R
import com.obrato.app.ui.theme.marginDefault

/**
 * Column with the logo, the login card and the toggle for the custom URL.
 */
internal class LoginActivityCardContent(
    private val isReauthorization: Boolean,
    private val mfaValid: Boolean,
    private val customURLValid: Boolean,
    private val emailValid: Boolean,
    private val passwordValid: Boolean,
    private val loginButtonPressed: (String?, String, String, String) -> Unit,
    private val googleLoginButtonPressed: () -> Unit,
    /// While MFA is asked for, the custom URL toggle is hidden.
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
    /// Background of the surface; the toggle button's content color is derived from it.
    private val backgroundColor: Color,
    private val googleLoginInitialized: MutableState<Boolean>
) : @Composable () -> Unit
{
    // Runs in composition each time the caller invokes the instance. Reading askForMFA and
    // useCustomURL here subscribes this scope, so it recomposes when either value changes.
    @Composable
    override fun invoke() {
        Column(
            modifier = Modifier
                .padding(marginDefault),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            // The logo is inset 80.dp on each side horizontally, so it stays narrower than the
            // column.
            Image(
                painter = painterResource(R.drawable.logo_long),
                contentDescription = stringResource(R.string.app_name),
                modifier = Modifier.padding(horizontal=80.dp, vertical=0.dp)
            )
            Spacer(modifier = Modifier.height(marginDefault))
            // The hint has its own trailing spacer, so the card keeps the same gap above it
            // whether or not the hint is shown.
            if (isReauthorization) {
                /// Hint shown when logging in again.
                Text(
                    text = stringResource(R.string.hint_reauthorization),
                    modifier = Modifier
                        .fillMaxWidth(),
                    textAlign = TextAlign.Center
                )
                Spacer(modifier = Modifier.height(marginDefault))
            }
            // animateContentSize comes before verticalScroll, so the card animates its measured
            // size when the body's content changes while taller content scrolls inside it.
            // rememberScrollState keeps the scroll offset across recompositions.
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .animateContentSize()
                    .verticalScroll(rememberScrollState()),
            ) {
                // The body receives every input except backgroundColor and is drawn through
                // Content() on each recomposition of the card. It shares the same state holders,
                // so its writes reach the caller.
                LoginActivityCardBody(
                    mfaValid = mfaValid,
                    isReauthorization = isReauthorization,
                    customURLValid = customURLValid,
                    emailValid = emailValid,
                    passwordValid = passwordValid,
                    loginButtonPressed = loginButtonPressed,
                    googleLoginButtonPressed = googleLoginButtonPressed,
                    askForMFA = askForMFA,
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
                    googleLoginInitialized = googleLoginInitialized
                ).Content()
            }
            // The toggle is hidden on reauthorization and while MFA is asked for. Because
            // askForMFA is a State, the toggle reappears on recomposition once that value turns
            // false.
            if (!isReauthorization && !askForMFA.value) {
                // Alignment follows the toggle's state. With useCustomURL false the button sits at
                // the end edge; after a click sets it true, recomposition moves it to the start
                // edge.
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = if (useCustomURL.value) Alignment.Start else Alignment.End
                ) {
                    // The click only inverts useCustomURL. contentColorFor gives the theme's
                    // matching content color when backgroundColor is one of the theme colors, and
                    // otherwise the current content color.
                    TextButton(
                        onClick = { useCustomURL.value = !useCustomURL.value },
                        colors = ButtonDefaults.textButtonColors(
                            contentColor = contentColorFor(backgroundColor)
                        )
                    ) {
                        // The label receives the state holder itself rather than its value, so the
                        // read of useCustomURL happens where the label is drawn.
                        LoginActivityToggleLabel(
                            mode = useCustomURL
                        )
                    }
                }
            }
        }
    }
}
