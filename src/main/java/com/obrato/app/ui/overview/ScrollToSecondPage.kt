/*
 * Animates the held pager to its second page, index 1, when invoked from a coroutine.
 */
package com.obrato.app.ui.overview

import androidx.compose.foundation.pager.PagerState

internal class ScrollToSecondPage(private val pagerState: PagerState) {
    suspend operator fun invoke() {
        pagerState.animateScrollToPage(1)
    }
}
