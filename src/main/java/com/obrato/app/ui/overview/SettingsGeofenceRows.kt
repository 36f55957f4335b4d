/*
 * Draws two tappable settings rows with a divider between them, each ending in a right-arrow icon.
 * One opens the geofence availability activity and the other the geofence organization activity,
 * both started through the held context.
 */
package com.obrato.app.ui.overview

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.clickable
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.obrato.app.R
import com.obrato.app.ui.geofences.GeofenceAvailabilityActivity
import com.obrato.app.ui.geofences.GeofenceOrganizationActivity

internal class SettingsGeofenceRows(
	private val context: Context
) {
	@Composable
	operator fun invoke() {
		SettingsRow(
			title = stringResource(R.string.settings_geofences_manage_availability),
			modifier = Modifier
				.clickable {
					// The activity is started from the stored context, so that context must be
					// able to launch activities. The two rows follow the same pattern and differ
					// only in their title and target class.
					context.startActivity(
						Intent(
							context,
							GeofenceAvailabilityActivity::class.java
						)
					)
				},
			content = {
				Icon(Icons.Filled.KeyboardArrowRight, contentDescription = null)
			}
		)
		Divider()
		SettingsRow(
			title = stringResource(R.string.settings_geofences_manage_organization),
			modifier = Modifier
				.clickable {
					context.startActivity(
						Intent(
							context,
							GeofenceOrganizationActivity::class.java
						)
					)
				},
			content = {
				Icon(Icons.Filled.KeyboardArrowRight, contentDescription = null)
			}
		)
	}
}
