/*
 * Playback commands and state queries that template edit modules use to drive the video player.
 */
package com.video.master.function.template.editpage.module

interface PlayerControl {
    fun play()
    fun isPlaying(): Boolean
    fun isPlayingNow(): Boolean
    fun pause()
    fun isPurchased(): Boolean
    fun seekTo(newValue: Int)
    fun setSeeking(seeking: Boolean)
    fun stop()
    fun setUnlocked(unlocked: Boolean)
}
