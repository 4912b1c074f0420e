package com.video.master.function.edit.music.volume

/**
 * 音量变化事件
 */
data class MusicVolumeChangeEvent(val volume: Float)
