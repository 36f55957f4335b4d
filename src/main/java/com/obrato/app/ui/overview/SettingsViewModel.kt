/*
 * Holds the settings screen state as LiveData, seeding each field in init from shared preferences,
 * the notification channel controller, main-device management or the overlay permission. The
 * setters post the new value and, for most fields, also persist it to the same store it was read
 * from, so the screen and storage stay in step. Overlay settings form a chain: losing overlay
 * permission clears overlay, and clearing overlay clears overlay on the lock screen. Because the
 * setters use postValue, observers see the change on the main thread slightly later, not at once.
 */
package com.obrato.app.ui.overview

import android.content.Context
import android.provider.Settings
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.preference.PreferenceManager
import com.obrato.app.services.MainDeviceManagement
import com.obrato.app.services.push.NotificationChannelController

class SettingsViewModel(context: Context) : ViewModel() {

	private val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
	private val notificationChannelController = NotificationChannelController(context)

	/**
	 * Never seeded in init and never persisted, so it stays empty until setVolumeLevel is called.
	 */
	private val volumeLevel = MutableLiveData<Int>()
	private val hasMainDevice = MutableLiveData<Boolean>()
	private val isMainDevice = MutableLiveData<Boolean>()
	private val eventAbortSoundName = MutableLiveData<String>()
	private val forceSound = MutableLiveData<Boolean>()
	private val vibration = MutableLiveData<Boolean>()
	private val canDrawOverlay = MutableLiveData<Boolean>()
	private val overlayEnabled = MutableLiveData<Boolean>()
	private val overlayOnLockscreenEnabled = MutableLiveData<Boolean>()
	private val biometrics = MutableLiveData<Boolean>()

	init {
		hasMainDevice.value = MainDeviceManagement(context).hasMainDevice()
		// Two separate MainDeviceManagement instances are created, one per query.
		isMainDevice.value = MainDeviceManagement(context).isMainDevice()
		eventAbortSoundName.value = notificationChannelController.getSelectedNotificationSoundName(NotificationChannelController.ORGANIZATION_ID_EVENT_ABORT)
		// Forced sound defaults to on; the other preference toggles default to off.
		forceSound.value = sharedPreferences.getBoolean("forceSound", true)
		vibration.value = notificationChannelController.getCurrentNotificationVibration()
		canDrawOverlay.value = Settings.canDrawOverlays(context)
		overlayEnabled.value = sharedPreferences.getBoolean("overlayEnabled", false)
		overlayOnLockscreenEnabled.value = sharedPreferences.getBoolean("overlayEnabledLockscreen", false)
		biometrics.value = sharedPreferences.getBoolean("biometricsEnabled", false)
	}

	fun getVolumeLevel(): LiveData<Int> {
		return volumeLevel
	}

	fun setVolumeLevel(value: Int) {
		volumeLevel.postValue(value)
	}

	fun hasMainDevice(): LiveData<Boolean> {
		return hasMainDevice
	}

	fun setHasMainDevice(value: Boolean) {
		hasMainDevice.postValue(value)
	}

	fun isMainDevice(): LiveData<Boolean> {
		return isMainDevice
	}

	fun setIsMainDevice(value: Boolean) {
		isMainDevice.postValue(value)
	}

	fun getForceSound(): LiveData<Boolean> {
		return forceSound
	}

	/**
	 * Takes no argument and re-reads the selected sound name from the controller, so it is called
	 * after the sound has been changed elsewhere.
	 */
	fun setEventAbortSoundName() {
		eventAbortSoundName.postValue(notificationChannelController.getSelectedNotificationSoundName(NotificationChannelController.ORGANIZATION_ID_EVENT_ABORT))
	}

	fun getEventAbortSoundName(): LiveData<String> {
		return eventAbortSoundName
	}

	fun setForceSound(value: Boolean) {
		forceSound.postValue(value)
		// The preference is written with apply, which commits to disk in the background.
		sharedPreferences.edit().putBoolean("forceSound", value).apply()
	}

	fun getVibration(): LiveData<Boolean> {
		return vibration
	}

	fun setVibration(value: Boolean) {
		vibration.postValue(value)
		// Vibration lives in the notification channel settings, not in shared preferences.
		notificationChannelController.setNotificationVibration(value)
	}

	fun getCanDrawOverlay(): LiveData<Boolean> {
		return canDrawOverlay
	}

	/**
	 * Only the permission state is posted here; nothing is persisted for it, but a false value
	 * cascades to disable both overlay preferences.
	 */
	fun setCanDrawOverlay(value: Boolean) {
		canDrawOverlay.postValue(value)
		if (!value) {
			setOverlayEnabled(false)
			setOverlayOnLockscreenEnabled(false)
		}
	}

	fun getOverlayEnabled(): LiveData<Boolean> {
		return overlayEnabled
	}

	fun setOverlayEnabled(value: Boolean) {
		overlayEnabled.postValue(value)
		sharedPreferences.edit().putBoolean("overlayEnabled", value).apply()
		// Keeps the rule that the lock-screen overlay can only be on while the overlay itself is
		// on.
		if (!value) { setOverlayOnLockscreenEnabled(false) }
	}

	fun getOverlayOnLockscreenEnabled(): LiveData<Boolean> {
		return overlayOnLockscreenEnabled
	}

	fun setOverlayOnLockscreenEnabled(value: Boolean) {
		overlayOnLockscreenEnabled.postValue(value)
		// Stored under the key "overlayEnabledLockscreen", which init reads back.
		sharedPreferences.edit().putBoolean("overlayEnabledLockscreen", value).apply()
	}

	fun getBiometrics(): LiveData<Boolean> {
		return biometrics
	}

	fun setBiometrics(value: Boolean) {
		biometrics.postValue(value)
		sharedPreferences.edit().putBoolean("biometricsEnabled", value).apply()
	}
}
