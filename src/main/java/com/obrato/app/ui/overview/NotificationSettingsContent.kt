package com.obrato.app.ui.overview

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.Slider
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import com.obrato.app.R
import com.obrato.app.ui.settings.alarmSounds.AlarmSoundsListActivity
import com.obrato.app.ui.soundpicker.SoundPickerActivity
import com.obrato.app.ui.theme.marginMedium
import kotlin.math.roundToInt

/**
 * Rows of the notification card: the alarm sound screens, the event-abort sound, the alarm volume,
 * forced sound and vibration. States are read here, so only this card recomposes on a change.
 */
internal class NotificationSettingsContent(
	private val context: Context,
	private val setEventAbortSoundButtonClicked: () -> Unit,
	private val settingsEventAbortSoundName: State<String>,
	private val volumeLevel: State<Int>,
	private val viewModel: SettingsViewModel,
	private val settingForceSound: State<Boolean>,
	private val settingVibration: State<Boolean>
) {
	/**
	 * An operator, so the content is built with its states and then called like a composable
	 * function, as in NotificationSettingsContent(...)().
	 */
	@Composable
	operator fun invoke() {
		// Default sound and one sound per organization.
		SettingsRow(
			title = stringResource(R.string.settings_notification_alarm_sounds),
			modifier = Modifier.clickable {
				context.startActivity(Intent(context, SoundPickerActivity::class.java))
			},
			content = {
				Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null)
			}
		)
		Divider()
		// Per organization down to each event severity level.
		SettingsRow(
			title = stringResource(R.string.settings_notification_alarm_sounds_severity),
			modifier = Modifier.clickable {
				context.startActivity(Intent(context, AlarmSoundsListActivity::class.java))
			},
			content = {
				Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null)
			}
		)
		Divider()
		// The caller handles the click; this row only shows the current sound name.
		SettingsRow(
			title = stringResource(R.string.settings_notification_event_abort_sound),
			modifier = Modifier.clickable { setEventAbortSoundButtonClicked() },
			content = {
				Text(settingsEventAbortSoundName.value)
			}
		)
		Divider()
		// The slider sets the alarm stream itself and shows the new level at once; changes made with
		// the device's volume keys reach the view model through the fragment's volume observer.
		val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
		// Read on every composition. A max of 7 gives the range 0 to 7, with 6 steps between the
		// ends, so every stop is one whole level.
		val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM)
		Column(modifier = Modifier.padding(marginMedium)) {
			Text(text = stringResource(R.string.settings_notification_volume), fontSize = 16.sp)
			// Steps are clamped at zero for a max of 0 or 1. The value is rounded before both
			// calls, so the stream and the view model get the same level.
			Slider(
				value = volumeLevel.value.toFloat(),
				onValueChange = { value ->
					audioManager.setStreamVolume(AudioManager.STREAM_ALARM, value.roundToInt(), 0)
					viewModel.setVolumeLevel(value.roundToInt())
				},
				valueRange = 0f..maxVolume.toFloat(),
				steps = (maxVolume - 1).coerceAtLeast(0)
			)
		}
		Divider()
		// The switch shows the model's value, so it flips only once the setter's change comes back
		// through the state.
		SettingsRow(
			title = stringResource(R.string.settings_notification_force_sound),
			content = {
				Switch(
					checked = settingForceSound.value,
					onCheckedChange = viewModel::setForceSound
				)
			}
		)
		Divider()
		SettingsRow(
			title = stringResource(R.string.settings_notification_vibration),
			content = {
				Switch(
					checked = settingVibration.value,
					onCheckedChange = viewModel::setVibration
				)
			}
		)
	}
}
