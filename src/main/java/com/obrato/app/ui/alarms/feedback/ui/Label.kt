/*
 * Renders a single-line rounded pill that shows a label name on a background parsed from a hex
 * color string. The outline is a darker shade of that fill, and the text color is picked from the
 * same string. If the string cannot be parsed, the pill falls back to the theme's surface color
 * instead of failing. The previews cover empty text, light and dark backgrounds, and an invalid
 * string.
 */
package com.obrato.app.ui.alarms.feedback.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.toColorInt
import com.obrato.app.ui.theme.getTextColorOnBackground

/**
 * Shows a label.
 *
 * @param labelName The text to display in the pill
 * @param labelColor The background color in hex formatting ('#RRGGBB').
 */
@Composable
fun Label(labelName: String, labelColor: String, modifier: Modifier = Modifier) {
    // Any parse failure, such as "whoopsie" in the invalid-string preview, is caught so the pill
    // still draws using the current theme's surface color.
    val color = try {
        Color(labelColor.toColorInt())
    } catch (e: Exception) {
        MaterialTheme.colors.surface
    }
    val pillShape = RoundedCornerShape(8.dp)
    // Background and clip share one 8dp shape, and the border is drawn on it. Padding comes last,
    // so the text sits 8dp by 4dp inside the outline. The border mixes 30% black into the fill, so
    // #b6f2b6 gets a darker green edge. Text stays on one line and ends in an ellipsis rather than
    // wrapping. Its color is derived from the raw labelColor string, not from the parsed color.
    Text(
        modifier = modifier
            .background(color, pillShape)
            .clip(pillShape)
            .border(
                2.dp,
                Color(ColorUtils.blendARGB(color.toArgb(), Color.Black.toArgb(), 0.3f)),
                pillShape
            )
            .padding(horizontal = 8.dp, vertical = 4.dp),
        text = labelName,
        overflow = TextOverflow.Ellipsis,
        softWrap = false,
        maxLines = 1,
        color = getTextColorOnBackground(labelColor),
        style = MaterialTheme.typography.subtitle2
    )
}

/**
 * Each preview draws on a white background; this one shows the pill with no text.
 */
@Preview(showBackground = true, backgroundColor = 0xffffffff)
@Composable
private fun LabelTestNoText() {
    Label(labelName = "", labelColor = "#b6f2b6")
}

@Preview(showBackground = true, backgroundColor = 0xffffffff)
@Composable
private fun LabelTestLightBackground() {
    Label(labelName = "Label Test", labelColor = "#b6f2b6")
}

@Preview(showBackground = true, backgroundColor = 0xffffffff)
@Composable
private fun LabelTestDarkBackground() {
    Label(labelName = "Label Test", labelColor = "#001122")
}

@Preview(showBackground = true, backgroundColor = 0xffffffff)
@Composable
private fun LabelTestInvalidBackground() {
    Label(labelName = "Label Test", labelColor = "whoopsie")
}
