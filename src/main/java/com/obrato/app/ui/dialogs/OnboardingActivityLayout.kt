/*
 * Builds a five-page onboarding flow in Jetpack Compose: a pager host plus one composable each for
 * a welcome page, the notification permission, geofence settings, the location permissions and a
 * closing page. OnboardingActivityLayout creates the pager state and a coroutine scope, then
 * passes them, the page count, the geofence view model and the skip and finish callbacks to
 * OnboardingSurfaceContent. The permission pages hold Accompanist permission states, so their
 * icons and colours recompose whenever a grant or denial is reported back. The geofence page reads
 * two LiveData flags from the view model and writes changes back through its setters, keeping the
 * second flag tied to the first.
 */
package com.obrato.app.ui.dialogs

import android.os.Build
import androidx.compose.foundation.Image
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Card
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircleOutline
import androidx.compose.material.icons.filled.NotInterested
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionStatus
import com.google.accompanist.permissions.rememberPermissionState
import com.obrato.app.R
import com.obrato.app.ui.geofences.GeofenceOrganizationViewModel
import com.obrato.app.ui.theme.checkGreen
import com.obrato.app.ui.theme.crossRed
import com.obrato.app.ui.theme.ObraToTheme
import com.obrato.app.ui.theme.marginBig
import com.obrato.app.ui.theme.marginDefault
import com.obrato.app.ui.theme.marginMedium
import com.obrato.app.ui.theme.marginSmall

/**
 * Entry point of the onboarding screen; it owns the pager state and the coroutine scope, so both
 * survive recomposition, and the pages themselves only receive what OnboardingSurfaceContent hands
 * to them.
 */
@Composable
fun OnboardingActivityLayout(
    initialPage: Int?,
    geofencesViewModel: GeofenceOrganizationViewModel,
    onSkipClicked: () -> Unit,
    onFinishClicked: () -> Unit,
) {
    val coroutineScope = rememberCoroutineScope()
    // Five matches the five page composables in this file; adding or removing a page means
    // changing this count too, or the pager would show too few pages or blank slots.
    val pageCount = 5
    // A null initialPage falls back to the first page, and initialPage = 3 opens the fourth. The
    // value is read only when the state is first remembered, so a later change to initialPage does
    // not move an existing pager. pageCount is passed as a lambda, as the pager API requires.
    val pagerState = rememberPagerState(initialPage = initialPage ?: 0, pageCount = { pageCount })

    ObraToTheme {
        // Read inside ObraToTheme so MaterialTheme.colors are the app's palette: dark mode paints
        // the pages with the surface colour, light mode with the primary colour.
        val background = if (isSystemInDarkTheme()) {
            MaterialTheme.colors.surface
        } else {
            MaterialTheme.colors.primary
        }
        // The trailing (padding) call invokes the value that OnboardingSurfaceContent returns,
        // handing it the Scaffold's content padding so the pages can keep clear of the Scaffold's
        // insets.
        Scaffold { padding ->
            OnboardingSurfaceContent(
                backgroundColor = background,
                onSkipClicked = onSkipClicked,
                pagerState = pagerState,
                onboardingPagesSize = pageCount,
                geofencesViewModel = geofencesViewModel,
                scope = coroutineScope,
                onFinishClicked = onFinishClicked,
            )(padding)
        }
    }
}

/**
 * Preview with initialPage null, so it opens on the first page; the skip and finish callbacks do
 * nothing here.
 */
@Composable
@Preview(showBackground = true)
private fun OnboardingLayoutTest() {

    // The view model is constructed directly from the preview's context instead of being obtained
    // from a ViewModel provider.
    val viewModel = GeofenceOrganizationViewModel(LocalContext.current)
    OnboardingActivityLayout(
        initialPage = null,
        geofencesViewModel = viewModel,
        onSkipClicked = {},
        onFinishClicked = {},
    )
}

/**
 * Welcome page: a title, the long logo sized to 200 dp wide, an introduction text and a centred
 * footer in one vertically scrolling column.
 */
@Composable
fun OnboardingPageStart() {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(R.string.onboarding_welcome_title),
            fontSize = 28.sp,
            fontWeight = FontWeight.Medium,
        )
        Image(
            painter = painterResource(id = R.drawable.logo_long),
            contentDescription = stringResource(R.string.app_name),
            modifier = Modifier.width(200.dp),
        )
        Spacer(modifier = Modifier.height(marginMedium))
        Text(
            text = stringResource(R.string.onboarding_welcome_text),
            fontSize = 18.sp,
        )
        Spacer(modifier = Modifier.weight(1f))
        Text(
            text = stringResource(R.string.onboarding_welcome_footer),
            fontSize = 16.sp,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Notification permission page. The card is clickable, which needs the ExperimentalMaterialApi
 * opt-in, and the permission state needs the ExperimentalPermissionsApi opt-in.
 */
@Composable
@OptIn(ExperimentalPermissionsApi::class, ExperimentalMaterialApi::class)
fun OnboardingPageNotifications() {
    // Remembered across recompositions; its status updates after the system permission dialog
    // closes, which redraws the icon below.
    val postNotificationPermissionState =
        rememberPermissionState(android.Manifest.permission.POST_NOTIFICATIONS)
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(R.string.onboarding_notifications_title),
            fontSize = 28.sp,
            fontWeight = FontWeight.Medium,
        )
        Spacer(modifier = Modifier.height(marginDefault))
        // Always show, even if the permission is not necessary before API 33.
        Card(
            onClick = postNotificationPermissionState::launchPermissionRequest,
            enabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU,
        ) {
            Row(
                modifier = Modifier.padding(marginDefault),
                horizontalArrangement = Arrangement.spacedBy(marginDefault),
                verticalAlignment = Alignment.Top,
            ) {
                // Granted always shows the check. A Denied status shows the check below API 33,
                // where this permission does not gate notifications, and the cross on API 33 and
                // later. For example, a denied state on an API 31 device gives a green check, and
                // on an API 34 device a red cross.
                Icon(
                    when (postNotificationPermissionState.status) {
                        PermissionStatus.Granted -> Icons.Filled.CheckCircleOutline
                        is PermissionStatus.Denied -> {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                                Icons.Filled.CheckCircleOutline
                            } else {
                                Icons.Filled.NotInterested
                            }
                        }
                    },
                    null,
                    tint = when (postNotificationPermissionState.status) {
                        PermissionStatus.Granted -> checkGreen
                        is PermissionStatus.Denied -> {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                                checkGreen
                            } else {
                                crossRed
                            }
                        }
                    },
                )
                Column {
                    Text(
                        text = stringResource(R.string.onboarding_notifications_post_title),
                        fontSize = 18.sp,
                    )
                    Text(
                        text = stringResource(R.string.onboarding_notifications_post_text),
                        fontSize = 16.sp,
                    )
                    // Below API 33 the card cannot be tapped, so an extra note explains that this
                    // permission cannot be changed here.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                        Spacer(modifier = Modifier.height(marginSmall))
                        Text(stringResource(R.string.onboarding_permission_not_changeable))
                    }
                }
            }
        }
    }
}

/**
 * Geofence settings page with two switches that read from and write to the view model: one enables
 * geofences, the other extends them to all organizations.
 */
@Composable
fun OnboardingPageGeofences(viewModel: GeofenceOrganizationViewModel) {
    // Both flags read false until their LiveData emits, so the switches start off and then jump to
    // the stored values.
    val geofencesEnabled: Boolean by viewModel.geofencesEnabled.observeAsState(false)
    val geofencesEnabledInAllOrganizations: Boolean by viewModel.geofencesEnabledInAllOrganizations.observeAsState(false)
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(R.string.onboarding_geofences_title),
            fontSize = 28.sp,
            fontWeight = FontWeight.Medium,
        )
        Text(
            text = stringResource(R.string.onboarding_geofences_introduction),
            fontSize = 16.sp,
        )
        Spacer(modifier = Modifier.height(marginBig))
        Card {
            Row(
                modifier = Modifier.padding(marginDefault),
                horizontalArrangement = Arrangement.spacedBy(marginDefault),
                verticalAlignment = Alignment.Top,
            ) {
                Switch(
                    checked = geofencesEnabled,
                    onCheckedChange = { newValue ->
                        viewModel.setGeofencesEnabled(newValue)
                        if (!newValue) {
                            viewModel.setGeofencesEnabledInAllOrganization(newValue)
                        }
                    },
                )
                Column {
                    Text(
                        text = stringResource(R.string.onboarding_geofences_enabled_title),
                        fontSize = 18.sp,
                    )
                    Text(
                        text = stringResource(R.string.onboarding_geofences_enabled_text),
                        fontSize = 16.sp,
                    )
                }
            }
        }
        Spacer(modifier = Modifier.height(marginDefault))
        Card {
            Row(
                modifier = Modifier.padding(marginDefault),
                horizontalArrangement = Arrangement.spacedBy(marginDefault),
                verticalAlignment = Alignment.Top,
            ) {
                // Usable only while geofences are enabled; together with the clearing in the first
                // switch, these controls cannot leave the all-organizations flag on while
                // geofences are off.
                Switch(
                    checked = geofencesEnabledInAllOrganizations,
                    onCheckedChange = { newValue ->
                        viewModel.setGeofencesEnabledInAllOrganization(newValue)
                    },
                    enabled = geofencesEnabled,
                )
                Column {
                    Text(
                        text = stringResource(R.string.onboarding_geofences_all_organizations_title),
                        fontSize = 18.sp,
                    )
                    Text(
                        text = stringResource(R.string.onboarding_geofences_all_organizations_text),
                        fontSize = 16.sp,
                    )
                }
            }
        }
        // Same privacy footer string as the location page.
        Spacer(modifier = Modifier.weight(1f))
        Text(
            text = stringResource(R.string.onboarding_location_privacy),
            fontSize = 16.sp,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Preview of the geofence page alone, again building the view model from the preview's context.
 */
@Composable
@Preview(showBackground = true)
private fun OnboardingPageGeofencesTest() {
    OnboardingPageGeofences(viewModel = GeofenceOrganizationViewModel(LocalContext.current))
}

/**
 * Location permission page with one tappable card per permission (coarse, fine and background),
 * each launching its own system request and showing that permission's status.
 */
@Composable
@OptIn(ExperimentalPermissionsApi::class, ExperimentalMaterialApi::class)
fun OnboardingPageLocation() {
    // Three independent permission states; each card reflects and requests only its own
    // permission, so granting fine location does not by itself change the coarse card's state
    // object.
    val coarseLocationPermissionState =
        rememberPermissionState(android.Manifest.permission.ACCESS_COARSE_LOCATION)
    val fineLocationPermissionState =
        rememberPermissionState(android.Manifest.permission.ACCESS_FINE_LOCATION)
    val backgroundLocationPermissionState =
        rememberPermissionState(android.Manifest.permission.ACCESS_BACKGROUND_LOCATION)
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(R.string.onboarding_location_title),
            fontSize = 28.sp,
            fontWeight = FontWeight.Medium,
        )
        Spacer(modifier = Modifier.height(marginDefault))
        // Coarse and fine location cards have no API gate and stay clickable on every supported
        // version.
        Card(
            onClick = coarseLocationPermissionState::launchPermissionRequest,
        ) {
            Row(
                modifier = Modifier.padding(marginDefault),
                horizontalArrangement = Arrangement.spacedBy(marginDefault),
                verticalAlignment = Alignment.Top,
            ) {
                // Simple two-way mapping: Granted gives a green check, Denied a red cross,
                // whatever the API level.
                Icon(
                    when (coarseLocationPermissionState.status) {
                        PermissionStatus.Granted -> Icons.Filled.CheckCircleOutline
                        is PermissionStatus.Denied -> Icons.Filled.NotInterested
                    },
                    null,
                    tint = when (coarseLocationPermissionState.status) {
                        PermissionStatus.Granted -> checkGreen
                        is PermissionStatus.Denied -> crossRed
                    },
                )
                Column {
                    Text(
                        text = stringResource(R.string.onboarding_location_coarse_title),
                        fontSize = 18.sp,
                    )
                    Text(
                        text = stringResource(R.string.onboarding_location_coarse_text),
                        fontSize = 16.sp,
                    )
                }
            }
        }
        Spacer(modifier = Modifier.height(marginDefault))
        Card(
            onClick = fineLocationPermissionState::launchPermissionRequest,
        ) {
            Row(
                modifier = Modifier.padding(marginDefault),
                horizontalArrangement = Arrangement.spacedBy(marginDefault),
                verticalAlignment = Alignment.Top,
            ) {
                // Same mapping as the coarse card, driven by the fine location state.
                Icon(
                    when (fineLocationPermissionState.status) {
                        PermissionStatus.Granted -> Icons.Filled.CheckCircleOutline
                        is PermissionStatus.Denied -> Icons.Filled.NotInterested
                    },
                    null,
                    tint = when (fineLocationPermissionState.status) {
                        PermissionStatus.Granted -> checkGreen
                        is PermissionStatus.Denied -> crossRed
                    },
                )
                Column {
                    Text(
                        text = stringResource(R.string.onboarding_location_fine_title),
                        fontSize = 18.sp,
                    )
                    Text(
                        text = stringResource(R.string.onboarding_location_fine_text),
                        fontSize = 16.sp,
                    )
                }
            }
        }
        Spacer(modifier = Modifier.height(marginDefault))
        // ACCESS_BACKGROUND_LOCATION exists only from API 29 (Q), so the card is clickable only
        // from there on.
        Card(
            onClick = backgroundLocationPermissionState::launchPermissionRequest,
            enabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q,
        ) {
            Row(
                modifier = Modifier.padding(marginDefault),
                horizontalArrangement = Arrangement.spacedBy(marginDefault),
                verticalAlignment = Alignment.Top,
            ) {
                // As with notifications, a Denied status below API 29 still shows the green check,
                // since no separate background permission applies there; from API 29 on, Denied
                // shows the red cross.
                Icon(
                    when (backgroundLocationPermissionState.status) {
                        PermissionStatus.Granted -> Icons.Filled.CheckCircleOutline
                        is PermissionStatus.Denied -> {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                Icons.Filled.CheckCircleOutline
                            } else {
                                Icons.Filled.NotInterested
                            }
                        }
                    },
                    null,
                    tint = when (backgroundLocationPermissionState.status) {
                        PermissionStatus.Granted -> checkGreen
                        is PermissionStatus.Denied -> {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                checkGreen
                            } else {
                                crossRed
                            }
                        }
                    },
                )
                Column {
                    Text(
                        text = stringResource(R.string.onboarding_location_background_title),
                        fontSize = 18.sp,
                    )
                    Text(
                        text = stringResource(R.string.onboarding_location_background_text),
                        fontSize = 16.sp,
                    )
                    // Shown only where the card is disabled, explaining why tapping it does
                    // nothing.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        Spacer(modifier = Modifier.height(marginSmall))
                        Text(stringResource(R.string.onboarding_permission_not_changeable))
                    }
                }
            }
        }
        Spacer(modifier = Modifier.weight(1f))
        Text(
            text = stringResource(R.string.onboarding_location_privacy),
            fontSize = 16.sp,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Closing page with a title, a text and a centred footer; it holds no state and triggers nothing.
 */
@Composable
fun OnboardingPageFinish() {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(R.string.onboarding_finish_title),
            fontSize = 28.sp,
            fontWeight = FontWeight.Medium,
        )
        Spacer(modifier = Modifier.height(marginDefault))
        Text(
            text = stringResource(R.string.onboarding_finish_text),
            fontSize = 18.sp,
        )
        Spacer(modifier = Modifier.weight(1f))
        Text(
            text = stringResource(R.string.onboarding_finish_footer),
            fontSize = 16.sp,
            textAlign = TextAlign.Center,
        )
    }
}
