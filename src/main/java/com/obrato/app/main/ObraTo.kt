/*
 * Sets up process-wide libraries when the app starts and holds the shared string constants for
 * chat addressing, broadcast actions and their extras, log tags and SharedPreferences keys. The
 * Application subclass runs once per process before any activity or service, so XMPP support, the
 * support chat SDK and emoji rendering are ready before other code uses them. The companion
 * returns a per-device identifier.
 */
package com.obrato.app.main

import android.app.Application
import android.content.Context
import android.provider.Settings
import com.vanniktech.emoji.EmojiManager
import com.vanniktech.emoji.google.GoogleEmojiProvider
import im.crisp.client.external.Crisp
import org.jivesoftware.smack.android.AndroidSmackInitializer

/**
 * Chat server domain; the conference, push and flow values below are built on the same domain,
 * while CHAT_JID holds a name, not a domain.
 */
const val CHAT_HOST: String = "messaging.example"
const val CHAT_CONFERENCE: String = "conference.messaging.example"
const val CHAT_PUSH_SERVER: String = "push.messaging.example"
const val CHAT_FLOW_JID: String = "admin@messaging.example"
const val CHAT_JID: String = "chatJID"

class ObraTo : Application() {
    override fun onCreate() {
        super.onCreate()
        // Smack's Android initializer has to run before any XMPP connection is created in this
        // process.
        AndroidSmackInitializer.initialize(applicationContext)
        Crisp.configure(applicationContext, "YOUR_CRISP_WEBSITE_ID")
        // The emoji provider must be installed before any emoji view is inflated, so it is done
        // here at startup.
        EmojiManager.install(GoogleEmojiProvider())
    }

    companion object {
        /**
         * ANDROID_ID stays the same for a given signing key, user and device, so on Android 8 and
         * later it survives reinstalls.
         */
        fun getDeviceID(context: Context): String {
            return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        }
    }
}

// Broadcasts, messages and keys

// Broadcasts
const val BROADCAST_UPDATE_AVAILABILITY = "updateAvailability"
const val OPEN_OVERVIEW_FRAGMENT = "openOverviewFragment"
const val BROADCAST_NEW_MESSAGE = "newMessage"
const val BROADCAST_NEW_MESSAGE_JID = "jid"
const val BROADCAST_ALARM_ANSWERED = "alarmAnswered"
const val BROADCAST_UPDATE_SCHEDULED_AVAILABILITY_CHANGES = "updateScheduledAvailabilityChanges"
const val BROADCAST_FINISH_OVERVIEW = "finishOverview"
const val BROADCAST_MESSAGE_STATUS_UPDATED = "messageStatusUpdated"
const val BROADCAST_MESSAGE_STATUS_UPDATED_MESSAGEID = "messageID"
const val BROADCAST_MESSAGE_STATUS_UPDATED_NEWSTATUS = "newStatus"
const val BROADCAST_UPDATE_RECURRING_AVAILABILITY_CHANGES = "updateRecurringAvailabilityChanges"
const val BROADCAST_CHATS_UPDATED = "chatsUpdated"
const val BROADCAST_APPOINTMENT_ANSWERED = "appointmentAnswered"

// Log tags
const val LOG_TAG = "GACOM"
/**
 * Every tag starts with the base LOG_TAG prefix, so one logcat filter on that prefix catches all
 * of them.
 */
const val LOG_TAG_GEOFENCE = "GACOM-GEOFENCE"
const val LOG_TAG_GEOFENCE_AVAILABILITY = "GACOM-GEOFENCE-AVAILABILITY"
const val LOG_TAG_GEOFENCE_ORGANIZATION = "GACOM-GEOFENCE-ORGANIZATION"
const val LOG_TAG_CHAT = "GACOM-CHAT"

// Availability
const val AVAILABILITY_ORGANIZATION = "organization"

// SharedPreferences
const val SP_USER = "user"
/**
 * Renaming any of these keys makes values saved under the old name unreachable.
 */
const val SP_DEVICE_ID = "deviceID"
const val SP_OVERLAY_ENABLED = "overlayEnabled"
const val SP_OVERLAY_ENABLED_LOCKSCREEN = "overlayEnabledLockscreen"
const val SP_WEBVIEW_SETTINGS_OPENED_COUNT = "webviewSettingsOpenedCount"
const val SP_JWT = "jwt"
const val SP_USER_ID = "userID"
const val SP_FORCE_SOUND = "forceSound"
const val SP_RATING_ALARMS_RECEIVED = "alarmsReceived"
const val SP_FCM_TOKEN = "fcmToken"
const val SP_CHAT_DATABASE_PASSWORD = "chatDatabasePassword"
const val SP_CHAT_CREDENTIALS_USERNAME = "chatCredentialsUsername"
const val SP_CHAT_CREDENTIALS_PASSWORD = "chatCredentialsPassword"
const val SP_USER_AVATAR_URL = "userAvatarURL"
const val SP_BIOMETRICS_ENABLED = "biometricsEnabled"
