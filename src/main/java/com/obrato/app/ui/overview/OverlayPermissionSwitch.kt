/*
 * Draws the main overlay switch, whose checked state mirrors the stored overlay setting. A toggle
 * is saved to the view model only when overlay permission is already held. Otherwise the new value
 * is dropped and a dialog offers to open the system overlay-permission screen through the supplied
 * result launcher.
 */
package com.obrato.app.ui.overview

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.appcompat.app.AlertDialog
import androidx.compose.material.Switch
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.obrato.app.R

internal class OverlayPermissionSwitch(
	private val canDrawOverlay: State<Boolean>,
	private val context: Context,
	private val returnFromOverlayPermission: ManagedActivityResultLauncher<Intent, ActivityResult>,
	private val viewModel: SettingsViewModel,
	private val settingOverlayEnabled: State<Boolean>
) {
	@Composable
	operator fun invoke() {
		val checked = settingOverlayEnabled.value
		Switch(
			checked = checked,
			onCheckedChange = { checked: Boolean ->
				if (canDrawOverlay.value) {
					// This is the only path that changes the setting, and the switch itself keeps
					// its position until the observed State updates.
					viewModel.setOverlayEnabled(checked)
				} else {
					// Without the overlay permission, ask the user to grant it in the system settings first
					val alertDialogBuilder = AlertDialog.Builder(context)
					alertDialogBuilder.setTitle(R.string.overlay_dialog_title)
					// An SDK level above Q means Android 11 (API 30) or later, which gets its own
					// message text.
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
						alertDialogBuilder.setMessage(R.string.overlay_dialog_text_android11)
					} else {
						alertDialogBuilder.setMessage(R.string.overlay_dialog_text)
					}
					// Opens this app's entry on the system overlay-permission screen, and the
					// result is delivered to the caller's launcher rather than to this switch.
					alertDialogBuilder.setPositiveButton(R.string.yes) { _, _ ->
						returnFromOverlayPermission.launch(
							Intent(
								"android.settings.action.MANAGE_OVERLAY_PERMISSION",
								Uri.parse("package:" + context.packageName)
							)
						)
					}
					// Cancel only dismisses the dialog and leaves the setting unchanged.
					alertDialogBuilder.setNeutralButton(R.string.dialog_cancel) { _, _ -> }
					alertDialogBuilder.create()
					alertDialogBuilder.show()
				}
			},
			enabled = true
		)
	}
}
