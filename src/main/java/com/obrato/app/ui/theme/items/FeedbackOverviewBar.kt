/*
 * Renders a row of three equal-width count buttons from a FeedbackCount, marking the selected
 * FeedbackType and, when given, the active SortType. The bar keeps no state of its own. Taps only
 * report an index through onFilterClick, so the caller must map that index back to a FeedbackType
 * and pass it in again as currentFilter for the highlight to move. The sort indicator is drawn
 * only on the accepted button.
 */
package com.obrato.app.ui.theme.items

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccessTime
import androidx.compose.material.icons.filled.SortByAlpha
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.obrato.app.ui.theme.green
import com.obrato.app.ui.theme.marginDefault
import com.obrato.app.ui.theme.red
import com.obrato.app.ui.theme.yellow

/**
 * Shows the accepted, waiting and declined counts as three buttons. The selected filter is drawn
 * at 0.6 alpha and the others at full colour. A tap calls onFilterClick with 0, 1 or 2 in
 * accepted, waiting, declined order.
 */
@Composable
fun FeedbackOverviewBar(
    feedback: FeedbackCount,
    currentFilter: FeedbackType,
    currentSort: SortType?,
    modifier: Modifier = Modifier,
    onFilterClick: (Int) -> Unit = {}
) {
    // Each button gets weight(1f), so the three share the row width equally after the
    // marginDefault gaps between them.
    Row (
        horizontalArrangement = Arrangement.spacedBy(marginDefault),
        verticalAlignment = Alignment.CenterVertically,
        modifier = modifier
    ){
        // ACCEPTED
        Button(
            onClick = { onFilterClick(0) },
            modifier = Modifier.weight(1f),
            colors = if (currentFilter == FeedbackType.ACCEPTED) ButtonDefaults.textButtonColors(
                backgroundColor = green.copy(alpha = 0.6f), contentColor = Color.White
            ) else ButtonDefaults.outlinedButtonColors(
                backgroundColor = green, contentColor = Color.White
            ),
            contentPadding = PaddingValues(8.dp)
        ) {
            // The Box fills the button so the count stays centred while the sort icon is pinned to
            // the bottom-end corner. Only the accepted button uses this layout and 8.dp content
            // padding; the other two keep the Button default padding.
            Box(
                modifier = Modifier.fillMaxWidth()
            ) {
                Text(
                    text = feedback.accepted.toString(),
                    fontSize = 24.sp,
                    modifier = Modifier.align(Alignment.Center)
                )

                // Both conditions must hold: with SortType.NAME but DECLINED selected, no icon is
                // drawn, because only the accepted filter's list is shown as sortable here.
                if (currentSort != null && currentFilter == FeedbackType.ACCEPTED) {
                    // This when is used as a value with no else branch, so a new SortType constant
                    // needs its own branch here before the code compiles.
                    val sortIcon = when (currentSort) {
                        SortType.NAME -> Icons.Filled.SortByAlpha
                        SortType.RESPONSE_TIME -> Icons.Filled.AccessTime
                    }
                    // Explicit height and width keep the icon at 14.dp square, small enough to sit
                    // in the corner without covering the centred count.
                    Icon(imageVector = sortIcon, contentDescription = "", Modifier.height(14.dp).width(14.dp).align(Alignment.BottomEnd))
                }

            }
        }

        // WAITING
        Button(
            onClick = { onFilterClick(1) },
            modifier = Modifier.weight(1f),
            colors = if (currentFilter == FeedbackType.WAITING) ButtonDefaults.textButtonColors(
                backgroundColor = yellow.copy(alpha = 0.6f), contentColor = Color.White
            ) else ButtonDefaults.outlinedButtonColors(
                backgroundColor = yellow, contentColor = Color.White
            ),
        ) {
            // The waiting count is centred by textAlign alone, with no Box and no sort indicator,
            // because the sort state is never shown on this button.
            Text(
                text = feedback.waiting.toString(),
                fontSize = 24.sp,
                textAlign = TextAlign.Center,
            )
        }

        // DECLINED
        Button(
            onClick = { onFilterClick(2) },
            modifier = Modifier.weight(1f),
            colors = if (currentFilter == FeedbackType.DECLINED) ButtonDefaults.textButtonColors(
                backgroundColor = red.copy(alpha = 0.6f), contentColor = Color.White
            ) else ButtonDefaults.outlinedButtonColors(
                backgroundColor = red, contentColor = Color.White
            ),
        ) {
            // The declined count is laid out the same way as waiting, so currentSort has no
            // visible effect while DECLINED is selected.
            Text(
                text = feedback.declined.toString(),
                fontSize = 24.sp,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * The preview stacks three bars: accepted with a name sort (icon shown), accepted with no sort (no
 * icon), and declined with a response-time sort (icon hidden because the filter is not accepted).
 */
@Preview
@Composable
private fun FeedbackOverviewBarTest() {
    // One modifier is shared by all three bars, so each fills the width and is padded by
    // marginDefault on every side.
    val modifier = Modifier
        .fillMaxWidth()
        .padding(marginDefault)
    Column (verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        FeedbackOverviewBar(FeedbackCount(1, 2, 1), FeedbackType.ACCEPTED, SortType.NAME, modifier)
        FeedbackOverviewBar(FeedbackCount(1, 2, 1), FeedbackType.ACCEPTED, null, modifier)
        FeedbackOverviewBar(FeedbackCount(1, 2, 1), FeedbackType.DECLINED, SortType.RESPONSE_TIME, modifier)
    }
}
