/*
 * Supplies the Material theme for Compose screens. ObraToTheme picks the dark or light palette,
 * both built on the same blue and green colors, and applies it with the shared typography and
 * Shapes to its content.
 */
package com.obrato.app.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.MaterialTheme
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable

private val DarkColorPalette = darkColors(
    primary = blue,
    primaryVariant = blueDark,
    secondary = green
)

private val LightColorPalette = lightColors(
    primary = blue,
    primaryVariant = blueDark,
    secondary = green
)

@Composable
fun ObraToTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    // Only primary, primaryVariant and secondary are set; every other color comes from the
    // darkColors or lightColors defaults.
    val colors = if (darkTheme) {
        DarkColorPalette
    } else {
        LightColorPalette
    }
    MaterialTheme(
        colors = colors,
        typography = typography,
        shapes = Shapes,
        content = content
    )
}
