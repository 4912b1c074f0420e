/*
 * Glide listener for the music preview: when an image is ready it hides the fragment's
 * vipGuideMusicPictureBg view. In both outcomes it returns false, so Glide still delivers the
 * result to the target itself.
 */
package com.video.master.function.guide.vip_guide

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.video.master.R

internal class MusicPictureRequestListener(
    private val fragment: MusicFragment,
) : RequestListener<Drawable> {
  override fun onResourceReady(
      resource: Drawable?,
      model: Any?,
      target: Target<Drawable>?,
      dataSource: DataSource?,
      isFirstResource: Boolean,
  ): Boolean {
    // Skips hiding when the fragment's view is gone by the time the load completes.
    fragment.view?.findViewById<ImageView>(R.id.vipGuideMusicPictureBg)?.visibility = View.INVISIBLE

    // False lets Glide set the drawable on the ImageView as usual.
    return false
  }

  override fun onLoadFailed(
      e: GlideException?,
      model: Any?,
      target: Target<Drawable>?,
      isFirstResource: Boolean,
  ): Boolean {
    // A failure leaves the background visible and lets Glide run its normal failure handling on
    // the target.
    return false
  }
}
