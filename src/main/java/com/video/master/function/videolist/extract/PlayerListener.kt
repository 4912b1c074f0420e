/*
 * Logs ExoPlayer playback errors for the preview player and ignores all other player events.
 */
package com.video.master.function.videolist.extract

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player

class PlayerListener : Player.EventListener {
    override fun onPlayerError(e: ExoPlaybackException) {
        e.printStackTrace()
    }

}
