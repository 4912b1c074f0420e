/*
 * Base for media renderers: bind inflates content into the container and reports results to parent
 * and the listener.
 */
package com.video.master.ad.own.view

import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import com.video.master.ad.own.listener.AdEventListener

abstract class BaseSplashAdAdapter(
    val parent: MediaOwnSplashAd
) {

    abstract fun bind(
        mediaContainer: FrameLayout,
        owner: LifecycleOwner?,
        listener: AdEventListener?
    )

}
