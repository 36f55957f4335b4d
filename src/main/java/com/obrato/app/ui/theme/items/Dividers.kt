/*
 * Draws two small separators. One is a row with uppercase text beside a horizontal line, both in
 * the same color. The other is a column of three dots. The preview composables render each with
 * sample arguments.
 */
package com.obrato.app.ui.theme.items

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material.Divider
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.obrato.app.ui.theme.marginDefault

@Composable
fun DividerLine(text: String, color: Color = LocalContentColor.current.copy(LocalContentAlpha.current)) {
    Row(
            horizontalArrangement = Arrangement.spacedBy(marginDefault),
            verticalAlignment = Alignment.CenterVertically) {
        Text(text.uppercase(), color = color)
        // Both children use the same color, so the label and the line always match.
        Divider(color = color)
    }
}

@Preview
@Composable
fun DividerLineTest() {
    Column {
        DividerLine("Test")
        DividerLine("Test", color = Color.Red)
    }
}


@Composable
fun DividerThreeDots(modifier: Modifier = Modifier) {
    Column(modifier, verticalArrangement = Arrangement.spacedBy(3.dp)) {
        // Each of the three dots is a 5.dp ColoredCircle in the content color at 0.7 alpha, spaced
        // 3.dp apart.
        for (i in 1..3)
            ColoredCircle(5.dp, LocalContentColor.current.copy(alpha = 0.7f))
    }
}

@Preview
@Composable
fun DividerThreeDotsTest() {
    DividerThreeDots()
}
