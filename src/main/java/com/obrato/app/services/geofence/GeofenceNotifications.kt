/*
 * Shows and clears one geofence error notification. showGeofenceErrorNotification checks the
 * notification permission and makes sure the channel exists. It then posts a notification whose
 * tap opens OverviewActivity with the settings destination id as an extra.
 * hideGeofenceErrorNotification cancels it. Both use the same fixed id, so a later error replaces
 * the earlier one instead of stacking, and one cancel clears whatever is shown.
 */
package com.obrato.app.services.geofence

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.obrato.app.R
import com.obrato.app.ui.overview.OverviewActivity

class GeofenceNotifications(private val context: Context) {

    companion object {
        private const val NOTIFICATION_CHANNEL = "geofences"
        private const val NOTIFICATION_ID = 20220314
    }

    /**
     * Without the notification permission the error is only logged and nothing is posted.
     */
    fun showGeofenceErrorNotification(message: String) {
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            Log.w("GACOM-GEOFENCE", "notifications disabled")
            return
        }

        // This runs before every post; creating a channel whose id already exists does not add a
        // second channel.
        ensureNotificationChannel()
        // Auto-cancel removes the notification when it is tapped. Only-alert-once keeps repeated
        // posts under the same id from sounding again while the notification is still shown.
        val builder = NotificationCompat.Builder(context, NOTIFICATION_CHANNEL)
            .setSmallIcon(R.drawable.ic_logo)
            .setContentTitle(context.getString(R.string.geofences_notification_error_title))
            .setContentText(message)
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(message)
            )
            .setCategory(NotificationCompat.CATEGORY_ERROR)
            .setAutoCancel(true)
            .setOnlyAlertOnce(true)
            .apply {
                val intent = Intent(context, OverviewActivity::class.java)
                // The extra carries the settings destination id under the key that
                // OverviewActivity is given.
                intent.putExtra("openOverviewFragment", R.id.settings)

                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes
                // its extras. FLAG_IMMUTABLE keeps the receiving side from altering the intent.
                setContentIntent(
                    PendingIntent.getActivity(
                        context,
                        0,
                        intent,
                        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                    )
                )
            }

        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, builder.build())
    }

    fun hideGeofenceErrorNotification() {
        NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID)
    }

    private fun ensureNotificationChannel() {
        val channel = NotificationChannel(
            NOTIFICATION_CHANNEL,
            context.getString(R.string.geofences_notification_channel_name),
            NotificationManager.IMPORTANCE_DEFAULT
        )
        channel.description = context.getString(R.string.geofences_notification_channel_description)
        // Private visibility hides the notification's content on a secure lock screen.
        channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
    }
}
