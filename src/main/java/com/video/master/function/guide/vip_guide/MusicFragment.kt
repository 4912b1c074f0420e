/*
 * Loads the "music" preview image from the shared vip item list into one ImageView once the view
 * exists. onViewCreated calls loadPictures, and its success callback builds Glide options and
 * starts one request per path. Each request carries a MusicPictureRequestListener that hides the
 * background view when an image arrives.
 */
package com.video.master.function.guide.vip_guide

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.video.master.R
import com.video.master.function.edit.fragment.VideoEditBaseFragment
import com.video.master.utils.log.DebugLog
import com.video.master.wowhttp.WowListDataLoader

class MusicFragment : VideoEditBaseFragment() {
  private lateinit var viewRoot: View

  fun loadPictures() {
    VipItemBeanManager.instance.loadVipItems(
        false,
        object : WowListDataLoader.ResourceListCallback<VipItemBean> {
          // A failed item load leaves the background view showing and starts no image request.
          override fun onFailure() {
          }

          override fun onSuccess(success: Boolean, resources: List<VipItemBean>?) {
            // Ignores the result once the fragment is no longer attached or its view is gone.
            if (context == null || view == null) {
              return
            }

            DebugLog.debug("MYJ", "取到图片Url")

            // No fade-in, center-cropped, and only the original source data is kept in the disk
            // cache.
            val options =
                RequestOptions().apply {
                  dontAnimate()
                  centerCrop()
                  diskCacheStrategy(DiskCacheStrategy.DATA)
                }

            resources?.forEach { resource ->
              if (resource.name == "music") {

                // Every path targets the same vipGuideMusicPicture view, and Glide clears a
                // target's earlier request when a new one starts, so with several paths the last
                // one is what stays on screen.
                resource.paths.forEach { pathUrl ->
                  Glide.with(context!!)
                      .load(pathUrl)
                      .apply(options)
                      .listener(MusicPictureRequestListener(this@MusicFragment))
                      .into(view?.findViewById<ImageView>(R.id.vipGuideMusicPicture)!!)
                }
              }
            }
          }
        }
    )
  }

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?,
  ): View? {
    inflater.inflate(R.layout.fragment_vip_music, container, false).also {
      viewRoot = it
      return it
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    loadPictures()
  }
}
