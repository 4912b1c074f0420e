/*
 * Hosts a subscription screen made of a video child fragment, a plan-specific purchase bar below
 * it, and a close button. The bundle supplies the video resource and trim window. onViewCreated
 * then reads the entrance and style config from the activity-scoped SubscribeViewModel and chooses
 * both child fragments from them. Close clicks and page selections are only forwarded to the
 * hosting activity, which must implement HomeFragmentListener or attaching fails.
 */
package com.video.master.subscribe.ui.home.fragment

import android.animation.Animator
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.video.master.R
import com.video.master.ResourceIds
import com.video.master.subscribe.SubscribeStyleManager
import com.video.master.subscribe.data.SubscribeEntrance
import com.video.master.subscribe.ui.home.bottom.BottomPlan0Fragment
import com.video.master.subscribe.ui.home.bottom.BottomPlan10Fragment
import com.video.master.subscribe.ui.home.bottom.BottomPlan17Fragment
import com.video.master.subscribe.ui.home.bottom.BottomPlan1Fragment
import com.video.master.subscribe.ui.home.bottom.BottomPlan2Fragment
import com.video.master.subscribe.ui.home.bottom.BottomPlan4Fragment
import com.video.master.subscribe.ui.home.bottom.BottomPlan5Fragment
import com.video.master.subscribe.ui.home.bottom.BottomPlanAgingFragment
import com.video.master.subscribe.ui.model.SubscribeViewModel
import com.video.master.utils.ViewAnimator
import com.video.master.utils.replaceChildFragment

class CommonVideoFragment : Fragment(), HomeFragmentListener {
    /**
     * Set in onAttach and cleared in onDetach, so the forwarding methods check it for null instead
     * of assuming a host.
     */
    private var listener: HomeFragmentListener? = null

    /**
     * Filled from arguments in onCreate. A key missing from the bundle reads as 0, which is what
     * both trim times get when the instance comes from newInstance.
     */
    private var videoRaw = 0
    private var trimStartTime = 0
    private var trimEndTime = 0

    /**
     * Only a starting value; onViewCreated replaces it with the view model's config before
     * animateCloseButton reads closeButtonTime from it.
     */
    private var styleConfig = SubscribeStyleManager.getStyleConfig()

    private var entranceType: SubscribeEntrance = SubscribeEntrance.DEBUG_TOOLS

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            videoRaw = it.getInt("VideoRaw")
            trimStartTime = it.getInt("video_trim_start_time")
            trimEndTime = it.getInt("video_trim_end_time")
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_subscribe_video, container, false)
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val model =
            ViewModelProviders.of(activity!!).get(SubscribeViewModel::class.java)
        // The entrance is passed to VideoFragment and also selects the bottom bar, so it has to be
        // read before either child is placed.
        entranceType = model.entrance
        styleConfig = model.getStyleConfig()

        replaceChildFragment(VideoFragment.newInstance(
                videoRaw,
                trimStartTime,
                trimEndTime,
                entranceType
            ),
            R.id.videoFragmentContainer
        )

        // The age camera entrance always gets its own bottom bar and ignores the plan number.
        // Otherwise the plan picks one, with 10 and 12 sharing BottomPlan10Fragment and plan 23
        // receiving the entrance type as a string.
        if (entranceType == SubscribeEntrance.AGE_CAMERA) {
            replaceChildFragment(BottomPlanAgingFragment(), R.id.bottomFrameLayout)
        } else {
            // A plan with no branch here, such as 3, places no bottom fragment and leaves
            // bottomFrameLayout as inflated.
            when (styleConfig.plan) {
                0 -> {
                    replaceChildFragment(BottomPlan0Fragment.create(), R.id.bottomFrameLayout)

                }

                1 -> {
                    replaceChildFragment(BottomPlan1Fragment.newInstance(), R.id.bottomFrameLayout)

                }
                2 -> {
                    replaceChildFragment(BottomPlan2Fragment.newInstance(), R.id.bottomFrameLayout)

                }
                5 -> {
                    replaceChildFragment(BottomPlan5Fragment.newInstance(), R.id.bottomFrameLayout)

                }

                4 -> {
                    replaceChildFragment(BottomPlan4Fragment.newInstance(), R.id.bottomFrameLayout)

                }
                10,12 -> {
                    replaceChildFragment(BottomPlan10Fragment.create(), R.id.bottomFrameLayout)
                }
                23 -> {
                    replaceChildFragment(BottomPlan17Fragment.newInstance(entranceType.type.toString()),  R.id.bottomFrameLayout)
                }
            }
        }

        setupCloseButton()
    }

    private fun setupCloseButton() {
        animateCloseButton()

        requireView().findViewById<FrameLayout>(ResourceIds.closeLayout)
            .setOnClickListener { v -> this.onCloseClicked(v) }
    }

    private fun onCloseClicked(v: View) {
        onClose()
    }

    private fun animateCloseButton() {
        val closeButtonTime: Long =
            styleConfig.closeButtonTime
        // Only the launcher entrance passes the close layout to ViewAnimator, with 1000L and the
        // config's closeButtonTime, and makes it visible when that animation ends. Every other
        // entrance shows it immediately.
        if (entranceType == SubscribeEntrance.LAUNCHER) {
            ViewAnimator.animate(
                view?.findViewById(ResourceIds.closeLayout), 1000L,
                closeButtonTime,
                object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator?) {
                    }

                    override fun onAnimationEnd(animation: Animator?) {
                        // The view is looked up again through view?, so if the fragment's view is
                        // gone when the animation ends, nothing is shown and nothing throws.
                        val closeButton =
                            view?.findViewById<FrameLayout>(
                                ResourceIds.closeLayout
                            )
                        closeButton?.visibility = View.VISIBLE
                    }

                    override fun onAnimationCancel(animation: Animator?) {
                    }

                    override fun onAnimationRepeat(animation: Animator?) {
                    }
                }
            )
        } else {
            val closeButton =
                view?.findViewById<FrameLayout>(
                    ResourceIds.closeLayout
                )
            closeButton?.visibility = View.VISIBLE

        }
    }

    override fun onClose() {
        if (listener != null) {
            listener!!.onClose()
        }
    }

    override fun onPageSelected(page: Int) {
        if (listener != null) {
            listener!!.onPageSelected(page)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is HomeFragmentListener) {
            listener = context
        } else {
            // Any host that does not implement HomeFragmentListener makes attaching throw, so
            // while attached there is always a listener to forward to.
            throw RuntimeException("$context must implement SubFragmentListener")
        }
    }

    companion object {
        /**
         * Only the video resource goes into the bundle, so the trim times read in onCreate come
         * out as 0.
         */
        fun newInstance(
            videoRaw: Int
        ): CommonVideoFragment {
            val fragment = CommonVideoFragment()
            val args = Bundle()
            args.putInt("VideoRaw", videoRaw)
            fragment.arguments = args
            return fragment
        }
    }
}
