package com.obrato.app.ui.login

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.VisualTransformation
import com.obrato.app.R
import com.obrato.app.ui.theme.marginMedium

/**
 * Single-line text field of the login form. The error message shows only once validationEnabled
 * is set; onValidate is called when the field loses the focus it had.
 */
@Composable
fun InputField(
    label: String,
    input: MutableState<String>,
    modifier: Modifier = Modifier,
    errorMessage: String? = null,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    onValidate: () -> Unit = {},
    validationEnabled: MutableState<Boolean>,
    onDone: (() -> Unit)? = null,
) {
    // The plain form of InputFieldWithSuffix: editable, with no suffix and the text shown as
    // typed.
    InputFieldWithSuffix(
        label = label,
        text = input,
        modifier = modifier,
        errorMessage = errorMessage,
        keyboardOptions = keyboardOptions,
        onValidate = onValidate,
        validationEnabled = validationEnabled,
        onDone = onDone,
    )
}

/**
 * Like InputField, with a composable at the end of the field, such as a button.
 */
@Composable
fun InputFieldWithSuffix(
    label: String,
    text: MutableState<String>,
    modifier: Modifier = Modifier,
    readOnly: Boolean = false,
    suffix: (@Composable () -> Unit)? = null,
    errorMessage: String? = null,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    onValidate: () -> Unit = {},
    validationEnabled: MutableState<Boolean>,
    onDone: (() -> Unit)? = null,
) {
    // Set on the first focus and never reset. onFocusChanged also reports the unfocused state when
    // the field first appears, so without this flag onValidate would run before the user had
    // entered the field.
    val hadFocus = remember { mutableStateOf(false) }
    // Both conditions are needed: a null errorMessage hides the error even while validation is
    // enabled.
    val showError = validationEnabled.value && errorMessage != null

    Column(modifier = modifier) {
        OutlinedTextField(
            value = text.value,
            onValueChange = { text.value = it },
            modifier = Modifier.onFocusChanged { focusState ->
                if (focusState.isFocused) {
                    hadFocus.value = true
                } else if (hadFocus.value) {
                    // Runs on every focus loss after the first focus, not only the first one.
                    onValidate()
                }
            },
            readOnly = readOnly,
            label = { Text(text = label) },
            trailingIcon = suffix,
            isError = showError,
            visualTransformation = visualTransformation,
            keyboardOptions = keyboardOptions,
            // Without onDone the keyboard's Done action keeps its default behaviour.
            keyboardActions = KeyboardActions(onDone = onDone?.let { { it() } }),
            singleLine = true,
        )
        // showError is only true with a non-null errorMessage, so the !! below cannot throw.
        if (showError) {
            Text(
                text = errorMessage!!,
                color = MaterialTheme.colors.error,
                style = MaterialTheme.typography.caption,
                modifier = Modifier.padding(start = marginMedium),
            )
        }
    }
}

/**
 * Eye button that shows or hides the password.
 */
@Composable
fun PasswordVisibilityToggle(isPasswordVisible: Boolean, onClick: () -> Unit) {
    IconButton(onClick = onClick) {
        // The icon shows what a tap will do: the crossed-out eye while the password is visible.
        Icon(
            imageVector = if (isPasswordVisible) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
            contentDescription = stringResource(
                if (isPasswordVisible) R.string.password_hide else R.string.password_show
            ),
        )
    }
}

/**
 * PasswordVisibilityToggle that flips the given state.
 */
@Composable
fun passwordVisibilityIcon(passwordVisibility: MutableState<Boolean>) {
    PasswordVisibilityToggle(
        isPasswordVisible = passwordVisibility.value,
        onClick = { passwordVisibility.value = !passwordVisibility.value },
    )
}

/**
 * Label of the button that switches between the default server and a custom URL; mode is true
 * while the custom URL is used.
 */
@Composable
fun LoginActivityToggleLabel(mode: State<Boolean>) {
    // While the custom URL is used, the label offers to disable it; otherwise it offers to edit
    // one.
    Text(text = stringResource(if (mode.value) R.string.customUrl_disable else R.string.customUrl_edit))
}
