// Stand-in for UltimateRingtonePicker (xyz.aprildown.ultimateringtonepicker), which the package
// registry does not serve: the settings and result types that RingtonePickerDialog works from.
// Sounds the user adds from their own files (the custom section) are not offered.
package xyz.aprildown.ultimateringtonepicker

import android.net.Uri

object UltimateRingtonePicker {

    data class RingtoneEntry(val uri: Uri, val name: String)

    data class Settings(
        val preSelectUris: List<Uri>,
        val enableMultiSelect: Boolean,
        /** Plays an entry briefly when it is tapped. */
        val playPreview: Boolean,
        val systemRingtonePicker: SystemRingtonePicker? = null,
        val deviceRingtonePicker: DeviceRingtonePicker? = null,
    )

    data class SystemRingtonePicker(
        val customSection: CustomSection,
        val defaultSection: DefaultSection,
        /** Entries listed first, e.g. a "silent" choice. */
        val silentSection: List<RingtoneEntry>,
    ) {
        /** Accepted for its shape only: this stand-in never lists custom sounds. */
        data class CustomSection(val show: Boolean, val launchFilePicker: Boolean, val allowRemove: Boolean)

        data class DefaultSection(
            val showDefault: Boolean,
            val defaultUri: Uri?,
            val defaultTitle: CharSequence?,
            val additionalRingtones: List<RingtoneEntry>,
        )
    }

    /** Audio files on the device, read from MediaStore. */
    data class DeviceRingtonePicker(val categories: List<RingtoneCategoryType>, val alwaysUseFilePicker: Boolean)

    /**
     * Only All exists here; the library also has Artist, Album and Folder.
     */
    enum class RingtoneCategoryType { All }

    interface RingtonePickerListener {
        fun onRingtonePicked(ringtones: List<RingtoneEntry>)
    }
}
