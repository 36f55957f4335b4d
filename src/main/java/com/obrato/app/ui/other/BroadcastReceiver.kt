/*
 * Composable that keeps a broadcast receiver registered while it stays in composition.
 */
package com.obrato.app.ui.other

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat

@Composable
fun BroadcastReceiver(action: String, onBroadcastReceived: (Intent) -> Unit) {
    val currentContext = LocalContext.current
    val currentOnBroadcastReceived = rememberUpdatedState(onBroadcastReceived)
    // Keyed on context and action, so a change to either unregisters the old receiver and
    // registers a new one. A new callback alone does not re-register, because rememberUpdatedState
    // passes on the latest lambda.
    DisposableEffect(currentContext, action) {
        val broadcastReceiver = object : android.content.BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent) {
                currentOnBroadcastReceived.value(intent)
            }
        }
        // RECEIVER_NOT_EXPORTED keeps the receiver closed to broadcasts sent by other apps.
        ContextCompat.registerReceiver(
            currentContext, broadcastReceiver,
            IntentFilter(action),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        onDispose {
            currentContext.unregisterReceiver(broadcastReceiver)
        }
    }
}
