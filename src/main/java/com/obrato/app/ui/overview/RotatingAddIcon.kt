/*
 * Draws the filled Add icon rotated by the angle held in a State. The State is read during
 * composition, so the icon recomposes whenever the angle changes.
 */
package com.obrato.app.ui.overview

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate

class RotatingAddIcon(private val rotation: State<Float>) {

    @Composable
    fun Content() {
        // It has no content description, so accessibility services skip it, and the rotation is in
        // degrees.
        Icon(
                imageVector = Icons.Filled.Add,
                contentDescription = null,
                modifier = Modifier
                        .rotate(rotation.value)
        )
    }

}
