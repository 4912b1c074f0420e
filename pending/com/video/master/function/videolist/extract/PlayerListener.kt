package com.video.master.function.videolist.extract

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.j0

class PlayerListener : j0.a {
    /**
     * Errors are only printed; no state in the fragment changes.
     */
    override fun i(e: ExoPlaybackException?) {
        e?.printStackTrace()
    }

}
