/*
 * Opens a ringtone picker dialog for choosing the notification sound of one organization,
 * optionally narrowed to an event severity level. pickSound turns the app's bundled sounds, read
 * from two parallel string arrays, into picker entries. It preselects the sound that
 * NotificationChannelController currently stores for that pair and shows the dialog. When the user
 * picks a sound, the same controller saves it and the caller's callback runs.
 */
package com.obrato.app.ui.soundpicker

import android.content.Context
import android.net.Uri

import androidx.fragment.app.FragmentManager

import com.obrato.app.R
import com.obrato.app.services.push.NotificationChannelController

import xyz.aprildown.ultimateringtonepicker.RingtonePickerDialog
import xyz.aprildown.ultimateringtonepicker.UltimateRingtonePicker

class SoundPickerDialog(private val context: Context, private val fragmentManager: FragmentManager) {

    /**
     * Display names, paired by index with the raw resource names below; the values array needs at
     * least as many items as this one, or building the entries throws an index error.
     */
    private val notificationSoundNames = context.resources.getStringArray(R.array.ringtones)
    private val notificationSoundValues = context.resources.getStringArray(R.array.ringtones_values)

    private val notificationChannelController: NotificationChannelController =
        NotificationChannelController(context)

    fun pickSound(organizationID: Int, eventSeverityLevel: Int? = null, soundSelected: () -> Unit) {
        val defaultNotificationSounds = mutableListOf<UltimateRingtonePicker.RingtoneEntry>()
        notificationSoundNames.forEachIndexed { index, name ->
            val soundURI =
                Uri.parse("android.resource://${context.packageName}/raw/${notificationSoundValues[index]}")
            val ringtoneEntry = UltimateRingtonePicker.RingtoneEntry(soundURI, name)
            defaultNotificationSounds.add(ringtoneEntry)
        }

        // The one preselected entry is the sound currently stored for this organization and
        // severity level, so the dialog opens on the existing choice.
        val settings = UltimateRingtonePicker.Settings(
            listOf(notificationChannelController.getSelectedNotificationSoundURI(organizationID, eventSeverityLevel)),
            false,
            false,
            systemRingtonePicker = UltimateRingtonePicker.SystemRingtonePicker(
                customSection = UltimateRingtonePicker.SystemRingtonePicker.CustomSection(false, true, true),
                defaultSection = UltimateRingtonePicker.SystemRingtonePicker.DefaultSection(
                    true,
                    notificationChannelController.defaultNotificationSoundURI,
                    notificationChannelController.defaultNotificationSoundName,
                    defaultNotificationSounds
                ),
                silentSection = emptyList()
            ),
            deviceRingtonePicker = UltimateRingtonePicker.DeviceRingtonePicker(
                listOf(UltimateRingtonePicker.RingtoneCategoryType.All),
                false
            ),
        )
        val dialog =
            RingtonePickerDialog.createEphemeralInstance(
                settings,
                context.getString(R.string.settings_notification_sound_picker),
                object : UltimateRingtonePicker.RingtonePickerListener {
                    override fun onRingtonePicked(ringtones: List<UltimateRingtonePicker.RingtoneEntry>) {
                        // An empty pick list returns early, so nothing is saved and soundSelected
                        // is not called; if several entries come back, only the first is kept.
                        val ringtone = ringtones.asIterable().firstOrNull() ?: return
                        // The severity level is passed on as given, null included, so the save
                        // targets the same organization and level the preselection was read from.
                        notificationChannelController.setNotificationSound(
                            organizationID,
                            ringtone.name,
                            ringtone.uri,
                            eventSeverityLevel
                        )
                        // Runs only after the sound has been handed to the controller, so the
                        // caller can refresh from the stored value.
                        soundSelected()
                    }
                })

        dialog.show(fragmentManager, null)
    }
}
