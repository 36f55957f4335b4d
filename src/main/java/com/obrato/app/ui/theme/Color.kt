package com.obrato.app.ui.theme

import androidx.compose.ui.graphics.Color

val Blue = Color(0xFF2962FF)
val BlueDark = Color(0xFF0034CA)

val Green = Color(0xFF4CAF50)
val Yellow = Color(0xFFFFAF00)
val Red = Color(0xFFF44336)
val Gray = Color(0xFFC4C4C4)
val White = Color(0xFFFFFFFF)

val CheckGreen = Color(0xFF00C681)
val CrossRed = Color(0xFFF85A3E)

/**
 * Parses the string to a Compose Color.
 */
val String.color: Color
    get() = Color(android.graphics.Color.parseColor(this))

/**
 * Picks black or white text for a hex background; only "#RRGGBB" (7 chars) and "#ffRRGGBB" (9
 * chars) are parsed, any other length gives black.
 */
fun getTextColorOnBackground(backgroundColor: String): Color =
    when (backgroundColor.length) {
        7 -> {
            val red = backgroundColor
                .replace("#", "", true)
                .substring(0, 2)
                .toInt(16)
            val green = backgroundColor
                .replace("#", "", true)
                .substring(2, 4)
                .toInt(16)
            val blue = backgroundColor
                .replace("#", "", true)
                .substring(4, 6)
                .toInt(16)
            // Perceived brightness of the background
            val result = ((red * 299) + (green * 587) + (blue * 114)) / 1000
            if (result >= 128) Color.Black else Color.White
        }
        // Removing "#ff" leaves RRGGBB only when alpha is ff; another alpha leaves it in front,
        // shifting the channels.
        9 -> {
            val red = backgroundColor
                .replace("#ff", "", true)
                .substring(0, 2)
                .toInt(16)
            val green = backgroundColor
                .replace("#ff", "", true)
                .substring(2, 4)
                .toInt(16)
            val blue = backgroundColor
                .replace("#ff", "", true)
                .substring(4, 6)
                .toInt(16)
            // Perceived brightness of the background
            val result = ((red * 299) + (green * 587) + (blue * 114)) / 1000
            if (result >= 128) Color.Black else Color.White
        }
        else -> Color.Black
    }
