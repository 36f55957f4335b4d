/*
 * Emits the two overlay setting rows with a divider between them: the main overlay switch, which
 * needs the permission State, context and permission launcher, and the lockscreen switch. Both
 * rows receive the overall overlay-enabled State, so the lockscreen switch follows it and stays
 * disabled while the overlay is off.
 */
package com.obrato.app.ui.overview

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import com.obrato.app.R

internal class SettingsOverlayRows(
	private val canDrawOverlay: State<Boolean>,
	private val context: Context,
	private val returnFromOverlayPermission: ManagedActivityResultLauncher<Intent, ActivityResult>,
	private val viewModel: SettingsViewModel,
	private val settingOverlayEnabled: State<Boolean>,
	private val settingOverlayOnLockscreenEnabled: State<Boolean>
) {
	@Composable
	operator fun invoke() {
		SettingsRow(
			title = stringResource(R.string.settings_overlay_enable),
			content = {
				OverlayPermissionSwitch(
					canDrawOverlay,
					context,
					returnFromOverlayPermission,
					viewModel,
					settingOverlayEnabled
				)()
			}
		)
		Divider()
		SettingsRow(
			title = stringResource(R.string.settings_overlay_lockscreen),
			content = {
				OverlayLockscreenSwitch(viewModel, settingOverlayOnLockscreenEnabled, settingOverlayEnabled)()
			}
		)
	}
}
