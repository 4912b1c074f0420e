/*
 * Home-page panel promoting the Easter screen: it inflates a data-bound layout whose join view
 * calls onJoinClick, paints the gift price text with a gradient shader, and loops a Lottie banner.
 * A guide-picture show event with code "4" is reported from both onResume and setUserVisibleHint.
 * The report is sent only when the page is both visible to the user and resumed, so whichever of
 * the two calls arrives last sends it.
 */
package com.video.master.subscribe.festival.easter

import android.content.Intent
import android.graphics.LinearGradient
import android.graphics.Shader
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.video.master.R
import com.video.master.ResourceIds
import com.video.master.base.adapter.animation.AnimationHelper
import com.video.master.base.fragment.BaseFragment
import com.video.master.buychannel.BuyChannelInfo
import com.video.master.databinding.HomeEasterFragmentBinding
import com.video.master.function.home.HomeStatistics

class HomeEasterFragment : BaseFragment() {

    private fun reportPageShowIfVisible() {
        // Both conditions are needed because visibility and resume can arrive in either order;
        // each call that finds both true reports again.
        if (userVisibleHint && isResumed) {
            HomeStatistics.reportGuidePicShow(BuyChannelInfo.getInstance().channelType, "4")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding: HomeEasterFragmentBinding = DataBindingUtil.inflate(inflater, R.layout.home_easter_fragment, container, false)
        binding.setFragment(this)
        binding.giftPrice.apply {
            // The gradient runs diagonally from the origin to (150dp, 65dp) between the two
            // colours and repeats beyond that box.
            val shader = LinearGradient(0f, 0f, AnimationHelper.dpToPx(150).toFloat(), AnimationHelper.dpToPx(65).toFloat(), intArrayOf(0xffffda7f.toInt(), 0xffbf822e.toInt()), null, Shader.TileMode.REPEAT)
            paint.shader = shader
        }
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        reportPageShowIfVisible()
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)
        val ivLottie: LottieAnimationView = requireView().findViewById(ResourceIds.iv_banner)
        // Images referenced by the animation are loaded from the easter/images assets folder.
        ivLottie.setImageAssetsFolder("easter/images")
        ivLottie.setAnimation(R.raw.easter)
        // Loops forever, each loop restarting from the beginning.
        ivLottie.repeatCount = LottieDrawable.INFINITE
        ivLottie.repeatMode = LottieDrawable.RESTART
        ivLottie.playAnimation()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        reportPageShowIfVisible()
    }

    fun onJoinClick(v: View) {
        // Clicks from any other view are ignored; a join click opens EasterActivity and reports
        // the click with code "4".
        if (v.id == R.id.layout_join) {
            startActivity(Intent(context, EasterActivity::class.java))
            HomeStatistics.reportGuidePic(BuyChannelInfo.getInstance().channelType, "4")
        }
    }

}
