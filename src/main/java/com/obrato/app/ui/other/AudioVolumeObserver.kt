/*
 * Registers an AudioVolumeContentObserver on system settings through the context's content
 * resolver and unregisters it later. Volume events reach the given listener on the main thread.
 */
package com.obrato.app.ui.other

import android.content.Context
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.provider.Settings

class AudioVolumeObserver(private val context: Context) {
    private var audioVolumeContentObserver: AudioVolumeContentObserver? = null
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    fun register(audioStreamType: Int, listener: OnAudioVolumeChangedListener) {
        // The main-looper handler makes onChange, and so the listener, run on the main thread.
        val handler = Handler(Looper.getMainLooper())
        audioVolumeContentObserver = AudioVolumeContentObserver(handler, audioManager, audioStreamType, listener)
        // Passing true also watches child URIs, so every Settings.System entry triggers onChange.
        context.contentResolver.registerContentObserver(Settings.System.CONTENT_URI, true,
            audioVolumeContentObserver!!
        )
    }

    /**
     * Only the observer from the latest register call is held, so only that one is removed.
     * Calling this again with nothing held does nothing.
     */
    fun unregister() {
        audioVolumeContentObserver?.let {
            context.contentResolver.unregisterContentObserver(it)
            audioVolumeContentObserver = null
        }
    }
}
