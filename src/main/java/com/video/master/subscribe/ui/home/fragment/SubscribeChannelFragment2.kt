/*
 * Shows a subscription page built from an auto-playing banner, a close control and a bottom child
 * fragment picked by the style plan. onCreate copies the entrance and style config from the
 * activity-scoped SubscribeViewModel, and every later step depends on that having run first:
 * banner location, close opacity, bottom plan choice, launcher-only statistics and the delayed
 * reveal. The host activity must implement HomeFragmentListener, which receives close clicks.
 * Banner auto-play follows onStart and onStop.
 */
package com.video.master.subscribe.ui.home.fragment

import android.animation.Animator
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.video.master.R
import com.video.master.ResourceIds
import com.video.master.remote.abtest.bean.SubscribeStyleCfgBean
import com.video.master.subscribe.SubscribeStyleManager
import com.video.master.subscribe.data.SubscribeEntrance
import com.video.master.subscribe.ui.banner.BannerOrderHelper
import com.video.master.subscribe.ui.banner.BannerViewPager2
import com.video.master.subscribe.ui.home.bottom.BottomPlan11Fragment
import com.video.master.subscribe.ui.home.bottom.BottomPlan15Fragment
import com.video.master.subscribe.ui.home.bottom.BottomPlan16Fragment
import com.video.master.subscribe.ui.home.bottom.BottomPlan24Fragment
import com.video.master.subscribe.ui.home.bottom.BottomPlan25Fragment
import com.video.master.subscribe.ui.model.SubscribeViewModel
import com.video.master.utils.ViewAnimator
import com.video.master.utils.replaceChildFragment

class SubscribeChannelFragment2 : Fragment() {

    /**
     * Default value, used only until onCreate replaces it with the view model's config.
     */
    private var styleCfg: SubscribeStyleCfgBean = SubscribeStyleManager.getStyleConfig()
    /**
     * Holds DEBUG_TOOLS only until onCreate copies the view model's entrance.
     */
    private var entrance: SubscribeEntrance = SubscribeEntrance.DEBUG_TOOLS
    private var listener: HomeFragmentListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement HomeFragmentListener fails at attach time with a
        // RuntimeException, not at the first click.
        if (context is HomeFragmentListener) {
            this.listener = context
        } else {
            throw RuntimeException("$context must implement SubFragmentListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // activity!! throws if the fragment is not attached. The view model is scoped to the
        // activity, so sibling fragments see the same entrance and config.
        val model = ViewModelProviders.of(activity!!).get(SubscribeViewModel::class.java)
        entrance = model.entrance
        styleCfg = model.getStyleConfig()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_substribe_channel2, container, false)
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so that close clicks after detach, which go through listener?., reach no host.
        listener = null
    }

    override fun onStart() {
        super.onStart()
        // view!! holds here because onStart runs after onCreateView. Auto-play resumes each time
        // the fragment starts and pauses again in onStop.
        view!!.findViewById<BannerViewPager2>(ResourceIds.subscribePagerLayout2).resumeAutoPlay()
    }

    override fun onStop() {
        super.onStop()
        view!!.findViewById<BannerViewPager2>(ResourceIds.subscribePagerLayout2).pauseAutoPlay()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        // Campaign statistics are uploaded only when the page was opened from the launcher.
        if (entrance == SubscribeEntrance.LAUNCHER) {
            BannerOrderHelper.uploadCampaignStat()
        }
    }

    private fun setupViews() {
        // Writes the entrance into a static field of VideoFragment2, so this value is visible
        // outside this fragment.
        VideoFragment2.defaultEntrance = entrance
        view!!.findViewById<BannerViewPager2>(ResourceIds.subscribePagerLayout2).setLocation(entrance.type.toString())

        // close layout
        view!!.findViewById<TextView>(ResourceIds.buttonClose).alpha = SubscribeStyleManager.getCloseButtonOpacity(entrance, false)
        view!!.findViewById<FrameLayout>(ResourceIds.closeLayout).setOnClickListener { this.onCloseClicked(it) }

        // bottom layout, chosen by the style plan
        val fb = when (styleCfg.plan) {
            // For example, plan 20 yields BottomPlan16Fragment with the entrance type as its
            // argument, while a plan such as 12 falls through to BottomPlan11Fragment.
            15 -> BottomPlan15Fragment()
            24 -> BottomPlan24Fragment()
            25 -> BottomPlan25Fragment()
            19, 20, 21 -> BottomPlan16Fragment.newInstance(entrance.type.toString())
            else -> BottomPlan11Fragment.create()
        }
        replaceChildFragment(fb, R.id.bottomFrameLayout)

        revealCloseLayout()
    }

    private fun onCloseClicked(view: View?) {
        listener?.onClose()
    }

    private fun revealCloseLayout() {
        // closeButtonTime is passed to ViewAnimator as the delay on the launcher path only; other
        // entrances ignore it.
        val delay: Long = styleCfg.closeButtonTime
        if (entrance === SubscribeEntrance.LAUNCHER) {
            // opened from the launcher: the close layout is shown through a delayed animation
            ViewAnimator.animateWithDelay(
                view?.findViewById<View>(ResourceIds.closeLayout),
                1000,
                delay,
                object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        // Visibility is set at the end, and view?. skips the update if the view is
                        // gone by the time the animation finishes.
                        view?.findViewById<View?>(ResourceIds.closeLayout)?.visibility = View.VISIBLE
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }
                })
        } else {
            // Any other entrance shows the close layout at once, without animation.
            view?.findViewById<View?>(ResourceIds.closeLayout)?.visibility = View.VISIBLE
        }
    }

    companion object {
        /**
         * Attaches an empty bundle. The fragment reads no arguments and takes its state from the
         * view model.
         */
        fun create(): SubscribeChannelFragment2 {
            return SubscribeChannelFragment2().apply {
                arguments = Bundle().apply { }
            }
        }
    }
}
