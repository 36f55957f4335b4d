/*
 * Tapping the header row flips a state held inside the card, and AnimatedVisibility shows or hides
 * the body from that state. The arrow icon follows the same state.
 */
package com.obrato.app.ui.theme.items

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import com.obrato.app.ui.theme.marginDefault
import com.obrato.app.ui.theme.marginMedium

/**
 * A card whose header (card) is always shown and whose body (content) opens and closes when the
 * header is tapped. expanded is only the initial state; the card keeps its own state afterwards.
 */
@Composable
fun ExpandableCard(
    expanded: Boolean,
    card: @Composable () -> Unit,
    content: @Composable () -> Unit
) {
    // remember has no key, so a different expanded passed on recomposition is ignored.
    var isExpanded by remember { mutableStateOf(expanded) }

    Card(modifier = Modifier.fillMaxWidth()) {
        Column {
            // clickable comes before padding, so the padded area also takes the tap and shows the
            // ripple.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { isExpanded = !isExpanded }
                    .padding(marginMedium),
                horizontalArrangement = Arrangement.spacedBy(marginDefault),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) gives the header all width the icon does not need, which pushes the
                // icon to the end.
                Box(modifier = Modifier.weight(1f)) {
                    card()
                }
                // Shows which way a tap will go: ExpandLess while open, ExpandMore while closed.
                Icon(if (isExpanded) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore, contentDescription = null)
            }
            // Animates the body in and out, and removes it from composition once it is hidden.
            AnimatedVisibility(visible = isExpanded) {
                // No top padding, because the header row's own bottom padding already separates
                // the body from it.
                Box(modifier = Modifier.padding(start = marginMedium, end = marginMedium, bottom = marginMedium)) {
                    content()
                }
            }
        }
    }
}

@Preview
@Composable
private fun ExpandableCardTest() {
    // Starts expanded so the preview shows both the header and the body.
    ExpandableCard(true, { Text("Header") }, { Text("Content") })
}
