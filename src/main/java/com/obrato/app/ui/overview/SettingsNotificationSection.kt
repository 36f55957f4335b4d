/*
 * Places the notification settings inside a titled settings card for a lazy list item. Its
 * context, sound-button callback, sound name, volume level, view model and force-sound and
 * vibration States are passed straight through to NotificationSettingsContent, which is invoked at
 * once.
 */
package com.obrato.app.ui.overview

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import com.obrato.app.R

internal class SettingsNotificationSection(
	private val context: Context,
	private val setEventAbortSoundButtonClicked: () -> Unit,
	private val settingsEventAbortSoundName: State<String>,
	private val volumeLevel: State<Int>,
	private val viewModel: SettingsViewModel,
	private val settingForceSound: State<Boolean>,
	private val settingVibration: State<Boolean>
) {
	@Composable
	operator fun invoke(itemScope: LazyItemScope) {
		SettingsCard(stringResource(R.string.settings_notification_title)) {
			// The arguments are positional, so their order must match the
			// NotificationSettingsContent constructor.
			NotificationSettingsContent(
				context,
				setEventAbortSoundButtonClicked,
				settingsEventAbortSoundName,
				volumeLevel,
				viewModel,
				settingForceSound,
				settingVibration
			)()
		}
	}
}
