/*
 * Shows the VIP filter preview image. Once the view exists, it requests the VIP item list from
 * VipItemBeanManager. For the item named by the companion's filter key, it loads each path into
 * vipFilterImg with Glide. FilterLoadListener adjusts that view when an image arrives, and the
 * callback returns early if the fragment has lost its context or view.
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
import com.video.master.wowhttp.WowListDataLoader

class FilterIntroFragment : VideoEditBaseFragment() {

    companion object {
        private val filterType = "filter"
        /**
         * Exposes the item-name key that is matched against VipItemBean.name.
         */
        fun getFilterType(): String {
            return filterType
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_vip_filter, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        VipItemBeanManager.instance
            .loadVipItems(false, object : WowListDataLoader.ResourceListCallback<VipItemBean> {
                override fun onSuccess(success: Boolean, list: List<VipItemBean>?) {
                    if (context == null || this@FilterIntroFragment.view == null) {
                        return
                    }
                    if (list != null) {
                        for (vipItemBean in list) {
                            if (vipItemBean.name.equals(getFilterType())) {
                                for (url in vipItemBean.paths) {
                                    // The request is tied to the fragment's lifecycle, and the
                                    // cast requires the layout to contain vipFilterImg.
                                    Glide.with(this@FilterIntroFragment)
                                        .load(url)
                                        .listener(FilterLoadListener(this@FilterIntroFragment))
                                        .into(this@FilterIntroFragment.view?.findViewById<ImageView>(ResourceIds.vipFilterImg) as ImageView)
                                }
                            }
                        }
                    }
                }

                // A failed list load is ignored, and no image is requested.
                override fun onFailure() {

                }
            })
    }
}
