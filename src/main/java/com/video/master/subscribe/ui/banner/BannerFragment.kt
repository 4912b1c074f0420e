/*
 * Inflates one subscription banner layout whose resource id arrives in the fragment arguments
 * under bannerResId.
 */
package com.video.master.subscribe.ui.banner

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.video.master.R
import com.video.master.utils.LogUtils2

class BannerFragment : Fragment() {
    private var bannerLayoutRes = R.layout.subscribe_banner_0_layout

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Missing arguments or a missing key both give 0, which replaces the field's default.
        // Callers must therefore create the fragment through newInstance with a bundle that holds
        // bannerResId.
        bannerLayoutRes = arguments?.getInt("bannerResId") ?: 0
        LogUtils2.debug("BannerFragment", "bannerResId=$bannerLayoutRes")
        return inflater.inflate(
            bannerLayoutRes,
            container, false,
        )
    }

    companion object {
        fun newInstance(bundle: Bundle): BannerFragment {
            return BannerFragment().apply {
                arguments = bundle
            }
        }
    }
}
