package com.obrato.app.ui.theme.items

import androidx.compose.ui.graphics.Color

/**
 * Eine Data-Class, welche verwendet werden kann, um eine Konfiguration eines Toggle-Buttons zu speichern.
 */
data class ToggleButtonConfiguration(val text: String, val color: Color, val onClick: (() -> Unit)?)
