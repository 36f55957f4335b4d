package com.obrato.app.services.push

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import com.obrato.app.R
import java.io.IOException

/**
 * Holds only the context; all state is read from and written to the default SharedPreferences on
 * each call, so separate instances share the same settings.
 */
class NotificationChannelController(private val context: Context) {
    /**
     * Display name for the bundled sound, read from resources on each access; it is the fallback
     * whenever no name is stored.
     */
    val defaultNotificationSoundName: String
        get() = context.getString(R.string.list_default)

    /**
     * Points at the raw resource alert_default inside this app's package and is rebuilt on each
     * access; it is also the sound written back when a chosen sound cannot be read.
     */
    val defaultNotificationSoundURI: Uri
        get() = Uri.parse(
            "android.resource://" +
                    context.packageName.toString() +
                    "/raw/alert_default"
        )

    /**
     * Resolves the stored display name, preferring the severity-specific entry, then the
     * organization entry, then the global entry, then the bundled default name.
     */
    fun getSelectedNotificationSoundName(organizationID: Int,
                                         eventSeverityLevel: Int? = null): String {
        // Organization 0 is the global entry, which has no severity variant, so any severity
        // passed with it is dropped.
        val eventSeverityLevelOrNull = if (organizationID == 0) null else eventSeverityLevel

        // Neither the severity-specific nor the organization-level name is stored, so this falls
        // back to the global name and then to the bundled default name.
        if (organizationID != 0 &&
            !PreferenceManager.getDefaultSharedPreferences(context).contains(
                sharedPreferencesSoundName(organizationID, eventSeverityLevel)
            ) &&
            !PreferenceManager.getDefaultSharedPreferences(context).contains(
                sharedPreferencesSoundName(organizationID, null)
            )
        ) {
            return PreferenceManager.getDefaultSharedPreferences(context).getString(
                sharedPreferencesSoundName(0, null),
                defaultNotificationSoundName
            ) ?: defaultNotificationSoundName
        } else if (organizationID != 0 &&
            !PreferenceManager.getDefaultSharedPreferences(context).contains(
                sharedPreferencesSoundName(organizationID, eventSeverityLevel)
            ) &&
            PreferenceManager.getDefaultSharedPreferences(context).contains(
                sharedPreferencesSoundName(organizationID, null)
            )
        ) {
            // Only the organization-level name exists, so it stands in for the missing severity
            // entry.
            return PreferenceManager.getDefaultSharedPreferences(context).getString(
                sharedPreferencesSoundName(organizationID, null),
                defaultNotificationSoundName
            ) ?: defaultNotificationSoundName
        } else {
            // Reached for organization 0, when the severity-specific key exists, or when severity
            // is null and the organization key exists (with a null severity, the first two tests
            // check the same key).
            return PreferenceManager.getDefaultSharedPreferences(context).getString(
                sharedPreferencesSoundName(organizationID, eventSeverityLevelOrNull),
                defaultNotificationSoundName
            ) ?: defaultNotificationSoundName
        }
    }

    /**
     * Mirrors getSelectedNotificationSoundName on the URI keys. Example: organization 4, severity
     * 2, with only notificationSoundURI_4 stored: the first test fails and the second passes, so
     * that URI is returned. With nothing stored, the result is the global URI or else the bundled
     * one.
     */
    fun getSelectedNotificationSoundURI(organizationID: Int,
                                        eventSeverityLevel: Int? = null): Uri {
        val eventSeverityLevelOrNull = if (organizationID == 0) null else eventSeverityLevel

        if (organizationID != 0 &&
            !PreferenceManager.getDefaultSharedPreferences(context).contains(
                sharedPreferencesSoundURI(organizationID, eventSeverityLevel)
            ) &&
            !PreferenceManager.getDefaultSharedPreferences(context).contains(
                sharedPreferencesSoundURI(organizationID, null)
            )
        ) {
            return Uri.parse(
                PreferenceManager.getDefaultSharedPreferences(context).getString(
                    sharedPreferencesSoundURI(0, null),
                    defaultNotificationSoundURI.toString()
                )
            ) ?: defaultNotificationSoundURI
        } else if (organizationID != 0 &&
            !PreferenceManager.getDefaultSharedPreferences(context).contains(
                sharedPreferencesSoundURI(organizationID, eventSeverityLevel)
            ) &&
            PreferenceManager.getDefaultSharedPreferences(context).contains(
                sharedPreferencesSoundURI(organizationID, null)
            )
        ) {
            return Uri.parse(
                PreferenceManager.getDefaultSharedPreferences(context).getString(
                    sharedPreferencesSoundURI(organizationID, null),
                    defaultNotificationSoundURI.toString()
                )
            ) ?: defaultNotificationSoundURI
        } else {
            return Uri.parse(
                PreferenceManager.getDefaultSharedPreferences(context).getString(
                    sharedPreferencesSoundURI(organizationID, eventSeverityLevelOrNull),
                    defaultNotificationSoundURI.toString()
                )
            ) ?: defaultNotificationSoundURI
        }
    }

    /**
     * Both keys are written before the channel is rebuilt. setupNotificationChannel reads the URI
     * back, and usesDefaultNotificationChannel checks the URI key, so this new entry is what gives
     * the organization or severity its own channel.
     */
    fun setNotificationSound(organizationID: Int,
                             name: String,
                             uri: Uri,
                             eventSeverityLevel: Int? = null) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putString(sharedPreferencesSoundName(organizationID, eventSeverityLevel), name)
            .putString(sharedPreferencesSoundURI(organizationID, eventSeverityLevel), uri.toString()).apply()

        setupNotificationChannel(organizationID, eventSeverityLevel)
    }

    fun resetNotificationSound(organizationID: Int,
                               eventSeverityLevel: Int? = null) {
        // The channel is deleted while the keys still exist, because its name is resolved from
        // them. Removing the keys first would make the name resolve to the default channel and
        // delete that instead. No replacement is created here; the next getNotificationChannel
        // call creates whichever channel then applies.
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.deleteNotificationChannel(getNotificationChannelName(organizationID, eventSeverityLevel))

        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .remove(sharedPreferencesSoundName(organizationID, eventSeverityLevel))
            .remove(sharedPreferencesSoundURI(organizationID, eventSeverityLevel))
            .apply()
    }

    fun getCurrentNotificationVibration(): Boolean {
        // Vibration is on when the setting has never been stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
            SP_NOTIFICATION_VIBRATION,
            true
        )
    }

    fun setNotificationVibration(active: Boolean) {
        // Returns early when the value is unchanged, so no channels are rebuilt needlessly.
        if (getCurrentNotificationVibration() == active) return
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putBoolean(SP_NOTIFICATION_VIBRATION, active).apply()

        // The default channel is rebuilt first. Its URI key has no trailing underscore, so the
        // scan below never matches it.
        setupNotificationChannel(0)

        // Recreate every channel that has its own sound stored
        val prefix = String.format("%s_", SP_NOTIFICATION_SOUND_URI)
        // Keys look like notificationSoundURI_<org> or notificationSoundURI_<org>_<severity>. For
        // notificationSoundURI_12_3 the value is 12_3, giving organization 12 and severity 3;
        // notificationSoundURI_12 gives organization 12 with no severity.
        PreferenceManager.getDefaultSharedPreferences(context).all
            .filter { it.key.startsWith(prefix) }
            .forEach {
                val value = it.key.removePrefix(prefix)

                var organizationID = 0
                var eventSeverityLevel: Int? = null
                if (value.contains("_")) {
                    val split = value.split("_")
                    // An entry whose parts are not integers is skipped rather than failing;
                    // return@forEach moves on to the next key.
                    organizationID = try {
                        split[0].toInt()
                    } catch (_: NumberFormatException) {
                        return@forEach
                    }

                    eventSeverityLevel = try {
                        split[1].toInt()
                    } catch (_: NumberFormatException) {
                        return@forEach
                    }
                } else {
                    organizationID = try {
                        value.toInt()
                    } catch (_: NumberFormatException) {
                        return@forEach
                    }
                }

                setupNotificationChannel(organizationID, eventSeverityLevel)
            }
    }

    /**
     * Returns the ID to post a notification to for this organization and severity. It creates the
     * channel if it is missing and replaces an unreadable custom sound with the bundled one.
     */
    fun getNotificationChannel(organizationID: Int,
                               eventSeverityLevel: Int? = null): String {
        var notificationChannelName = getNotificationChannelName(organizationID, eventSeverityLevel)

        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notificationChannel = notificationManager.getNotificationChannel(
            notificationChannelName
        )

        // When the channel is missing, for example after resetNotificationSound or on first use,
        // it is built here. The name is then resolved again because building it raises the
        // counter.
        if (notificationChannel == null) {
            if (usesDefaultNotificationChannel(organizationID, eventSeverityLevel)) {
                setupNotificationChannel(0)
            } else {
                setupNotificationChannel(organizationID, eventSeverityLevel)
            }

            notificationChannelName = getNotificationChannelName(organizationID, eventSeverityLevel)
        }

        if (notificationChannel != null &&
            notificationChannel.sound != null &&
            notificationChannel.sound.toString().startsWith("content://")
        ) {
            // On Android 13 and later, reading audio needs READ_MEDIA_AUDIO; below that it needs
            // READ_EXTERNAL_STORAGE. Without the permission, the sound is reset to the bundled
            // one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                ActivityCompat.checkSelfPermission(
                    context,
                    Manifest.permission.READ_MEDIA_AUDIO
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // For a nonzero organization this stores organization-specific keys even when the
                // default channel was in use, so afterwards this organization or severity has its
                // own channel. The name is re-resolved because that channel was just rebuilt.
                setNotificationSound(
                    organizationID,
                    defaultNotificationSoundName,
                    defaultNotificationSoundURI,
                    eventSeverityLevel
                )

                return getNotificationChannelName(organizationID, eventSeverityLevel)
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU &&
                ActivityCompat.checkSelfPermission(
                    context,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                setNotificationSound(
                    organizationID,
                    defaultNotificationSoundName,
                    defaultNotificationSoundURI,
                    eventSeverityLevel
                )

                return getNotificationChannelName(organizationID, eventSeverityLevel)
            } else {
                // A null cursor or one with no rows means the sound can no longer be found; the
                // sound was checked to be non-null above.
                val cursor =
                    context.contentResolver.query(notificationChannel.sound!!, null, null, null, null)

                var exists = false
                if (cursor != null && cursor.moveToFirst())
                    exists = true
                cursor?.close()

                if (!exists) {
                    setNotificationSound(
                        organizationID,
                        defaultNotificationSoundName,
                        defaultNotificationSoundURI,
                        eventSeverityLevel
                    )

                    return getNotificationChannelName(organizationID, eventSeverityLevel)
                }
            }
        }

        // Either the existing channel's ID or the ID of the one just created.
        return notificationChannelName
    }

    /**
     * Plays the channel's sound itself through OverrideMediaPlayer, but only while the forceSound
     * preference is on (it counts as on when never stored).
     */
    fun playOverrideSound(organizationID: Int, eventSeverityLevel: Int? = null) {
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("forceSound", true)) {
            return
        }

        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val alarmVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM)

        // Manufacturer names are compared in lowercase. On Xiaomi devices this applies only from
        // Android 12, and on Google devices only from Android 15.
        val manufacturerSpecificCondition = when (Build.MANUFACTURER.lowercase()) {
            "samsung" -> true

            "huawei" -> true

            "doogee" -> true

            "xiaomi" -> Build.VERSION.SDK_INT >= Build.VERSION_CODES.S

            "google" -> Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM

            else -> false
        }

        // On the listed devices the sound is always played manually, elsewhere only when the alarm stream is muted
        if (!manufacturerSpecificCondition && alarmVolume != 0) return

        // Resolving the ID through getNotificationChannel may create or rebuild the channel. A
        // missing channel surfaces as a NullPointerException on .sound and is swallowed, as is an
        // IOException from starting playback, so the call then does nothing.
        try {
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val notificationChannel = notificationManager.getNotificationChannel(
                getNotificationChannel(organizationID, eventSeverityLevel)
            )
            OverrideMediaPlayer.getInstance().start(context, notificationChannel.sound)
        } catch (_: IOException) {
        } catch (_: NullPointerException) {
        }
    }

    /**
     * True for organization 0, or when neither the organization-level nor the severity-level URI
     * is stored; with a null severity, both tests read the same key. Only URI keys decide this,
     * never name keys.
     */
    private fun usesDefaultNotificationChannel(organizationID: Int,
                                               eventSeverityLevel: Int? = null): Boolean {
        return organizationID == 0 ||
                (!PreferenceManager.getDefaultSharedPreferences(context).contains(
                    sharedPreferencesSoundURI(organizationID, null)
                ) &&
                        !PreferenceManager.getDefaultSharedPreferences(context).contains(
                            sharedPreferencesSoundURI(organizationID, eventSeverityLevel)
                        ))
    }

    /**
     * Builds the live channel ID from the stored counter: alarm_<n> for the default channel,
     * otherwise alarm_<org>_<severity>_<n> or alarm_<org>_<n>. Example: organization 5, severity
     * 2, counter 3 gives alarm_5_2_3.
     */
    private fun getNotificationChannelName(organizationID: Int,
                                           eventSeverityLevel: Int? = null): String {
        if (usesDefaultNotificationChannel(organizationID, eventSeverityLevel)) {
            val currentID = getCurrentNotificationChannelID(0)
            return String.format("%s_%d", NOTIFICATION_CHANNEL_PREFIX, currentID)
        }

        if (eventSeverityLevel != null) {
            val currentID = getCurrentNotificationChannelID(organizationID, eventSeverityLevel)
            return String.format(
                "%s_%d_%d_%d",
                NOTIFICATION_CHANNEL_PREFIX,
                organizationID,
                eventSeverityLevel,
                currentID
            )
        }

        val currentID = getCurrentNotificationChannelID(organizationID, null)
        return String.format("%s_%d_%d", NOTIFICATION_CHANNEL_PREFIX, organizationID, currentID)
    }

    /**
     * Same shapes as getNotificationChannelName but using the counter plus one; nothing is stored
     * here.
     */
    private fun getNextNotificationChannelName(organizationID: Int,
                                               eventSeverityLevel: Int? = null): String {
        if (usesDefaultNotificationChannel(organizationID, eventSeverityLevel)) {
            val nextID = getNextNotificationChannelID(0)
            return String.format("%s_%d", NOTIFICATION_CHANNEL_PREFIX, nextID)
        }

        if (eventSeverityLevel != null) {
            val nextID = getNextNotificationChannelID(organizationID, eventSeverityLevel)
            return String.format(
                "%s_%d_%d_%d",
                NOTIFICATION_CHANNEL_PREFIX,
                organizationID,
                eventSeverityLevel,
                nextID
            )
        }

        val nextID = getNextNotificationChannelID(organizationID, null)
        return String.format("%s_%d_%d", NOTIFICATION_CHANNEL_PREFIX, organizationID, nextID)
    }

    private fun getCurrentNotificationChannelID(organizationID: Int,
                                                eventSeverityLevel: Int? = null): Int {
        // The counter reads 0 when never stored, so the first default channel actually created is
        // alarm_1.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(
            sharedPreferencesNotificationChannelID(organizationID, eventSeverityLevel),
            0
        )
    }

    /**
     * Not persisted; only setupNotificationChannel saves the incremented value, so repeated calls
     * return the same number.
     */
    private fun getNextNotificationChannelID(organizationID: Int,
                                             eventSeverityLevel: Int? = null): Int {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(
            sharedPreferencesNotificationChannelID(organizationID, eventSeverityLevel),
            0
        ) + 1
    }

    /**
     * Key shapes are notificationSoundName for organization 0,
     * notificationSoundName_<severity>_<org> with a severity, and notificationSoundName_<org>
     * without one.
     */
    private fun sharedPreferencesSoundName(organizationID: Int,
                                           eventSeverityLevel: Int? = null): String {
        if (organizationID == 0) {
            return SP_NOTIFICATION_SOUND_NAME
        }

        if (eventSeverityLevel != null) {
            return String.format("%s_%d_%d", SP_NOTIFICATION_SOUND_NAME, eventSeverityLevel, organizationID)
        }

        return String.format("%s_%d", SP_NOTIFICATION_SOUND_NAME, organizationID)
    }

    /**
     * The notificationSoundURI_<org>_<severity> order is the one setNotificationVibration parses
     * back into numbers.
     */
    private fun sharedPreferencesSoundURI(organizationID: Int,
                                          eventSeverityLevel: Int? = null): String {
        if (organizationID == 0) {
            return SP_NOTIFICATION_SOUND_URI
        }

        if (eventSeverityLevel != null) {
            return String.format("%s_%d_%d", SP_NOTIFICATION_SOUND_URI, organizationID, eventSeverityLevel)
        }

        return String.format("%s_%d", SP_NOTIFICATION_SOUND_URI, organizationID)
    }

    /**
     * Counter keys follow the URI key shape, so each channel variant keeps its own counter.
     */
    private fun sharedPreferencesNotificationChannelID(organizationID: Int,
                                                       eventSeverityLevel: Int? = null): String {
        if (organizationID == 0) {
            return SP_NOTIFICATION_CHANNEL_ID
        }

        if (eventSeverityLevel != null) {
            return String.format("%s_%d_%d", SP_NOTIFICATION_CHANNEL_ID, organizationID, eventSeverityLevel)
        }

        return String.format("%s_%d", SP_NOTIFICATION_CHANNEL_ID, organizationID)
    }

    /**
     * Recreates the channel for this organization and severity under a fresh ID. The new ID and
     * the ID to delete are both computed from the stored counter before it is saved at the end;
     * saving first would delete the new ID instead of the old one. Example: with counter 0, this
     * creates alarm_1, deletes alarm_0 if present and stores 1; the next run creates alarm_2 and
     * deletes alarm_1.
     */
    private fun setupNotificationChannel(organizationID: Int,
                                         eventSeverityLevel: Int? = null) {
        val fullChannelName: String
        // The channel title shown to the user comes from string resources, formatted with the
        // organization and severity.
        if (organizationID == 0) {
            fullChannelName = context.getString(R.string.notification_channel_name_default)
        } else if (organizationID == 0 || eventSeverityLevel == null) {
            fullChannelName = context.getString(R.string.notification_channel_name, organizationID)
        } else {
            fullChannelName = context.getString(
                R.string.notification_channel_name_eventseveritylevel,
                organizationID,
                eventSeverityLevel
            )
        }

        val channel = NotificationChannel(
            getNextNotificationChannelName(organizationID, eventSeverityLevel),
            fullChannelName,
            NotificationManager.IMPORTANCE_HIGH
        )
        channel.description = context.getString(R.string.notification_channel_description)
        // Alarm usage ties the sound to the alarm stream; playOverrideSound later reads this same
        // sound back from the channel.
        channel.setSound(
            getSelectedNotificationSoundURI(organizationID, eventSeverityLevel),
            AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ALARM)
                .build()
        )
        if (getCurrentNotificationVibration()) {
            channel.enableVibration(true)
            // No initial delay, then 1000 ms on and 500 ms off, giving three buzzes in all.
            channel.vibrationPattern = longArrayOf(0, 1000, 500, 1000, 500, 1000)
        }
        channel.enableLights(true)
        channel.lightColor = ContextCompat.getColor(context, R.color.colorPrimary)
        channel.setBypassDnd(true)
        channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE

        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.deleteNotificationChannel(getNotificationChannelName(organizationID, eventSeverityLevel))
        notificationManager.createNotificationChannel(channel)

        // apply() updates the in-memory preferences at once, so the next name lookup in this
        // process already sees the new counter.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(
            sharedPreferencesNotificationChannelID(organizationID, eventSeverityLevel),
            getNextNotificationChannelID(organizationID, eventSeverityLevel)
        ).apply()
    }

    companion object {
        const val ORGANIZATION_ID_EVENT_ABORT = -1
        /**
         * Every channel ID starts with this prefix, followed by underscore-separated numbers.
         */
        private const val NOTIFICATION_CHANNEL_PREFIX = "alarm"
        private const val SP_NOTIFICATION_VIBRATION = "notificationVibration"
        private const val SP_NOTIFICATION_SOUND_NAME = "notificationSoundName"
        /**
         * With a trailing underscore added, this is also the prefix that setNotificationVibration
         * scans for.
         */
        private const val SP_NOTIFICATION_SOUND_URI = "notificationSoundURI"
        private const val SP_NOTIFICATION_CHANNEL_ID = "notificationChannelID"
    }
}
