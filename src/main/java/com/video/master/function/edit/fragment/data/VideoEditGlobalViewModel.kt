/*
 * This Android ViewModel owns one text data manager and one sticker data manager for the edit
 * screens. scheduleReset clears isReady, then a worker thread starts both managers a second later
 * and sets isReady again. Because isReady is volatile, threads polling it see the update.
 */
package com.video.master.function.edit.fragment.data

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.video.master.application.ThreadUtils
import com.video.master.function.edit.events.VideoStickerDataManager
import com.video.master.function.edit.keytheme.theme.text.TextDataManager

class VideoEditGlobalViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * With the SYNCHRONIZED lazy mode, the worker thread and the UI thread build a single shared
     * manager even if both read it first at the same moment.
     */
    val textDataManager: TextDataManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        TextDataManager()
    }
    val stickerDataManager: VideoStickerDataManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        VideoStickerDataManager()
    }
    var isDirty: Boolean = false

    /** True once resetManagers has started the managers after the last scheduleReset. */
    @Volatile
    var isReady: Boolean = false
        private set

    // Restarts the text and sticker data managers after a one-second delay.
    fun scheduleReset() {
        isReady = false
        ThreadUtils.runOnWorkerDelayed(
            {
                resetManagers()
            },
            1000L
        )
    }

    private fun resetManagers() {
        textDataManager.startLoading()
        stickerDataManager.start()
        // Set only after both start calls return, so a true value means both managers were asked
        // to load.
        isReady = true
    }
}
