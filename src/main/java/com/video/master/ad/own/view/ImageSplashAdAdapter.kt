/*
 * Renders a still or animated image ad from the parent's downloaded file with Glide. bind inflates
 * the image layout into the media container and submits a load. On success the drawable is set,
 * with GIFs started, and the parent is marked rendered and attached to its host with a pending
 * show, so the shown event fires once it is attached to a window. On failure the parent is hidden
 * and the listener is told.
 */
package com.video.master.ad.own.view

import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.video.master.R
import com.video.master.ad.own.listener.AdEventListener

class ImageSplashAdAdapter(parent: MediaOwnSplashAd) : BaseSplashAdAdapter(parent) {

    private var imageView: ImageView? = null


    override fun bind(
        mediaContainer: FrameLayout,
        owner: LifecycleOwner?,
        listener: AdEventListener?
    ) {
        val context = parent.context
        View.inflate(context, R.layout.ad_own_splash_image, mediaContainer)
        imageView = mediaContainer.findViewById(R.id.iv_ad_content)

        // The hosting activity ties this load to its lifecycle, so Glide clears it at destroy.
        Glide.with(owner as? FragmentActivity ?: context)
            .load(parent.mediaFilePath)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Both callbacks post to the main looper so view and listener work runs on the
                    // UI thread.
                    Handler(Looper.getMainLooper()).post {
                        parent.visibility = View.GONE
                        listener?.onAdLoadFailed()
                    }
                    // Returning false lets Glide continue its normal handling instead of treating
                    // the failure as consumed.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    Handler(Looper.getMainLooper()).post {
                        if (resource != null) {
                            imageView?.setImageDrawable(resource)
                            // A GifDrawable does not animate until it is started.
                            if (resource is GifDrawable) {
                                resource.start()
                            }
                        }
                        parent.adRenderSuccess = true
                        // Passing true defers onAdShown until the parent is attached and
                        // onAttachedToWindow runs.
                        parent.setupConfigOnDisplaySuccess(true)
                    }
                    return false
                }

            }).submit()
    }

}
