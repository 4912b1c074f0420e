/*
 * Builds the VIP glitch-effect intro. Three bundled GIFs are decoded into GifDrawables and set on
 * their GifImageViews, a remote original image is loaded into vipGlitchOriginal, and the title
 * gets text shadows. The remote image comes from the VIP item named by the companion's glitch key,
 * fetched through VipItemBeanManager. Everything runs in onViewCreated, after inflation, because
 * each view lookup uses requireView.
 */
package com.video.master.function.guide.vip_guide

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.video.master.R
import com.video.master.ResourceIds
import com.video.master.function.edit.fragment.VideoEditBaseFragment
import com.video.master.function.edit.view.SpecifiedBoldTextView
import com.video.master.wowhttp.WowListDataLoader
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

class GlitchIntroFragment : VideoEditBaseFragment() {

    companion object {
        private val glitchType = "glitch"
        fun getGlitchType(): String {
            return glitchType
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_vip_glitch, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each GifImageView gets its own GifDrawable, so the three animations are separate
        // objects.
        val glitchGif = GifDrawable(resources, R.drawable.glitch_glitch)
        val shakeGif = GifDrawable(resources, R.drawable.glitch_shake)
        val blendGif = GifDrawable(resources, R.drawable.glitch_blend1)
        requireView().findViewById<GifImageView>(ResourceIds.vipGlitchGlitch).setImageDrawable(glitchGif)
        requireView().findViewById<GifImageView>(ResourceIds.vipGlitchShake).setImageDrawable(shakeGif)
        requireView().findViewById<GifImageView>(ResourceIds.vipGlitchBlend).setImageDrawable(blendGif)
        VipItemBeanManager.instance
            .loadVipItems(false, object : WowListDataLoader.ResourceListCallback<VipItemBean> {
                override fun onSuccess(success: Boolean, list: List<VipItemBean>?) {
                    // The list callback can arrive after the view is destroyed, so it stops here
                    // once the context or view is gone.
                    if (context == null || this@GlitchIntroFragment.view == null) {
                        return
                    }
                    if (list != null) {
                        for (vipItemBean in list) {
                            // This uses structural equality on the name. Each path of a matching
                            // item loads with the shared placeholder and is scaled to fit inside
                            // the view.
                            if (vipItemBean.name == getGlitchType()) {
                                for (url in vipItemBean.paths) {
                                    Glide.with(this@GlitchIntroFragment)
                                        .load(url)
                                        .apply(
                                            RequestOptions()
                                                .placeholder(R.drawable.vip_img_holder)
                                                .fitCenter()
                                        )
                                        .into(this@GlitchIntroFragment.view?.findViewById<ImageView>(ResourceIds.vipGlitchOriginal) as ImageView)
                                }
                            }
                        }
                    }
                }

                override fun onFailure() {

                }
            })
        // The arguments are blur radius, x offset, y offset and colour, with the colour given as
        // an ARGB hex string.
        requireView().findViewById<SpecifiedBoldTextView>(ResourceIds.vipGlitchTitle).setShadowLayer(5F, -5F, 0F , Color.parseColor("#FFFF0050"))
        requireView().findViewById<SpecifiedBoldTextView>(ResourceIds.vipGlitchTitle).setShadowLayer(5F, 5F, 0F , Color.parseColor("#FF00DFFF"))
    }
}
