// Stand-in for UltimateRingtonePicker's RingtonePickerDialog (xyz.aprildown.ultimateringtonepicker),
// which the package registry does not serve: a DialogFragment listing the given entries, the
// system notification sounds (RingtoneManager) and, if asked, the device's audio files, and
// handing the chosen ones to the listener when OK is pressed.
package xyz.aprildown.ultimateringtonepicker

import android.app.AlertDialog
import android.app.Dialog
import android.content.ContentUris
import android.content.Context
import android.content.DialogInterface
import android.media.Ringtone
import android.media.RingtoneManager
import android.os.Bundle
import android.provider.MediaStore
import androidx.fragment.app.DialogFragment
import xyz.aprildown.ultimateringtonepicker.UltimateRingtonePicker.RingtoneEntry

class RingtonePickerDialog : DialogFragment() {
    private var settings: UltimateRingtonePicker.Settings? = null
    private var dialogTitle: CharSequence? = null
    private var listener: UltimateRingtonePicker.RingtonePickerListener? = null
    private var preview: Ringtone? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Ephemeral: a re-created instance has lost its settings and listener, so it closes.
        if (settings == null || listener == null) {
            showsDialog = false
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val settings = settings ?: return AlertDialog.Builder(context).create()
        val entries = collectEntries(context, settings)
        val names = entries.map { it.name }.toTypedArray()
        val builder = AlertDialog.Builder(context)
            .setTitle(dialogTitle)
            .setNegativeButton(android.R.string.cancel, null)
        if (settings.enableMultiSelect) {
            val checked = BooleanArray(entries.size) { entries[it].uri in settings.preSelectUris }
            builder.setMultiChoiceItems(names, checked) { _, which, isChecked ->
                checked[which] = isChecked
                if (isChecked) play(context, entries[which])
            }.setPositiveButton(android.R.string.ok) { _, _ ->
                deliver(entries.filterIndexed { index, _ -> checked[index] })
            }
        } else {
            var selected = entries.indexOfFirst { it.uri in settings.preSelectUris }
            builder.setSingleChoiceItems(names, selected) { _, which ->
                selected = which
                play(context, entries[which])
            }.setPositiveButton(android.R.string.ok) { _, _ ->
                if (selected >= 0) deliver(listOf(entries[selected]))
            }
        }
        return builder.create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        stopPreview()
        super.onDismiss(dialog)
    }

    private fun deliver(picked: List<RingtoneEntry>) {
        stopPreview()
        listener?.onRingtonePicked(picked)
    }

    private fun play(context: Context, entry: RingtoneEntry) {
        if (settings?.playPreview != true) return
        stopPreview()
        preview = RingtoneManager.getRingtone(context, entry.uri)?.also { it.play() }
    }

    private fun stopPreview() {
        preview?.stop()
        preview = null
    }

    private fun collectEntries(context: Context, settings: UltimateRingtonePicker.Settings): List<RingtoneEntry> {
        val entries = mutableListOf<RingtoneEntry>()
        settings.systemRingtonePicker?.let { system ->
            entries += system.silentSection
            val default = system.defaultSection
            if (default.showDefault && default.defaultUri != null) {
                entries += RingtoneEntry(default.defaultUri, default.defaultTitle?.toString() ?: "Default")
            }
            entries += default.additionalRingtones
            entries += systemSounds(context)
        }
        // Only the All category adds anything here, and it adds a flat list of every audio file;
        // the library instead lets the user browse its other device categories, such as artist,
        // album and folder.
        settings.deviceRingtonePicker?.let { device ->
            if (UltimateRingtonePicker.RingtoneCategoryType.All in device.categories) entries += deviceAudio(context)
        }
        return entries.distinctBy { it.uri }
    }

    private fun systemSounds(context: Context): List<RingtoneEntry> = try {
        // This always lists notification sounds and ignores the ringtone types in the system
        // picker settings, unlike the library, which lists the system types asked for.
        val manager = RingtoneManager(context).apply { setType(RingtoneManager.TYPE_NOTIFICATION) }
        val sounds = mutableListOf<RingtoneEntry>()
        manager.cursor?.use { cursor ->
            while (cursor.moveToNext()) {
                sounds += RingtoneEntry(
                    manager.getRingtoneUri(cursor.position),
                    cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX)
                )
            }
        }
        sounds
    } catch (e: RuntimeException) {
        emptyList()
    }

    /**
     * Unlike the library, this never asks for media read permission: without it the query throws,
     * and the device part of the list is simply empty.
     */
    private fun deviceAudio(context: Context): List<RingtoneEntry> = try {
        val base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        val projection = arrayOf(MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE)
        val audio = mutableListOf<RingtoneEntry>()
        context.contentResolver.query(base, projection, null, null, MediaStore.Audio.Media.TITLE)?.use { cursor ->
            while (cursor.moveToNext()) {
                audio += RingtoneEntry(ContentUris.withAppendedId(base, cursor.getLong(0)), cursor.getString(1))
            }
        }
        audio
    } catch (e: RuntimeException) {
        // No permission to read media, or no media provider.
        emptyList()
    }

    companion object {
        @JvmStatic
        fun createEphemeralInstance(
            settings: UltimateRingtonePicker.Settings,
            dialogTitle: CharSequence,
            listener: UltimateRingtonePicker.RingtonePickerListener
        ): RingtonePickerDialog = RingtonePickerDialog().also {
            it.settings = settings
            it.dialogTitle = dialogTitle
            it.listener = listener
        }
    }
}
