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
fun BroadcastReceiver(intent: String, onBroadcastReceived: (Intent) -> Unit) {
    val currentContext = LocalContext.current
    // Holds the latest callback so a new lambda takes effect without re-registering the receiver.
    val currentOnSystemEvent = rememberUpdatedState(onBroadcastReceived)
    // Re-registers only when the context or action changes, and onDispose unregisters the previous
    // receiver first.
    DisposableEffect(currentContext, intent) {
        val broadcastReceiver = object : android.content.BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent) {
                currentOnSystemEvent.value(intent)
            }
        }
        ContextCompat.registerReceiver(
            currentContext, broadcastReceiver,
            IntentFilter(intent),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        onDispose {
            currentContext.unregisterReceiver(broadcastReceiver)
        }
    }
}
