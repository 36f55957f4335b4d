package com.obrato.app.ui.theme

import androidx.compose.ui.unit.dp

/**
 * Spacing steps double from 8.dp upward: 4, 8, 16, 24.
 */
val MarginSmall = 4.dp
val MarginDefault = 8.dp
val MarginMedium = 16.dp
val MarginBig = 24.dp
