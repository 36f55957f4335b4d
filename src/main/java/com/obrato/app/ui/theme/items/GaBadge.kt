/*
 * Draws a 32dp-high one-line badge: a darker square cell holding an icon string, then a label, on
 * a background parsed from a color string. The resolved background, or the theme surface color as
 * fallback, feeds two shades blended toward black: one for the border and one for the icon cell.
 * The label color comes from getTextColorOnBackground, which takes the raw color string rather
 * than the resolved color. A preview shows two badges stacked.
 */
package com.obrato.app.ui.theme.items

import android.graphics.Color as AndroidColor
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.graphics.ColorUtils
import com.obrato.app.ui.theme.getTextColorOnBackground

@Composable
fun GaBadge(icon: String, name: String, color: String) {
    // Falls back to the theme surface color when the given color string can't be parsed
    val backgroundColor = try {
        // parseColor throws IllegalArgumentException for strings it can't read; the catch takes
        // any Exception and yields null, so the elvis operator supplies the fallback.
        Color(AndroidColor.parseColor(color))
    } catch (e: Exception) {
        null
    } ?: MaterialTheme.colors.surface

    val shape = RoundedCornerShape(4.dp)

    // Ratio 0.3 keeps 70% of the background and adds 30% black; for #ff0000 the red channel
    // becomes about 178.
    val borderColor = Color(
        ColorUtils.blendARGB(
            backgroundColor.toArgb(),
            Color.Black.toArgb(),
            0.3f
        )
    )

    // Ratio 0.2 gives a lighter shade than the border (red about 204 for #ff0000), so the icon
    // cell sits between the badge and border tones.
    val iconBackgroundColor = Color(
        ColorUtils.blendARGB(
            backgroundColor.toArgb(),
            Color.Black.toArgb(),
            0.2f
        )
    )

    // Background is drawn before clip, and clip comes before border, so the icon cell's square
    // corners are cut to the rounded shape while the 2dp border is drawn over the edge.
    Row(
        modifier = Modifier
            .height(32.dp)
            .background(
                color = backgroundColor,
                shape = shape
            )
            .clip(shape)
            .border(
                width = 2.dp,
                color = borderColor,
                shape = shape
            ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A fixed 32dp width plus the Row's 32dp height makes this cell square.
        Box(
            Modifier
                .width(32.dp)
                .fillMaxHeight()
                .background(
                    color = iconBackgroundColor
                ),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = icon,
                modifier = Modifier.wrapContentSize(),
                fontSize = 14.sp
            )
        }

        val textColorOnBackground = getTextColorOnBackground(color)

        // The label is cut off with an ellipsis only when the parent limits the Row's width.
        Text(
            text = name,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 0.dp),
            color = textColorOnBackground,
            fontSize = 14.sp,
            fontWeight = FontWeight(500),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}


@Preview
@Composable
private fun GaBadge_EventSeverity() {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier
    ) {

        GaBadge(
            icon = "🔥",
            name = "Brandschutz",
            color = "#ff0000"
        )
        Spacer(
            modifier = Modifier.height(8.dp)
        )
        GaBadge(
            icon = "🛠️",
            name = "Hilfeleistung",
            color = "#2962ff"
        )
    }
}
