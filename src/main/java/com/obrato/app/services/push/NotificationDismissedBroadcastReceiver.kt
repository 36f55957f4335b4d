/*
 * Stops the shared OverrideMediaPlayer when a notification using this receiver as its delete
 * intent is dismissed.
 */
package com.obrato.app.services.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class NotificationDismissedBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null || intent == null) {
            return
        }
        OverrideMediaPlayer.getInstance().stop()
    }
}
