/*
 * Wraps the overlay rows in a settings card titled with the overlay heading, for use as a lazy
 * list item. It holds the same permission State, context, launcher, view model and overlay States
 * as the rows, and hands them on unchanged to a new rows object on each composition.
 */
package com.obrato.app.ui.overview

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import com.obrato.app.R

internal class SettingsOverlaySection(
	private val canDrawOverlay: State<Boolean>,
	private val context: Context,
	private val returnFromOverlayPermission: ManagedActivityResultLauncher<Intent, ActivityResult>,
	private val viewModel: SettingsViewModel,
	private val settingOverlayEnabled: State<Boolean>,
	private val settingOverlayOnLockscreenEnabled: State<Boolean>
) {
	@Composable
	operator fun invoke(itemScope: LazyItemScope) {
		SettingsCard(stringResource(R.string.settings_overlay_title)) {
			// The arguments are positional, so their order must match the SettingsOverlayRows
			// constructor.
			SettingsOverlayRows(
				canDrawOverlay,
				context,
				returnFromOverlayPermission,
				viewModel,
				settingOverlayEnabled,
				settingOverlayOnLockscreenEnabled
			)()
		}
	}
}
