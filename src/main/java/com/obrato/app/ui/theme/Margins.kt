/*
 * Spacing steps for padding: 4, 8, 16 and 24 dp.
 */
package com.obrato.app.ui.theme

import androidx.compose.ui.unit.dp

val marginSmall = 4.dp
val marginDefault = 8.dp
val marginMedium = 16.dp
val marginBig = 24.dp
