/*
 * Draws the tab row's indicator under the tab that matches the pager's current page, in the
 * theme's secondary color.
 */
package com.obrato.app.ui.overview

import androidx.compose.foundation.pager.PagerState
import androidx.compose.material.MaterialTheme
import androidx.compose.material.TabPosition
import androidx.compose.material.TabRowDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal class TabIndicatorContent(private val pagerState: PagerState) {
    @Composable
    fun Content(tabPositions: List<TabPosition>) {
        // tabPositions needs an entry for every page index. With three tabs, currentPage 2 offsets
        // the indicator to the third tab, and any higher page would index out of bounds.
        TabRowDefaults.Indicator(
            modifier = with(TabRowDefaults) { Modifier.tabIndicatorOffset(tabPositions[pagerState.currentPage]) },
            color = MaterialTheme.colors.secondary
        )
    }
}
