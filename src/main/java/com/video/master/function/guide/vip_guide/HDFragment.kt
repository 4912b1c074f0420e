/*
 * Shows the HD VIP preview. onViewCreated calls loadPictures, which fetches the VIP item list
 * through VipItemBeanManager and loads every path of the item named "hd" into vipGuideHDPicture
 * with Glide. HDImageLoadListener makes the backdrop view invisible once an image is ready. The
 * list callback exits if the fragment's context or view is already gone.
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
import com.video.master.ResourceIds
import com.video.master.function.edit.fragment.VideoEditBaseFragment
import com.video.master.utils.log.DebugLog
import com.video.master.wowhttp.WowListDataLoader

class HDFragment : VideoEditBaseFragment() {

    /**
     * Holds the root inflated in onCreateView, which is set before onViewCreated runs.
     */
    private lateinit var viewRoot: View

    private fun loadPictures() {
        VipItemBeanManager.instance
                .loadVipItems(false, object : WowListDataLoader.ResourceListCallback<VipItemBean> {
                    override fun onSuccess(success: Boolean, list: List<VipItemBean>?) {
                        // Here view is the fragment's current view, which is null after
                        // onDestroyView, so a late callback stops here.
                        if (context == null || view == null) {
                            return
                        }
                        DebugLog.debug("ZQH", "取到图片Url")
                        if (list != null) {
                            for (vipItemBean in list) {
                                if (vipItemBean.name.equals("hd")) {
                                    for (url in vipItemBean.paths) {
                                        // The request follows the fragment's lifecycle.
                                        // dontAnimate skips the placeholder-to-image transition,
                                        // and DiskCacheStrategy.DATA caches the downloaded source
                                        // data rather than the transformed result.
                                        Glide.with(this@HDFragment)
                                                .load(url)
                                                .apply(RequestOptions()
                                                        .placeholder(R.drawable.vip_img_holder)
                                                        .fitCenter()
                                                        .dontAnimate()
                                                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                                                        .centerCrop())
                                                .listener(HDImageLoadListener(this@HDFragment))
                                                .into(view?.findViewById<ImageView>(ResourceIds.vipGuideHDPicture) as ImageView)
                                    }
                                }
                            }
                        }
                    }

                    // A failed list load is ignored, so no request is made and vipGuideHDPicture
                    // keeps what the layout gives it.
                    override fun onFailure() {

                    }
                })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewRoot = inflater.inflate(R.layout.fragment_vip_hd, container, false)
        return viewRoot
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadPictures()
    }
}
