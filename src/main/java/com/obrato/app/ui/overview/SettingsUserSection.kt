package com.obrato.app.ui.overview

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import com.obrato.app.R
import com.obrato.app.services.User

/**
 * Settings card for the logged-in user and this device: logging out, and making this device the
 * main device. The item scope is not used.
 */
internal class SettingsUserSection(
	private val user: User,
	private val isMainDevice: State<Boolean>,
	private val hasMainDevice: State<Boolean>,
	private val logoutButtonClicked: () -> Unit,
	private val setAsMainDeviceButtonClicked: () -> Unit
) {
	/**
	 * As an operator the section is called like a function, section(itemScope), from inside a lazy
	 * list item.
	 */
	@Composable
	operator fun invoke(itemScope: LazyItemScope) {
		SettingsCard(stringResource(R.string.settings_user_title)) {
			// The row title is whatever User.toString() returns.
			SettingsRow(user.toString()) {
				TextButton(
					onClick = logoutButtonClicked,
					modifier = Modifier.testTag(TestTagButtonLogout)
				) {
					// The button reuses the logout dialog's title as its label.
					Text(stringResource(R.string.logout_dialog_title))
				}
			}

			// Separates the account row from the main-device row.
			Divider()

			// This device wins over the stored main device, so the text never says "another
			// device" about this one.
			SettingsRow(
				stringResource(
					when {
						isMainDevice.value -> R.string.settings_user_main_device_this
						hasMainDevice.value -> R.string.settings_user_main_device_other
						else -> R.string.settings_user_main_device_none
					}
				)
			) {
				// Only offered while this device is not already the main device.
				if (!isMainDevice.value) {
					// Unlike the logout button, this one carries no test tag.
					TextButton(onClick = setAsMainDeviceButtonClicked) {
						Text(stringResource(R.string.settings_user_main_device_set))
					}
				}
			}
		}
	}
}
