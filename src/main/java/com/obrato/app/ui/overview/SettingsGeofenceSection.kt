/*
 * Wraps the geofence navigation rows in a settings card titled with the geofences heading, for use
 * as an item of a lazy list.
 */
package com.obrato.app.ui.overview

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.obrato.app.R

internal class SettingsGeofenceSection(
	private val context: Context
) {
	@Composable
	operator fun invoke(itemScope: LazyItemScope) {
		SettingsCard(stringResource(R.string.settings_geofences_title)) {
			SettingsGeofenceRows(context)()
		}
	}
}
