/*
 * Draws three tabs that share one PagerState. Each tab counts as selected when the pager's current
 * page equals its index, so swiping the pager also moves the highlight.
 */
package com.obrato.app.ui.overview

import androidx.compose.foundation.pager.PagerState
import androidx.compose.material.Tab
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.obrato.app.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Three tabs map to pager pages 0, 1 and 2, so their order here has to match the page numbers
 * handled in PagerPageContent.
 */
internal class TabRowContent(private val pagerState: PagerState, private val scope: CoroutineScope) {
    @Composable
    fun Content() {
        // animateScrollToPage is a suspend function, so each click launches it on the supplied
        // scope rather than calling it directly.
        Tab(selected = pagerState.currentPage == 0, onClick = { scope.launch { pagerState.animateScrollToPage(0) } }, text = { Text(stringResource(R.string.availability_get_organizations)) })
        Tab(selected = pagerState.currentPage == 1, onClick = { scope.launch { pagerState.animateScrollToPage(1) } }, text = { Text(stringResource(R.string.availability_get_availabilities)) })
        Tab(selected = pagerState.currentPage == 2, onClick = { scope.launch { pagerState.animateScrollToPage(2) } }, text = { Text(stringResource(R.string.availability_get_recurring)) })
    }
}
