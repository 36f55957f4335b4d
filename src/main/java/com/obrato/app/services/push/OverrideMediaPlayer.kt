/*
 * Keeps one process-wide MediaPlayer set up for alarm audio, created lazily by getInstance, so a
 * sound started when a notification is posted can be stopped by the dismissal receiver.
 */
package com.obrato.app.services.push

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import java.io.IOException

class OverrideMediaPlayer {
    companion object {
        private var mInstance: OverrideMediaPlayer? = null

        fun getInstance(): OverrideMediaPlayer {
            if (mInstance == null) {
                mInstance = OverrideMediaPlayer()
            }
            return mInstance!!
        }
    }

    private val mediaPlayer: MediaPlayer

    init {
        mediaPlayer = MediaPlayer().apply {
            setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .build()
            )
        }
    }

    @Throws(IOException::class)
    fun start(context: Context, sound: Uri) {
        // Stops any sound still playing, then reset returns the player to idle so setDataSource is
        // allowed on the reused player.
        stop()
        mediaPlayer.reset()
        mediaPlayer.apply {
            setDataSource(context, sound)
            setVolume(1f, 1f)
            // Synchronous prepare; an IOException from here or from setDataSource reaches the
            // caller, and start is skipped.
            prepare()
        }
        mediaPlayer.start()
    }

    fun stop() {
        // Calls stop only while playing, so it can be called freely even when nothing was started.
        if (mediaPlayer.isPlaying) {
            mediaPlayer.stop()
        }
    }
}
