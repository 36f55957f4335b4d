/*
 * Draws a clickable, full-width card with a decorative icon before the text. The text colour
 * defaults to one derived from the background colour, so callers that pass only color still get
 * matching text.
 */
package com.obrato.app.ui.theme.items

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Card
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.contentColorFor
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.sp
import com.obrato.app.ui.theme.marginDefault
import com.obrato.app.ui.theme.marginMedium
import com.obrato.app.ui.theme.white
import com.obrato.app.ui.theme.yellow

/**
 * A full-width card with an icon and a text, running onClick when tapped. Without colours it uses
 * the surface and its content colour.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun InfoCard(
    onClick: () -> Unit,
    text: String,
    icon: ImageVector,
    color: Color = MaterialTheme.colors.surface,
    textColor: Color = contentColorFor(color)
) {
    // The Card overload that takes onClick makes the whole card the touch target, and it is why
    // ExperimentalMaterialApi is opted in.
    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        backgroundColor = color,
        contentColor = textColor
    ) {
        Row(
            modifier = Modifier.padding(marginMedium),
            horizontalArrangement = Arrangement.spacedBy(marginMedium),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon has no description, so screen readers announce only the text.
            Icon(icon, contentDescription = null)
            // Adds marginDefault at the end on top of the row's marginMedium, so long wrapped text
            // stays farther from the right edge.
            Text(text = text, fontSize = 16.sp, modifier = Modifier.padding(end = marginDefault))
        }
    }
}

@Preview
@Composable
private fun InfoCardTest() {
    // Shows the warning style, with both colours given explicitly.
    InfoCard(onClick = {}, text = "Location-based availability is not active on this device.", icon = Icons.Filled.Warning, color = yellow, textColor = white)
}
