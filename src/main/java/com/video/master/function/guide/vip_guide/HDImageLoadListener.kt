package com.video.master.function.guide.vip_guide

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.video.master.ResourceIds

/**
 * Hides the HD backdrop as soon as the remote picture is ready.
 */
class HDImageLoadListener(private val fragment: HDFragment) :
    RequestListener<Drawable> {

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>?,
        isFirstResource: Boolean
    ): Boolean {
        return false
    }

    override fun onResourceReady(
        resource: Drawable?,
        model: Any?,
        target: Target<Drawable>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        // INVISIBLE rather than GONE, so the backdrop keeps its layout space; skipped when the
        // fragment view is gone by the time the load completes.
        fragment.view?.findViewById<ImageView>(ResourceIds.vipGuideHDPictureBg)?.visibility = View.INVISIBLE
        // Returning false lets Glide place the drawable into the target.
        return false
    }
}
