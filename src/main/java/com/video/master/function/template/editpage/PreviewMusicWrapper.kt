/*
 * Keeps one MusicTrackPlayer in step with an ExoVideoPlayer for the template preview. playMusic
 * creates the player on first use and only swaps the source after that, then loads the path. Video
 * events drive resume and pause through this class. onStop pauses the music while the video is
 * stopped, or rewinds it when a loop ends. release drops the player, so a later playMusic builds a
 * fresh one.
 */
package com.video.master.function.template.editpage

import com.video.master.function.edit.music.MusicTrackPlayer
import com.video.master.function.edit.player.ExoVideoPlayer
import com.video.master.utils.log.DebugLog
import kotlin.math.min

class PreviewMusicWrapper : MusicTrackPlayer.PlaybackListener {
    
    private var musicPlayer: MusicTrackPlayer? = null
    private var videoPlayer: ExoVideoPlayer? = null
    private val tag = "PreviewMusicWrapper"
    
    fun setVideoPlayer(player: ExoVideoPlayer?) {
        this.videoPlayer = player
    }
    
    fun playMusic(musicPath: String) {
        // The first call builds the player and registers this object as its listener; later calls
        // reuse it and only swap the source.
        if (null == musicPlayer) {
            musicPlayer = MusicTrackPlayer(musicPath)
            musicPlayer?.setListener(this)
        } else {
            musicPlayer?.setSource(musicPath)
        }
        musicPlayer?.load(musicPath)
    }
    
    override fun onStart(path: String, clipDuration: Int) {
        // no op
    }
    
    override fun onPause(path: String) {
        // no op
    }
    
    override fun onResume(path: String, clipDuration: Int) {
        // no op
    }
    
    override fun onStop(path: String, loop: Boolean) {
        // 视频没在播放时，音频也得暂停
        if (videoPlayer?.isPlaying == false) {
            musicPlayer?.pause()
            return
        }
        // While the video plays, a finished looping track restarts at offset 0.
        if (loop) {
            musicPlayer?.seekRelative(0, true)
        }
    }
    
    fun resume(timestamp: Int) {
        musicPlayer?.apply {
            // Pausing first means resume() is always called on a paused player.
            if (!isPaused) {
                pause()
            }
            resume()
            // The seek is clamped to the track length, so a duration of 30000 and a timestamp of
            // 45000 seek to 30000.
            seekRelative(min(duration, timestamp), true)
            DebugLog.debug(tag, "call resume, timestamp:$timestamp")
        }
    }
    
    fun pause() {
        musicPlayer?.apply {
            pause()
            DebugLog.debug(tag, "call pause.")
        }
    }
    
    fun release() {
        // The field is cleared before release, so a later playMusic builds a new player instead of
        // reusing the released one.
        val player = musicPlayer
        musicPlayer = null
        player?.release()
        DebugLog.debug(tag, "call destroy.")
    }
}
