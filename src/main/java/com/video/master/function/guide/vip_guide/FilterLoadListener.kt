/*
 * A Glide listener for the filter preview: once an image is ready, it stretches vipFilterImg to
 * fill its bounds and clears its background. Both callbacks return false, so Glide still puts the
 * drawable into the target or handles the failure itself.
 */
package com.video.master.function.guide.vip_guide

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.video.master.ResourceIds

class FilterLoadListener(private val fragment: FilterIntroFragment) :
    RequestListener<Drawable> {

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>?,
        isFirstResource: Boolean
    ): Boolean {
        // Nothing is changed on failure, so the view keeps its background.
        return false
    }

    override fun onResourceReady(
        resource: Drawable?,
        model: Any?,
        target: Target<Drawable>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        // Skipped when the fragment view is gone by the time the load completes.
        fragment.view?.findViewById<ImageView>(ResourceIds.vipFilterImg)?.scaleType = ImageView.ScaleType.FIT_XY
        fragment.view?.findViewById<ImageView>(ResourceIds.vipFilterImg)?.setBackgroundColor(Color.TRANSPARENT)
        return false
    }
}
