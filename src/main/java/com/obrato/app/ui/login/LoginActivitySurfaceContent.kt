/*
 * Fills the available space with a colored surface and places the login column inside it. The
 * class is a composable function value taking PaddingValues, so a caller can pass padding straight
 * into an instance. Each invocation builds a LoginActivityCardContent from the same flags and
 * state holders plus backgroundColor and runs it at once. Nothing is stored or changed here; all
 * interaction flows through the shared holders to the card.
 */
package com.obrato.app.ui.login

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.foundation.layout.PaddingValues

/**
 * Content of the surface that fills the screen.
 */
internal class LoginActivitySurfaceContent(
    /// Color of the surface.
    private val backgroundColor: Color,
    private val isReauthorization: Boolean,
    private val mfaValid: Boolean,
    private val customURLValid: Boolean,
    private val emailValid: Boolean,
    private val passwordValid: Boolean,
    private val loginButtonPressed: (String?, String, String, String) -> Unit,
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
) : @Composable (PaddingValues) -> Unit
{
    // padding comes from whoever invokes this instance and is applied only to the surface, not
    // passed further down.
    @Composable
    override fun invoke(padding: PaddingValues) {
        // The surface is sized to the full space and then inset by padding, so its color and
        // content stay inside the padded area. The same color is forwarded below so the toggle's
        // content color is derived from this surface.
        Surface(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            color = backgroundColor
        ) {
            // A new instance is created on every composition of this surface and invoked
            // immediately with (). Its plain Boolean flags therefore reflect whatever this object
            // was constructed with, while state changes travel through the shared MutableState
            // holders.
            LoginActivityCardContent(
                isReauthorization = isReauthorization,
                mfaValid = mfaValid,
                customURLValid = customURLValid,
                emailValid= emailValid,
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
                backgroundColor = backgroundColor,
                googleLoginInitialized = googleLoginInitialized
            )()
        }
    }
}
