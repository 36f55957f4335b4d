package com.obrato.app.ui.theme.items

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.runtime.Composable

/**
 * Icons shown at the start of input rows.
 */
object LeadingIcons {
    /**
     * Marks an action that fills in the device's current location.
     */
    @Composable
    fun CurrentLocation() {
        // No content description: the icon is decorative.
        Icon(Icons.Filled.MyLocation, contentDescription = null)
    }
}
