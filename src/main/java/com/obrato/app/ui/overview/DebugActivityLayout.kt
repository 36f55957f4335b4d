/*
 * Lays out a scrollable, read-only debug screen under a toolbar. One card shows app, system,
 * device, Play services and instance details as text; a second card shows a check or cross for
 * each permission or system setting passed in. All values arrive as parameters, so the screen only
 * changes when its caller composes it again with new ones.
 */
package com.obrato.app.ui.overview

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircleOutline
import androidx.compose.material.icons.filled.NotInterested
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.obrato.app.R
import com.obrato.app.ui.theme.ObraToTheme
import com.obrato.app.ui.theme.checkGreen
import com.obrato.app.ui.theme.crossRed
import com.obrato.app.ui.theme.items.Toolbar
import com.obrato.app.ui.theme.marginDefault
import com.obrato.app.ui.theme.marginMedium

/**
 * Shows the values DebugActivity gathered: app and device details, then one check or cross per
 * permission.
 */
@Composable
fun DebugActivityLayout(
    appVersion: String,
    osVersion: String,
    deviceModel: String,
    playServicesVersion: String,
    notifications: Boolean,
    batteryOptimization: Boolean,
    overlay: Boolean,
    coarseLocation: Boolean,
    fineLocation: Boolean,
    backgroundLocation: Boolean,
    instanceURL: String
) {
    ObraToTheme {
        // The Scaffold padding is applied before scrolling and the margin after, so the margin
        // scrolls with the content while the toolbar space stays fixed.
        Scaffold(topBar = { Toolbar(stringResource(R.string.settings_other_debug)) }) { padding ->
            Column(
                modifier = Modifier
                    .padding(padding)
                    .verticalScroll(rememberScrollState())
                    .padding(marginDefault)
            ) {
                // Dividers sit only between rows, so neither card ends with a line.
                SettingsCard(stringResource(R.string.debug_device_title)) {
                    SettingsRow(stringResource(R.string.debug_app_version)) { Text(appVersion) }
                    Divider()
                    SettingsRow(stringResource(R.string.debug_os_version)) { Text(osVersion) }
                    Divider()
                    SettingsRow(stringResource(R.string.debug_device_model)) { Text(deviceModel) }
                    Divider()
                    SettingsRow(stringResource(R.string.debug_play_services_version)) { Text(playServicesVersion) }
                    Divider()
                    SettingsRow(stringResource(R.string.debug_instance_url)) { Text(instanceURL) }
                }
                Spacer(modifier = Modifier.height(marginMedium))
                SettingsCard(stringResource(R.string.debug_permissions_title)) {
                    // Each Boolean maps straight to the icon, with true giving the check and false
                    // the cross; nothing is checked again here.
                    SettingsRow(stringResource(R.string.debug_notifications)) { DebugStatusIcon(notifications) }
                    Divider()
                    SettingsRow(stringResource(R.string.debug_battery_optimization)) { DebugStatusIcon(batteryOptimization) }
                    Divider()
                    SettingsRow(stringResource(R.string.debug_overlay)) { DebugStatusIcon(overlay) }
                    Divider()
                    // The location rows reuse the onboarding page titles, so both screens name
                    // these permissions the same way.
                    SettingsRow(stringResource(R.string.onboarding_location_coarse_title)) { DebugStatusIcon(coarseLocation) }
                    Divider()
                    SettingsRow(stringResource(R.string.onboarding_location_fine_title)) { DebugStatusIcon(fineLocation) }
                    Divider()
                    SettingsRow(stringResource(R.string.onboarding_location_background_title)) { DebugStatusIcon(backgroundLocation) }
                }
            }
        }
    }
}

/**
 * The same check and cross the onboarding pages show for a permission.
 */
@Composable
private fun DebugStatusIcon(granted: Boolean) {
    // No content description is set, so the status is shown only by icon shape and color.
    Icon(
        if (granted) Icons.Filled.CheckCircleOutline else Icons.Filled.NotInterested,
        contentDescription = null,
        tint = if (granted) checkGreen else crossRed
    )
}
