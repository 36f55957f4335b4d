/*
 * Pairs a tab's title with the composable that draws that tab's content.
 */
package com.obrato.app.ui.theme.items

import androidx.compose.runtime.Composable

data class TabItem(
    val title: String,
    val content: @Composable () -> Unit
)
