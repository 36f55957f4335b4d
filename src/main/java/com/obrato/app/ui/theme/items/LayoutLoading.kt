/*
 * Fills the whole space and centres an indeterminate progress indicator.
 */
package com.obrato.app.ui.theme.items

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview

/**
 * Full-screen centred spinner, shown while a screen waits for its first data.
 */
@Composable
fun LayoutLoading() {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // Indeterminate: it shows no progress amount, only that loading continues.
        CircularProgressIndicator()
    }
}

@Preview(showBackground = true)
@Composable
private fun LayoutLoadingTest() {
    LayoutLoading()
}
