/*
 * Wraps the onboarding column in a full-size Surface painted with backgroundColor and inset by the
 * padding passed to invoke. Every constructor value is forwarded unchanged to
 * OnboardingColumnContent, which is built and called on each composition.
 */
package com.obrato.app.ui.dialogs

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

import com.obrato.app.ui.geofences.GeofenceOrganizationViewModel

import kotlinx.coroutines.CoroutineScope

internal class OnboardingSurfaceContent(
    val backgroundColor: Color,
    val onSkipClicked: () -> Unit,
    val pagerState: PagerState,
    val onboardingPagesSize: Int,
    val geofencesViewModel: GeofenceOrganizationViewModel,
    val scope: CoroutineScope,
    val onFinishClicked: () -> Unit
) {
    @Composable
    operator fun invoke(padding: PaddingValues) {
        // The same backgroundColor paints the surface and is passed on, so the skip button's
        // content color matches what sits behind it.
        Surface(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            color = backgroundColor,
            content = {
                OnboardingColumnContent(
                    onSkipClicked,
                    backgroundColor,
                    pagerState,
                    onboardingPagesSize,
                    geofencesViewModel,
                    scope,
                    onFinishClicked
                )()
            })
    }
}
