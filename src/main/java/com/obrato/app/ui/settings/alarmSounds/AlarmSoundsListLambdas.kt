/*
 * Holds one reusable composable lambda that draws a toolbar with an empty title.
 */
package com.obrato.app.ui.settings.alarmSounds

import androidx.compose.runtime.Composable

import com.obrato.app.ui.theme.items.Toolbar

internal object AlarmSoundsListLambdas {
    val emptyTitleToolbar: @Composable() () -> Unit = { Toolbar("") }
}
