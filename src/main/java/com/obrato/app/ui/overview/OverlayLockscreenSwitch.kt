/*
 * Draws the switch for the overlay-on-lockscreen setting. Its checked state comes from one State
 * and its enabled state from the overall overlay setting, and each toggle goes to the view model.
 */
package com.obrato.app.ui.overview

import androidx.compose.material.Switch
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class OverlayLockscreenSwitch(
	private val viewModel: SettingsViewModel,
	private val settingOverlayOnLockscreenEnabled: State<Boolean>,
	private val settingOverlayEnabled: State<Boolean>
) {
	@Composable
	operator fun invoke() {
		val checked = settingOverlayOnLockscreenEnabled.value
		// The switch is greyed out while the overlay itself is switched off.
		val enabled = settingOverlayEnabled.value
		Switch(
			checked = checked,
			onCheckedChange = { checked: Boolean ->
				viewModel.setOverlayOnLockscreenEnabled(checked)
			},
			enabled = enabled
		)
	}
}
