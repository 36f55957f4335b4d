/*
 * Builds and posts the alarm notifications for one organization from alarm data, an icon,
 * locations and a confirm token captured at construction. showInitialAlarmNotification posts a
 * generic notification from just an id and severity. showAlarmNotification posts the full alarm
 * with accept and reject actions that carry every captured value to NotificationBroadcastReceiver.
 * showProgressNotification and showSuccessNotification post under the same alarm id, so each call
 * replaces whatever that alarm currently shows. Each method returns early without the
 * POST_NOTIFICATIONS permission, and all but the first also return early when no alarm was
 * supplied. Alarm and OrganizationLocation implement Parcelable so they can travel as intent
 * extras.
 */
package com.obrato.app.services.push

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.location.Location
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.obrato.app.R
import com.obrato.app.graphql.AlarmNotificationQuery
import com.obrato.app.ui.alarms.AlarmDetailsActivity

/**
 * Values are fixed per instance, so every notification built by one controller shows the same
 * alarm, icon, locations and token; alarm may be null, which makes every method except
 * showInitialAlarmNotification post nothing.
 */
class NotificationController(
    private val context: Context,
    private val organizationID: Int,
    private val alarm: Companion.Alarm?,
    private val organizationIcon: Bitmap?,
    private val organizationLocation: Companion.OrganizationLocation?,
    private val confirmToken: String?,
    private val deviceLocation: Location?,
) {
    /**
     * Created once per controller; supplies the channel id for every builder and the
     * override-sound call.
     */
    private val notificationChannelController = NotificationChannelController(context)

    /**
     * Needs only the id and severity, so it shows fixed generic strings rather than alarm details;
     * because it posts under alarmID, a later showAlarmNotification for the same alarm replaces
     * it.
     */
    fun showInitialAlarmNotification(alarmID: Int, eventSeverityLevel: Int?) {
        // The permission check runs first, so without it neither the sound nor the notification
        // happens.
        if (ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS
            )
            != PackageManager.PERMISSION_GRANTED
        ) {
            Log.w("GACOM", "notifications disabled")
            return
        }

        // Played before posting; the delete intent below routes dismissal to
        // NotificationDismissedBroadcastReceiver, which stops OverrideMediaPlayer.
        notificationChannelController.playOverrideSound(organizationID, eventSeverityLevel)

        // Request code alarmID with FLAG_UPDATE_CURRENT gives each alarm its own content
        // PendingIntent, while the delete intent uses -1 for every alarm and so shares one
        // PendingIntent, which carries no extras.
        val builder = NotificationCompat.Builder(
            context,
            notificationChannelController.getNotificationChannel(organizationID, eventSeverityLevel)
        )
            .setSmallIcon(R.drawable.ic_logo)
            .setContentTitle(context.getString(R.string.notification_generic_alarm_title))
            .setContentText(context.getString(R.string.notification_generic_alarm_text))
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(context.getString(R.string.notification_generic_alarm_text))
            )
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            .setAutoCancel(true)
            .setOnlyAlertOnce(true)
            .setContentIntent(

                PendingIntent.getActivity(
                    context,
                    alarmID,
                    Intent(context, AlarmDetailsActivity::class.java).apply {
                        // The same key is used in showAlarmNotification, so the details screen
                        // gets the id from either notification.
                        putExtra("alarm_id", alarmID)
                    },
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            )
            .setDeleteIntent(
                PendingIntent.getBroadcast(
                    context,
                    -1,
                    Intent(
                        context,
                        NotificationDismissedBroadcastReceiver::class.java
                    ),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            )

        NotificationManagerCompat.from(context).notify(alarmID, builder.build())
    }

    /**
     * isFirstNotification gates only the sound, so re-posting the same alarm updates the text
     * without restarting playback; setOnlyAlertOnce keeps such updates from alerting again.
     */
    fun showAlarmNotification(isFirstNotification: Boolean) {
        if (ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS
            )
            != PackageManager.PERMISSION_GRANTED
        ) {
            Log.w("GACOM", "notifications disabled")
            return
        }
        // Local non-null copy of the property; a controller built without an alarm posts nothing
        // here.
        val alarm = alarm ?: return

        if (isFirstNotification) {
            notificationChannelController.playOverrideSound(
                organizationID,
                alarm.eventSeverityLevel
            )
        }

        // Title example: icon "⚠", name "High", event "Fire" gives "⚠ High: Fire"; if either the
        // icon or the name is null, only "Fire" is shown.
        val builder = NotificationCompat.Builder(
            context,
            notificationChannelController.getNotificationChannel(
                organizationID,
                this.alarm.eventSeverityLevel
            )
        )
            .setSmallIcon(R.drawable.ic_logo)
            .setLargeIcon(organizationIcon)
            .setContentTitle(
                if (this.alarm.eventSeverityIcon != null && this.alarm.eventSeverityName != null)
                    this.alarm.eventSeverityIcon + " " + this.alarm.eventSeverityName + ": " + this.alarm.eventName
                else
                    this.alarm.eventName
            )
            .setContentText(this.alarm.message)
            .setSubText(this.alarm.organizationName)
            .setStyle(NotificationCompat.BigTextStyle().bigText(this.alarm.message))
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            .setAutoCancel(true)
            .setOnlyAlertOnce(true)
            .setContentIntent(

                PendingIntent.getActivity(
                    context,
                    alarm.id,
                    Intent(context, AlarmDetailsActivity::class.java).apply {
                        // Reads the same alarm id that serves as the request code above.
                        putExtra("alarm_id", this@NotificationController.alarm.id)
                    },
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            )
            .setDeleteIntent(
                PendingIntent.getBroadcast(
                    context,
                    -1,
                    Intent(
                        context,
                        NotificationDismissedBroadcastReceiver::class.java
                    ),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            )

        // A negative id marks the test alarm, which cannot be answered, so no accept or reject
        // actions are added.
        if (this.alarm.id >= 0) {
            // Each alarm's accept and reject get their own request codes (2 * id and 2 * id + 1),
            // so every notification keeps the PendingIntents carrying its own alarm and token.
            builder
                .addAction(
                    0,
                    context.getString(R.string.notification_action_accept),
                    PendingIntent.getBroadcast(
                        context,
                        2 * alarm.id,
                        Intent(
                            context,
                            NotificationBroadcastReceiver::class.java
                        ).apply {
                            // Whole objects go into the extras, which is why Alarm and
                            // OrganizationLocation are Parcelable; Bitmap and Location are
                            // Parcelable too, and null values are put as they are.
                            putExtra("alarm", this@NotificationController.alarm)
                            // This answer string is the only extra that differs between the accept
                            // and reject intents.
                            putExtra("alarm_answer", "yes")
                            putExtra("organization_icon", organizationIcon)
                            putExtra("organization_location", organizationLocation)
                            putExtra("confirm_token", confirmToken)
                            putExtra("device_location", deviceLocation)
                        },
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    ),
                )
                .addAction(
                    0,
                    context.getString(R.string.notification_action_reject),
                    PendingIntent.getBroadcast(
                        context,
                        2 * alarm.id + 1,
                        Intent(
                            context,
                            NotificationBroadcastReceiver::class.java
                        ).apply {
                            putExtra("alarm", this@NotificationController.alarm)
                            putExtra("alarm_answer", "no")
                            putExtra("organization_icon", organizationIcon)
                            putExtra("organization_location", organizationLocation)
                            putExtra("confirm_token", confirmToken)
                            putExtra("device_location", deviceLocation)
                        },
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    ),
                )
        }

        // Posted under alarm.id, replacing an initial generic notification for the same alarm.
        NotificationManagerCompat.from(context).notify(alarm.id, builder.build())
    }

    /**
     * Replaces the notification under alarm.id with an indeterminate spinner, setProgress(0, 0,
     * true); setOngoing stops the user swiping it away, and without actions or intents it cannot
     * trigger another answer.
     */
    fun showProgressNotification() {
        if (ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS
            )
            != PackageManager.PERMISSION_GRANTED
        ) {
            Log.w("GACOM", "notifications disabled")
            return
        }
        val alarm = alarm ?: return

        val notification = NotificationCompat.Builder(
            context,
            notificationChannelController.getNotificationChannel(
                organizationID,
                this.alarm.eventSeverityLevel
            )
        )
            .setSmallIcon(R.drawable.ic_logo)
            .setContentTitle(context.getString(R.string.notification_progress_title))
            .setProgress(0, 0, true)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .build()

        NotificationManagerCompat.from(context).notify(alarm.id, notification)
    }

    /**
     * Replaces the progress notification under the same id, then removes itself five seconds
     * later.
     */
    fun showSuccessNotification() {
        if (ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS
            )
            != PackageManager.PERMISSION_GRANTED
        ) {
            Log.w("GACOM", "notifications disabled")
            return
        }
        val alarm = alarm ?: return

        val notification = NotificationCompat.Builder(
            context,
            notificationChannelController.getNotificationChannel(
                organizationID,
                this.alarm.eventSeverityLevel
            )
        )
            .setSmallIcon(R.drawable.ic_logo)
            .setContentTitle(context.getString(R.string.notification_success_title))
            .setContentText(context.getString(R.string.notification_success_text))
            .setOnlyAlertOnce(true)
            .build()

        NotificationManagerCompat.from(context).notify(alarm.id, notification)

        // Posting on the main looper works from any calling thread; after 5000 ms it cancels
        // whatever is then posted under this id, including a notification posted after this one.
        Handler(Looper.getMainLooper()).postDelayed({
            NotificationManagerCompat.from(context).cancel(this.alarm.id)
        }, 5000)
    }

    companion object {
        /**
         * Flattened copy of the query result that can be parcelled; writeToParcel and
         * createFromParcel must read and write the same fields in the same order.
         */
        data class Alarm(
            val id: Int,
            val organizationID: Int,
            val organizationName: String,
            val eventName: String,
            val message: String,
            val eventSeverityIcon: String?,
            val eventSeverityName: String?,
            val eventSeverityLevel: Int?
        ) : Parcelable {
            /**
             * All three severity fields become null together when the event has no severity.
             */
            constructor(source: AlarmNotificationQuery.Alarm) : this(
                id = source.id,
                organizationID = source.organization.id,
                organizationName = source.organization.name,
                eventName = source.event.name,
                message = source.message,
                eventSeverityIcon = source.event.severity?.icon,
                eventSeverityName = source.event.severity?.name,
                eventSeverityLevel = source.event.severity?.level,
            )

            /**
             * Field order here is the wire format; writeString accepts null, so the two optional
             * strings need no marker.
             */
            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeInt(id)
                dest.writeInt(organizationID)
                dest.writeString(organizationName)
                dest.writeString(eventName)
                dest.writeString(message)
                dest.writeString(eventSeverityIcon)
                dest.writeString(eventSeverityName)
                // Presence marker (0 = null, 1 = value follows)
                if (eventSeverityLevel == null) {
                    dest.writeInt(0)
                } else {
                    dest.writeInt(1)
                    dest.writeInt(eventSeverityLevel)
                }
            }

            /**
             * No file descriptors are written, so 0.
             */
            override fun describeContents(): Int = 0

            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<Alarm> = object : Parcelable.Creator<Alarm> {
                    // The three required strings were written from non-null fields, so !! holds;
                    // for the level, a written 1, 3 reads back 3 and a written 0 reads back null.
                    override fun createFromParcel(parcel: Parcel): Alarm {
                        return Alarm(
                            id = parcel.readInt(),
                            organizationID = parcel.readInt(),
                            organizationName = parcel.readString()!!,
                            eventName = parcel.readString()!!,
                            message = parcel.readString()!!,
                            eventSeverityIcon = parcel.readString(),
                            eventSeverityName = parcel.readString(),
                            eventSeverityLevel = if (parcel.readInt() == 0) null else parcel.readInt(),
                        )
                    }

                    // Used by Parcel when an array of Alarm is unparcelled.
                    override fun newArray(size: Int): Array<Alarm?> {
                        return arrayOfNulls(size)
                    }
                }
            }
        }

        /**
         * A plain coordinate pair made Parcelable for intent extras.
         */
        data class OrganizationLocation(
            val latitude: Double,
            val longitude: Double
        ) : Parcelable {
            /**
             * A missing organization location falls back to 0.0, 0.0 for both coordinates.
             */
            constructor(source: AlarmNotificationQuery.Alarm) : this(
                latitude = source.organization.location?.latitude ?: 0.0,
                longitude = source.organization.location?.longitude ?: 0.0
            )

            /**
             * Latitude is written first, and createFromParcel reads it first.
             */
            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeDouble(latitude)
                dest.writeDouble(longitude)
            }

            override fun describeContents(): Int = 0

            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<OrganizationLocation> =
                    object : Parcelable.Creator<OrganizationLocation> {
                        override fun createFromParcel(parcel: Parcel): OrganizationLocation {
                            return OrganizationLocation(
                                latitude = parcel.readDouble(),
                                longitude = parcel.readDouble(),
                            )
                        }

                        override fun newArray(size: Int): Array<OrganizationLocation?> {
                            return arrayOfNulls(size)
                        }
                    }
            }
        }
    }
}
