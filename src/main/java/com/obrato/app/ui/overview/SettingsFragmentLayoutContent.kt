/*
 * Builds the settings screen as one vertically scrolling lazy list of six items, in a fixed order:
 * user, notification, overlay, geofence, other and info. The class is itself a composable function
 * value, so callers build it with state holders and callbacks and then invoke it inside
 * composition. Each item builds a section object and invokes it at once with that item's
 * LazyItemScope as the argument.
 */
package com.obrato.app.ui.overview

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.obrato.app.services.User
import com.obrato.app.ui.theme.marginDefault
import com.obrato.app.ui.theme.marginMedium

/**
 * The overlay and geofence cards are only offered where the app runs as an Android app, which is
 * always the case for this build.
 */
private const val isAndroid = true

/**
 * Implementing a composable function type lets an instance be passed wherever composable content
 * is expected; enableBiometricsSwitch is a plain Boolean, so changing it needs a new instance.
 */
internal class SettingsFragmentLayoutContent(
    private val user: User,
    private val isMainDeviceState: State<Boolean>,
    private val hasMainDeviceState: State<Boolean>,
    private val setAsMainDeviceButtonClicked: () -> Unit,
    private val logoutButtonClicked: () -> Unit,
    private val context: Context,
    private val setEventAbortSoundButtonClicked: () -> Unit,
    private val settingsEventAbortSoundNameState: State<String>,
    private val volumeLevelState: State<Int>,
    private val settingForceSoundState: State<Boolean>,
    private val viewModel: SettingsViewModel,
    private val settingVibrationState: State<Boolean>,
    private val settingOverlayEnabledState: State<Boolean>,
    private val canDrawOverlayState: State<Boolean>,
    private val returnFromOverlayPermission: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val settingOverlayOnLockscreenEnabledState: State<Boolean>,
    private val settingBiometricsState: State<Boolean>,
    private val enableBiometricsSwitch: Boolean
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The remember call is tied to this call site, so the scroll position survives
        // recomposition even when a fresh instance of this class is built.
        val scrollState = rememberLazyListState()
        // The padding surrounds the whole list, and marginMedium is the gap between neighbouring
        // items.
        LazyColumn(
            state = scrollState,
            contentPadding = PaddingValues(marginDefault),
            verticalArrangement = Arrangement.spacedBy(marginMedium)
        ) {
            item {
                // The states are passed through as State objects rather than read here, so reads
                // happen inside each section and a change recomposes that section rather than this
                // whole list.
                SettingsUserSection(
                    user,
                    isMainDeviceState,
                    hasMainDeviceState,
                    logoutButtonClicked = logoutButtonClicked,
                    setAsMainDeviceButtonClicked = setAsMainDeviceButtonClicked
                )(this)
            }
            item {
                // Arguments are positional, and the force-sound and vibration states are both
                // State<Boolean>, so swapping them would still compile but would wire the wrong
                // switches.
                SettingsNotificationSection(
                    context,
                    setEventAbortSoundButtonClicked,
                    settingsEventAbortSoundNameState,
                    volumeLevelState,
                    viewModel,
                    settingForceSoundState,
                    settingVibrationState
                )(this)
            }
            item {
                // The flag is checked inside the item, so the item slot always exists and only its
                // content is skipped.
                if (isAndroid) {
                    // The overlay-enabled and lockscreen states share one type here too, so their
                    // positional order must match the section's parameters.
                    SettingsOverlaySection(
                        canDrawOverlayState,
                        context,
                        returnFromOverlayPermission,
                        viewModel,
                        settingOverlayEnabledState,
                        settingOverlayOnLockscreenEnabledState
                    )(this)
                }
            }
            item {
                if (isAndroid) {
                    SettingsGeofenceSection(context)(this)
                }
            }
            item {
                SettingsOtherItem(
                    context,
                    user,
                    viewModel,
                    enableBiometricsSwitch,
                    settingBiometricsState
                )(this)
            }
            item {
                // The info item always comes last in the list.
                SettingsInfoItem(context)(this)
            }
        }
    }
}
