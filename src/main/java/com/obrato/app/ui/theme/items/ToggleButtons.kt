/*
 * Renders a row of equal-width outlined buttons that act as one segmented single-choice control.
 * The button whose index equals selectedIndex is styled as chosen, and taps are reported by index
 * through onClick. Only the row's outer corners are rounded. Each button after the first is
 * shifted left so neighbouring 1dp borders overlap, and the selected one is raised in z order so
 * its primary-coloured border is drawn over its neighbours. The previews show no selection, a
 * middle selection and a disabled two-button row.
 */
package com.obrato.app.ui.theme.items

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.obrato.app.ui.theme.green
import com.obrato.app.ui.theme.red
import com.obrato.app.ui.theme.yellow

/**
 * Draws a set of toggle buttons.
 */
@Composable
fun ToggleButtons(
    buttons: List<ToggleButtonConfiguration>,
    selectedIndex: Int?,
    enabled: Boolean,
    onClick: (Int) -> Unit
) {

    // Every child gets weight 1f, so the buttons split the full width equally whatever the list
    // size.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {

        buttons.forEachIndexed { index, button ->

            val buttonModifier: Modifier
            val shape: Shape

            // Button 0 stays in place. In the else branch button 1 moves 1dp left and button 2
            // moves 2dp, so each overlaps its left neighbour by exactly the 1dp border width.
            // Because offset does not change layout, the last button ends (size - 1) dp short of
            // the row's right edge.
            if (index == 0) {
                // zIndex 1 only when selected, so this border is drawn above the overlapping
                // neighbour.
                buttonModifier = Modifier
                    .zIndex(if (selectedIndex != 0) 0f else 1f)
                    .fillMaxWidth()
                    .weight(weight = 1f)

                shape = RoundedCornerShape(
                    topStart = 8.dp,
                    topEnd = 0.dp,
                    bottomEnd = 0.dp,
                    bottomStart = 8.dp,
                )
            } else {
                // Shift each following button left so adjacent borders overlap
                buttonModifier = Modifier
                    .offset(x = -index.dp, y = 0.dp)
                    .zIndex(if (selectedIndex != index) 0f else 1f)
                    .fillMaxWidth()
                    .weight(weight = 1f)

                // The last index gets rounded right corners and middle buttons stay square. In a
                // two-item list, index 1 is the last.
                shape = when (index) {
                    buttons.size - 1 -> RoundedCornerShape(
                        topStart = 0.dp,
                        topEnd = 8.dp,
                        bottomEnd = 8.dp,
                        bottomStart = 0.dp
                    )
                    else -> RoundedCornerShape(
                        topStart = 0.dp,
                        topEnd = 0.dp,
                        bottomEnd = 0.dp,
                        bottomStart = 0.dp
                    )
                }
            }

            // A null selectedIndex matches no index, so every button gets the grey border.
            val borderColor = when (selectedIndex) {
                index -> MaterialTheme.colors.primary
                else -> Color.DarkGray.copy(alpha = 0.75f)
            }

            // Only the selected button gets a 10% primary tint; the others use the surface colour.
            // The content colour is primary either way.
            val buttonColors = when (selectedIndex) {
                index -> ButtonDefaults.outlinedButtonColors(
                    backgroundColor = MaterialTheme.colors.primary.copy(alpha = 0.1f),
                    contentColor = MaterialTheme.colors.primary
                )
                else -> ButtonDefaults.outlinedButtonColors(
                    backgroundColor = MaterialTheme.colors.surface,
                    contentColor = MaterialTheme.colors.primary
                )
            }

            // The callback receives this button's position, not its configuration. The single
            // enabled flag applies to all buttons.
            OutlinedButton(
                onClick = { onClick(index) },
                modifier = buttonModifier,
                enabled = enabled,
                shape = shape,
                border = BorderStroke(1.dp, borderColor),
                colors = buttonColors
            ) {
                // The label is uppercased, and the configuration's colour is set directly here,
                // overriding the button's content colour.
                Text(
                    text = button.text.uppercase(),
                    color = button.color,
                )
            }
        }

    }

}

/**
 * Three buttons with no selection, so all are drawn with grey borders at the same z level.
 */
@Preview
@Composable
private fun ToggleButtonsTestNoSelection() {

    ToggleButtons(
        buttons = listOf(
            ToggleButtonConfiguration(
                text = "Button 1",
                color = green,
                onClick = null
            ),
            ToggleButtonConfiguration(
                text = "Button 2",
                color = yellow,
                onClick = null
            ),
            ToggleButtonConfiguration(
                text = "Button 3",
                color = red,
                onClick = null
            ),
        ),
        selectedIndex = null,
        enabled = true,
        onClick = {}
    )

}

/**
 * The middle button is selected, so it is tinted and drawn above both neighbours.
 */
@Preview
@Composable
private fun ToggleButtonsTestPreselected() {

    ToggleButtons(
        buttons = listOf(
            ToggleButtonConfiguration(
                text = "Button 1",
                color = green,
                onClick = null
            ),
            ToggleButtonConfiguration(
                text = "Button 2",
                color = yellow,
                onClick = null
            ),
            ToggleButtonConfiguration(
                text = "Button 3",
                color = red,
                onClick = null
            ),
        ),
        selectedIndex = 1,
        enabled = true,
        onClick = {}
    )

}

/**
 * Two buttons with the first selected but all disabled, showing the selection styling in the
 * disabled state.
 */
@Preview
@Composable
private fun ToggleButtonsTestPreselectedDisabled() {

    ToggleButtons(
        buttons = listOf(
            ToggleButtonConfiguration(
                text = "Button 1",
                color = green,
                onClick = null
            ),
            ToggleButtonConfiguration(
                text = "Button 2",
                color = red,
                onClick = null
            )
        ),
        selectedIndex = 0,
        enabled = false,
        onClick = {}
    )

}
