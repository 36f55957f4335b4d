/*
 * Defines the app's fixed colors and helpers for colors given as hex strings. String.color
 * converts such a string to a Compose Color through Android's parser. getTextColorOnBackground
 * picks black or white text from the background's perceived brightness.
 */
package com.obrato.app.ui.theme

import androidx.compose.ui.graphics.Color

val blue = Color(0xFF2962FF)
val blueDark = Color(0xFF0034CA)

val green = Color(0xFF4CAF50)
val yellow = Color(0xFFFFAF00)
val red = Color(0xFFF44336)
val gray = Color(0xFFC4C4C4)
val white = Color(0xFFFFFFFF)

val checkGreen = Color(0xFF00C681)
val crossRed = Color(0xFFF85A3E)

/**
 * Parses the string to a Compose Color.
 */
val String.color: Color
    get() = Color(android.graphics.Color.parseColor(this))

/**
 * Reads the red, green and blue pairs as hex, weights them 299, 587 and 114 per thousand, and
 * compares the integer result with 128. For #808080 each channel is 128, giving 128000 / 1000 =
 * 128 and black text; #7F7F7F gives 127 and white. Lengths other than 7 or 9 give black, and
 * non-hex digits make toInt throw NumberFormatException.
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
        // #AARRGGBB: the hash and the alpha pair are dropped, leaving RRGGBB.
        9 -> {
            val red = backgroundColor
                .substring(3)
                .substring(0, 2)
                .toInt(16)
            val green = backgroundColor
                .substring(3)
                .substring(2, 4)
                .toInt(16)
            val blue = backgroundColor
                .substring(3)
                .substring(4, 6)
                .toInt(16)
            // Perceived brightness of the background
            val result = ((red * 299) + (green * 587) + (blue * 114)) / 1000
            if (result >= 128) Color.Black else Color.White
        }
        else -> Color.Black
    }
