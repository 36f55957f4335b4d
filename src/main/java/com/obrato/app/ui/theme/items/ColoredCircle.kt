/*
 * Draws a solid circle of the given diameter and colour with no content inside, and a preview
 * shows a 16.dp red one.
 */
package com.obrato.app.ui.theme.items

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun ColoredCircle(size: Dp, color: Color){
    // The CircleShape background paints only the disc, so the Box's square corners stay
    // transparent.
    Box(Modifier.size(size).background(color, CircleShape))
}

@Composable
@Preview
fun ColoredCircleTest(){
    ColoredCircle(size = 16.dp, color = Color.Red)
}
