package com.obrato.app.ui.overview

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ExposedDropdownMenuDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Trailing arrow of the organization field; it points up while the menu is open.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
internal fun OrganizationExpandedIcon(organizationExpanded: MutableState<Boolean>) {
    // Only reads the state; the menu is opened and closed where this state is written.
    ExposedDropdownMenuDefaults.TrailingIcon(expanded = organizationExpanded.value)
}
