/*
 * Holds the settings of one video edit session in a single shared object that is created lazily
 * and can be dropped. Screens read and write its mutable fields directly, with no locking or
 * change notification. getInstance builds the object on first use. clearInstance discards it, so
 * the next getInstance call starts from the default values declared here.
 */
package com.video.master.function.edit.fragment.data

import android.graphics.Color
import android.widget.ImageView
import com.video.master.audio.AudioFactory
import com.video.master.audio.AudioRecombiner
import com.video.master.function.edit.animbackground.AnimBackground
import com.video.master.function.edit.bgcolor.VideoBgFilterManager
import com.video.master.function.edit.keytheme.apply.KeyThemeEditState
import com.video.master.function.edit.sticker.fragment.VideoEmojiEditFragment
import com.video.master.function.edit.sticker.fragment.VideoTextEditFragment
import com.video.master.function.edit.text.bean.StickerBean
import com.video.master.function.edit.theme.bean.VideoThemeItemBean
import com.video.master.gpuimage.filter.ImageFilter

/**
 * The constructor is private, so instances come only from getInstance in the companion.
 */
class VideoEditData private constructor() {
    var isLocked = false
    var isVisible = false
    var opacity = 0f
    var selectedTheme: VideoThemeItemBean? = null

    var frameCount = 0
    /**
     * Starts at -1 instead of 0, unlike the other index fields, so a freshly cleared session holds
     * -1 here.
     */
    var preFilter = -1
    var isSaveEnabled = false
    var startIndex = 0
    var endIndex = 0

    var audioFactory: AudioFactory? = null
        /**
         * Only code inside this class can assign audioFactory; other code can only read it.
         */
        private set
    var audioListener: AudioRecombiner.Builder? = null
    var speed = 0f
    var bgPath: String? = null
    var keyTheme: KeyThemeEditState? = null
    var colorIndex = 0
    var isMuted = false
    var textThemes: MutableList<StickerBean>? = null
    
    var textBeans: MutableList<StickerBean>? = null
    var pageIndex = 0
    var animBackground:AnimBackground? = null
    var stickerPath: String? = null

    var filterConfig: VideoBgFilterManager? = null

    var textAlignIndex = 0
    var rowCount = 0
    var fontPath: String? = null
    var textColorIndex = 0
    /**
     * The default is opaque black, so it is also the value after clearInstance followed by
     * getInstance.
     */
    var textColor = Color.BLACK
    var scaleType: ImageView.ScaleType? = null

    // Fragment fields
    var textFragment: VideoTextEditFragment? = null

    var emojiFragment: VideoEmojiEditFragment? = null
    var isEdited = false

    fun setGpuFilters(list: List<ImageFilter?>?) {
    }

    fun setUnused1(i: Int) {
    }

    fun setUnused2(i: Int) {
    }

    companion object {
        private var instance: VideoEditData? = null
        /**
         * Creates the object only when instance is null, so repeated reads return the same object
         * until clearInstance runs.
         */
        private val orCreateInstance: VideoEditData?
            get() {
                if (instance == null) {
                    instance = VideoEditData()
                }
                return instance
            }
        fun getInstance(): VideoEditData {
            // The getter assigns instance before returning it, so the non-null assertion holds as
            // long as no clearInstance call runs in between.
            return orCreateInstance!!
        }

        fun clearInstance() {
            // Drops the shared object. Any later getInstance builds a new one, and every field
            // returns to its declared default.
            instance = null
        }

        /** The shared instance's animated background, or null when none is chosen. */
        fun getAnimBackground(): AnimBackground? {
            return getInstance().animBackground
        }
    }
}
