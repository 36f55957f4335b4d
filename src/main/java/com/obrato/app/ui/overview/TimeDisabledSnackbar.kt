/*
 * Shows a fixed message as a snackbar on the given scaffold, suspending until it is dismissed.
 */
package com.obrato.app.ui.overview

import androidx.compose.material.ScaffoldState

class TimeDisabledSnackbar(private val scaffoldState: ScaffoldState, private val message: String) {

    suspend fun show() {
        scaffoldState.snackbarHostState.showSnackbar(message = message)
    }

}
