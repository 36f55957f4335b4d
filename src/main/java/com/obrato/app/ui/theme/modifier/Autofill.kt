package com.obrato.app.ui.theme.modifier

import androidx.compose.runtime.remember
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.autofill.AutofillNode
import androidx.compose.ui.autofill.AutofillType
import androidx.compose.ui.composed
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalAutofill
import androidx.compose.ui.platform.LocalAutofillTree

/**
 * Registers the element with the View autofill framework for the given types. Autofill is
 * requested while the element is focused, and a filled value is handed to onFill.
 */
@OptIn(ExperimentalComposeUiApi::class)
fun Modifier.autofill(
    autofillTypes: List<AutofillType>,
    onFill: (String) -> Unit,
): Modifier = composed {
    // Null where no autofill service is available; focus changes then request nothing.
    val autofill = LocalAutofill.current
    // Remembered once, so later changes to autofillTypes or onFill are not picked up.
    val autofillNode = remember { AutofillNode(autofillTypes = autofillTypes, onFill = onFill) }
    // Runs on every recomposition. The tree keeps nodes by id, so adding the same node again
    // replaces it rather than duplicating it.
    LocalAutofillTree.current += autofillNode

    // The autofill service places its suggestions by the node's bounds in the window.
    this.onGloballyPositioned {
        autofillNode.boundingBox = it.boundsInWindow()
    }.onFocusChanged { focusState ->
        autofill?.run {
            if (focusState.isFocused) {
                requestAutofillForNode(autofillNode)
            } else {
                // Cancelled on focus loss so the suggestions do not stay attached to a field the
                // user left.
                cancelAutofillForNode(autofillNode)
            }
        }
    }
}
