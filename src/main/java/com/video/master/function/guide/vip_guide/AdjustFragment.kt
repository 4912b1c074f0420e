/*
 * Shows a preview picture for the adjustment feature, fetched by URL from a remote list of VIP
 * items. Once the view exists the list is requested. On success, every entry named "adjustment"
 * has each of its paths loaded by Glide into the picture ImageView. A successful image load hides
 * a second, background ImageView. If the list request fails, nothing changes on screen.
 */
package com.video.master.function.guide.vip_guide

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.BaseRequestOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.video.master.R
import com.video.master.ResourceIds
import com.video.master.function.edit.fragment.VideoEditBaseFragment
import com.video.master.utils.log.DebugLog
import com.video.master.wowhttp.WowListDataLoader

class AdjustFragment : VideoEditBaseFragment() {

    private lateinit var viewRoot: View

    private fun loadAdjustmentImages() {
        // The request is made on every onViewCreated, so a recreated view triggers a fresh fetch.
        VipItemBeanManager.instance
            .loadVipItems(false, object : WowListDataLoader.ResourceListCallback<VipItemBean> {
                override fun onSuccess(hasMore: Boolean, models: List<VipItemBean>?) {
                    // The callback can arrive after the fragment has lost its context or its view.
                    // In that case it stops before Glide or any view lookup runs.
                    if (context == null || view == null) {
                        return
                    }
                    DebugLog.debug("XQD", "取到图片Url")
                    // The options give a centre crop with no fade-in. The disk cache keeps the
                    // downloaded source data rather than decoded images, so later loads can decode
                    // from disk.
                    val options: BaseRequestOptions<RequestOptions> = RequestOptions()
                    options.centerCrop()
                    options.dontAnimate()
                    options.diskCacheStrategy(DiskCacheStrategy.DATA)

                    if (models != null) {
                        for (resource in models) {
                            // Only items whose name is exactly "adjustment" are used, and every
                            // one of their paths is loaded.
                            if (resource.name.equals("adjustment")) {
                                for (url in resource.paths) {
                                    // All paths go into the same ImageView. Glide cancels an
                                    // earlier request when a new one starts on the same target, so
                                    // with several paths the last one issued is the one shown.
                                    Glide.with(context!!)
                                        .load(url)
                                        .apply(options)
                                        .listener(
                                            object : RequestListener<Drawable?> {
                                                override fun onLoadFailed(
                                                    e: GlideException?,
                                                    model: Any?,
                                                    target: Target<Drawable?>?,
                                                    isFirstResource: Boolean
                                                ): Boolean {
                                                    // Returning false leaves Glide's usual failure
                                                    // handling in place, and the background ImageView
                                                    // stays visible.
                                                    return false
                                                }

                                                override fun onResourceReady(
                                                    resource: Drawable?,
                                                    model: Any,
                                                    target: Target<Drawable?>?,
                                                    dataSource: DataSource?,
                                                    isFirstResource: Boolean
                                                ): Boolean {
                                                    //把默认的遮罩去掉
                                                    val imageView: ImageView =
                                                        view?.findViewById<ImageView>(ResourceIds.vipGuideAdjustmentPictureBg) ?: return false
                                                    // INVISIBLE rather than GONE keeps the background
                                                    // view's space in the layout. Returning false still
                                                    // lets Glide put the image into its target.
                                                    imageView.visibility = View.INVISIBLE
                                                    return false
                                                }
                                            }
                                        )
                                        .into(view?.findViewById<ImageView>(ResourceIds.vipGuideAdjustmentPicture)!!)
                                }
                            }
                        }
                    }
                }

                // A failed list request leaves both ImageViews as they are.
                override fun onFailure() {}
            })
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewRoot = inflater.inflate(R.layout.fragment_vip_adjust, container, false)
        return viewRoot
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Loading starts only here because the callback looks up views by id on the fragment's
        // view.
        loadAdjustmentImages()
    }
}
