/*
 * Draws the onboarding screen as one column: a skip button at the top right, a swipeable pager of
 * five pages, a page indicator, and a bottom row of back and next or finish buttons. All paging
 * state lives in the passed PagerState. The buttons read currentPage on each recomposition and
 * move it with animated scrolls launched in the given coroutine scope. Skip and finish are left to
 * the caller's callbacks. The indicator and the last-page test use onboardingPagesSize, while the
 * pager takes its count from pagerState, so the two need to agree.
 */
package com.obrato.app.ui.dialogs

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obrato.app.R
import com.obrato.app.ui.geofences.GeofenceOrganizationViewModel
import com.obrato.app.ui.theme.marginDefault

import com.google.accompanist.pager.HorizontalPagerIndicator

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * These getters are composable because stringResource reads the current resources, so each read
 * resolves the text again, in the active locale.
 */
private val onboardingSkipButtonText: String
    @Composable get() = stringResource(R.string.onboarding_skip)

private val onboardingPrevButtonText: String
    @Composable get() = stringResource(R.string.onboarding_back)

private val onboardingNextButtonText: String
    @Composable get() = stringResource(R.string.onboarding_next)

private val onboardingFinishButtonText: String
    @Composable get() = stringResource(R.string.onboarding_finish)

/**
 * Holds the inputs for the screen, and invoke draws it from them. Nothing here is remembered
 * between recompositions, so the caller keeps pagerState and scope alive.
 */
internal class OnboardingColumnContent(
    val onSkipClicked: () -> Unit,
    val backgroundColor: Color,
    val pagerState: PagerState,
    val onboardingPagesSize: Int,
    val geofencesViewModel: GeofenceOrganizationViewModel,
    val scope: CoroutineScope,
    val onFinishClicked: () -> Unit
) {
    // The operator lets an instance be called like a composable function, as in
    // OnboardingColumnContent(...)(), so it must run inside composition.
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier
                .padding(marginDefault),
            verticalArrangement = Arrangement.spacedBy(marginDefault),
            horizontalAlignment = Alignment.Start,
        ) {
            // contentColorFor picks the theme's content color paired with backgroundColor, which
            // keeps the skip text readable on the surface behind it.
            TextButton(
                onClick = { onSkipClicked() },
                modifier = Modifier.align(Alignment.End),
                colors = ButtonDefaults.textButtonColors(
                    contentColor = contentColorFor(backgroundColor = backgroundColor)
                ),
                content = { Text(text = onboardingSkipButtonText) }
            )
            // weight(1f) gives the pager all the height left over after the skip button, the
            // indicator and the button row.
            HorizontalPager(
                modifier = Modifier.weight(1f),
                state = pagerState
            ) { index ->
                // The order is the one OnboardingActivity.showAtPage callers count on (page 3 asks
                // for the location permissions).
                when (index) {
                    // Only indices 0 to 4 have a branch, and there is no else, so any other index
                    // draws an empty page.
                    0 -> OnboardingPageStart()

                    1 -> OnboardingPageNotifications()

                    2 -> OnboardingPageGeofences(viewModel = geofencesViewModel)

                    3 -> OnboardingPageLocation()

                    4 -> OnboardingPageFinish()
                }
            }
            // Reads the current page and scroll offset from the same pagerState, so the dots
            // follow swipes as well as button presses.
            HorizontalPagerIndicator(
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(16.dp),
                pagerState = pagerState,
                pageCount = onboardingPagesSize,
            )
            // animateContentSize smooths any change in the row's size when the buttons change with
            // the page.
            Row(
                modifier = Modifier
                    .padding(
                        start = marginDefault,
                        top = 0.dp,
                        end = marginDefault,
                        bottom = marginDefault
                    )
                    .animateContentSize(),
                horizontalArrangement = Arrangement.spacedBy(marginDefault),
                verticalAlignment = Alignment.Top,
            ) {
                // The target comes from currentPage at click time, so on page 2 a press scrolls to
                // page 1. The call is launched because animateScrollToPage suspends and onClick
                // cannot.
                fun previousPage() {
                    scope.launch {
                        pagerState.animateScrollToPage(pagerState.currentPage - 1)
                    }
                }
                // Back is disabled on the first page
                OutlinedButton(
                    onClick = ::previousPage,
                    modifier = Modifier.fillMaxWidth().weight(1f),
                    shape = RoundedCornerShape(16.dp),
                    enabled = pagerState.currentPage > 0,
                    content = { Text(text = onboardingPrevButtonText) }
                )
                // This button is only shown below the last index, so the target is at most the
                // last page: with 5 pages, page 3 scrolls to 4.
                fun nextPage() {
                    scope.launch {
                        pagerState.animateScrollToPage(pagerState.currentPage + 1)
                    }
                }
                // The last page shows the finish button instead of next
                if (pagerState.currentPage < onboardingPagesSize - 1) {
                    OutlinedButton(
                        onClick = ::nextPage,
                        modifier = Modifier.fillMaxWidth().weight(1f),
                        shape = RoundedCornerShape(16.dp),
                        content = { Text(text = onboardingNextButtonText) }
                    )
                }
                // Exactly one of next or finish is shown, because this test and the one above
                // split on the same last index; with 5 pages, pages 0 to 3 show next and page 4
                // shows finish.
                if (pagerState.currentPage == onboardingPagesSize - 1) {
                    // The finish callback runs as given, and the pager is not moved.
                    OutlinedButton(
                        onClick = onFinishClicked,
                        modifier = Modifier.fillMaxWidth().weight(1f),
                        shape = RoundedCornerShape(16.dp),
                        content = { Text(text = onboardingFinishButtonText) }
                    )
                }
            }
        }
    }
}
