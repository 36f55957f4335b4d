/*
 * Callback that gets a stream's new volume and its maximum.
 */
package com.obrato.app.ui.other

interface OnAudioVolumeChangedListener {
    fun onAudioVolumeChanged(currentVolume: Int, maxVolume: Int)
}
