/*
 * Shows a single-offer subscription page with a free button and a close button. The style config
 * stays the one SubscribeStyleManager returns when the fragment is constructed. Only the entrance
 * is read from the activity-scoped SubscribeViewModel, in onViewCreated, and this happens before
 * the opacity, statistics and close-button reveal that depend on it. Clicks go to the host's
 * HomeFragmentListener: the free button selects page 3 and the close button calls onClose.
 */
package com.video.master.subscribe.ui.home.fragment

import android.animation.Animator
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.video.master.R
import com.video.master.ResourceIds
import com.video.master.common.ui.zoom.ZoomRelativeLayout
import com.video.master.function.edit.view.SpecifiedLightTextView
import com.video.master.remote.abtest.bean.SubscribeStyleCfgBean
import com.video.master.statistics.Statistics59BeanFactory
import com.video.master.statistics.StatisticsTools
import com.video.master.subscribe.SubscribeStyleManager
import com.video.master.subscribe.data.SubscribeEntrance
import com.video.master.subscribe.ui.model.SubscribeViewModel
import com.video.master.utils.ViewAnimator

class SubscribeFragment6 : Fragment() {

    /**
     * Never reassigned, so the price text, reveal delay and reported goods id all come from this
     * construction-time config.
     */
    private var styleCfg: SubscribeStyleCfgBean = SubscribeStyleManager.getStyleConfig()
    /**
     * Holds DEBUG_TOOLS only until onViewCreated copies the view model's entrance.
     */
    private var entrance: SubscribeEntrance = SubscribeEntrance.DEBUG_TOOLS
    private var listener: HomeFragmentListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement HomeFragmentListener fails at attach time with a
        // RuntimeException.
        if (context is HomeFragmentListener) {
            this.listener = context
        } else {
            throw RuntimeException("$context must implement SubFragmentListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so that clicks after detach, which go through listener?., do nothing.
        this.listener = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_subscribe6, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The button background is loaded only when the inflated layout contains that view.
        if (view.findViewById<View?>(ResourceIds.subBtnBg) != null) {
            val options = RequestOptions()
            options.placeholder(R.drawable.sub_btn_holder)
            options.diskCacheStrategy(DiskCacheStrategy.DATA)
            // Glide.with(this) ties the load to this fragment's lifecycle. The placeholder shows
            // until sub_btn is ready, and DATA caches the source data on disk.
            Glide.with(this).asDrawable().load(R.drawable.sub_btn)
                .apply(options)
                .into(view.findViewById<ImageView>(ResourceIds.subBtnBg))
        }

        // Must run before the opacity, statistics and reveal steps below, because each of them
        // reads entrance.
        val model = ViewModelProviders.of(activity!!).get(SubscribeViewModel::class.java)
        entrance = model.entrance

        view.findViewById<SpecifiedLightTextView>(ResourceIds.subPrice6).text = styleCfg.chargingDesc
        view.findViewById<ImageView>(ResourceIds.buttonClose).alpha = SubscribeStyleManager.getCloseButtonOpacity(
            entrance, false)
        view.findViewById<ImageView>(ResourceIds.buttonClose).setOnClickListener({ this.onCloseClicked(it) })
        view.findViewById<ZoomRelativeLayout>(ResourceIds.subFree).setOnClickListener({ this.onFreeClicked(it) })

        // Only goods3 is reported, with one record each time the view is created.
        StatisticsTools.upload59Info(Statistics59BeanFactory.createF000Bean(styleCfg.goods3Id, entrance))

        revealCloseButton()
    }

    private fun onCloseClicked(view: View?) {
        listener?.onClose()
    }

    private fun onFreeClicked(view: View?) {
        listener?.onPageSelected(3)
    }

    private fun revealCloseButton() {
        val delay = styleCfg.closeButtonTime
        // On the launcher path the button appears through ViewAnimator with closeButtonTime as the
        // delay.
        if (entrance === SubscribeEntrance.LAUNCHER) {
            // opened from the launcher: the close button is shown through a delayed animation
            ViewAnimator.animateWithDelay(view?.findViewById<View>(ResourceIds.buttonClose), 1000, delay, object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    // view?. skips the update if the view is gone by the time the animation ends.
                    view?.findViewById<View?>(ResourceIds.buttonClose)?.visibility = View.VISIBLE
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
        } else {
            // Any other entrance shows the close button at once.
            view?.findViewById<View?>(ResourceIds.buttonClose)?.visibility = View.VISIBLE
        }
    }

    companion object {
        /**
         * No values are put in the bundle; state comes from the style config and the view model.
         */
        fun create(): SubscribeFragment6 {
            val fragment = SubscribeFragment6()
            fragment.arguments = Bundle().apply { }
            return fragment
        }
    }
}
