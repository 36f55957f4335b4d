/*
 * Animates the held pager to its first page, index 0, when invoked from a coroutine.
 */
package com.obrato.app.ui.overview

import androidx.compose.foundation.pager.PagerState

internal class ScrollToFirstPage(private val pagerState: PagerState) {
    suspend operator fun invoke() {
        pagerState.animateScrollToPage(0)
    }
}
