/*
 * Turns raw system-settings change notifications into volume events for one audio stream. It
 * reports only when that stream's level really changes.
 */
package com.obrato.app.ui.other

import android.database.ContentObserver
import android.media.AudioManager
import android.net.Uri
import android.os.Handler

class AudioVolumeContentObserver(
   handler: Handler,
   private val audioManager: AudioManager,
   private val audioStreamType: Int,
   private val listener: OnAudioVolumeChangedListener
): ContentObserver(handler) {
    /**
     * Read once at construction, so the first event needs a real change from the starting level.
     */
    private var lastVolume: Int = audioManager.getStreamVolume(audioStreamType)

    override fun onChange(selfChange: Boolean, uri: Uri?) {
        val max = audioManager.getStreamMaxVolume(audioStreamType)
        val current = audioManager.getStreamVolume(audioStreamType)
        // Any change under the watched settings URI lands here. If lastVolume is 5 and brightness
        // changes, current stays 5 and nothing is sent. A move to 7 reports (7, max).
        if (current != lastVolume) {
            lastVolume = current
            listener.onAudioVolumeChanged(current, max)
        }
    }
}
