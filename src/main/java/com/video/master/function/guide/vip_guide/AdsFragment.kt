/*
 * Shows the image for the "removeAd" VIP item. Once the view exists, it asks VipItemBeanManager
 * for the VIP item list, passing false, and the callback loads the first path of each matching
 * item into vipAdsImg with Glide. The callback may arrive after the fragment lost its context,
 * activity or view, so it does nothing unless all three are still present. A failed list load is
 * only logged.
 */
package com.video.master.function.guide.vip_guide

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.video.master.R
import com.video.master.ResourceIds
import com.video.master.function.edit.fragment.VideoEditBaseFragment
import com.video.master.utils.log.DebugLog
import com.video.master.wowhttp.WowListDataLoader

class AdsFragment : VideoEditBaseFragment() {
    private val tag = "AdsFragment"
    /**
     * This is the item name matched against VipItemBean.name, and the comparison is
     * case-sensitive.
     */
    private val action = "removeAd"
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_vip_ads, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        VipItemBeanManager.instance
            .loadVipItems(false, object : WowListDataLoader.ResourceListCallback<VipItemBean> {
                override fun onSuccess(success: Boolean, list: List<VipItemBean>?) {
                    if (context == null || lifecycleActivity == null || this@AdsFragment.view == null) {
                        return
                    }
                    if (list != null) {
                        for (vipItemBean in list) {
                            if (vipItemBean.name.equals(action)) {
                                // The request is bound to the activity, not the fragment. Each
                                // matching item must have at least one path, because index 0 is
                                // read without a check.
                                Glide.with(lifecycleActivity!!)
                                    .load(vipItemBean.paths[0])
                                    .into(this@AdsFragment.view?.findViewById<ImageView>(ResourceIds.vipAdsImg) as ImageView)
                            }
                        }
                    }
                }

                override fun onFailure() {
                    DebugLog.debug(tag,
                            "去广告页图片加载失败")
                }
            })
    }
}
