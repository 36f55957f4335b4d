/*
 * Builds the status section of the geofence overview from three observed states. Exactly one
 * status row is shown: ok when permissions are granted, this is the main device and at least one
 * geofence exists; not enabled when those two hold but the list is null or empty; error otherwise.
 * Below it, each unmet condition adds a divider and a clickable row that leads to where it can be
 * fixed.
 */
package com.obrato.app.ui.geofences

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.clickable
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Cancel
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Error
import androidx.compose.material.icons.outlined.PhoneAndroid
import androidx.compose.material.icons.outlined.Security
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.obrato.app.R
import com.obrato.app.services.AvailabilityGeofence
import com.obrato.app.ui.dialogs.OnboardingActivity
import com.obrato.app.ui.overview.OverviewActivity
import com.obrato.app.ui.overview.SettingsRow

/**
 * Status rows of the availability geofence overview: one status icon, then a row for each problem
 * that keeps the geofences from working on this device. Without any geofence the status is "not
 * enabled".
 */
@Composable
internal fun GeofenceHeaderContent(
    context: Context,
    geofences: State<List<AvailabilityGeofence>?>,
    hasPermissions: State<Boolean>,
    isMainDevice: State<Boolean>
) {
    // Both conditions are needed; e.g. granted permissions on a device that is not the main one
    // give ready false, so the error icon and the main-device row appear.
    val ready = hasPermissions.value && isMainDevice.value
    // A null list, as before the first load, counts as empty here.
    if (ready && !geofences.value.isNullOrEmpty()) {
        SettingsRow(stringResource(R.string.geofences_overview_status)) {
            Icon(Icons.Outlined.CheckCircle, "ok")
        }
    }
    if (ready && geofences.value.isNullOrEmpty()) {
        SettingsRow(stringResource(R.string.geofences_overview_status)) {
            Icon(Icons.Outlined.Cancel, "not enabled")
        }
    }
    if (!ready) {
        SettingsRow(stringResource(R.string.geofences_overview_status)) {
            Icon(Icons.Outlined.Error, "error")
        }
    }
    // Permissions and main device are checked separately, so both problem rows can appear
    // together.
    if (!hasPermissions.value) {
        Divider()
        SettingsRow(
            stringResource(R.string.geofences_overview_problem_permissions),
            // Onboarding page 3 asks for the location permissions.
            Modifier.clickable { OnboardingActivity.showAtPage(context, 3) }
        ) {
            Icon(Icons.Outlined.Security, "permissions")
        }
    }
    if (!isMainDevice.value) {
        Divider()
        SettingsRow(
            stringResource(R.string.geofences_overview_problem_main_device),
            Modifier.clickable {
                // The settings destination is where the main device is chosen.
                val intent = Intent(context, OverviewActivity::class.java)
                intent.putExtra("openOverviewFragment", R.id.settings)
                context.startActivity(intent)
            }
        ) {
            Icon(Icons.Outlined.PhoneAndroid, "main device")
        }
    }
}
