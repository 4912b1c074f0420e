/*
 * Builds a subscription screen whose close button and purchase bar depend on the entrance and
 * style config in the activity-scoped SubscribeViewModel, read once in onCreate. When the view is
 * created, the close button's alpha is set from the entrance and a bottom fragment is picked by
 * plan number. For every listed plan except 7, the banner pager is loaded first. Close clicks are
 * forwarded to the host activity, which must implement HomeFragmentListener.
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
import com.video.master.subscribe.SubscribeStyleManager
import com.video.master.subscribe.data.SubscribeEntrance
import com.video.master.subscribe.ui.banner.BannerViewPager
import com.video.master.subscribe.ui.home.bottom.BottomPlan11Fragment
import com.video.master.subscribe.ui.home.bottom.BottomPlan15Fragment
import com.video.master.subscribe.ui.home.bottom.BottomPlan16Fragment
import com.video.master.subscribe.ui.home.bottom.BottomPlan7Fragment
import com.video.master.subscribe.ui.home.bottom.BottomPlan8Fragment
import com.video.master.subscribe.ui.home.bottom.BottomPlan9Fragment
import com.video.master.subscribe.ui.model.SubscribeViewModel
import com.video.master.utils.ViewAnimator
import com.video.master.utils.replaceChildFragment

class SubscribeChannelFragment : Fragment() {

    /**
     * Held only between onAttach and onDetach; a close click after detach is dropped by the safe
     * call.
     */
    private var listener: HomeFragmentListener? = null
    private var entranceType = SubscribeEntrance.DEBUG_TOOLS

    /**
     * A default that onCreate replaces with the view model's config, which is the one setupViews
     * and animateCloseButton use.
     */
    private var styleConfig = SubscribeStyleManager.getStyleConfig()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // activity!! holds here because onCreate runs after onAttach, when the fragment already
        // has its activity.
        val model =
            ViewModelProviders.of(activity!!).get(SubscribeViewModel::class.java)
        entranceType = model.entrance
        styleConfig = model.getStyleConfig()

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_substribe_channel, container, false)
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupViews()
    }

    private fun setupViews() {
        // The opacity depends on the entrance, with false as the second argument. The click target
        // is the surrounding closeLayout, not this text view.
        requireView().findViewById<TextView>(ResourceIds.buttonClose).setAlpha(
            SubscribeStyleManager.getCloseButtonOpacity(entranceType, false)
        )

        requireView().findViewById<FrameLayout>(ResourceIds.closeLayout)
            .setOnClickListener{ v -> this.onCloseClicked(v) }

        // A plan not listed here, such as 10, adds no bottom fragment and loads no banners.
        when(styleConfig.plan) {
            7 -> {
                replaceChildFragment(BottomPlan7Fragment.newInstance(), R.id.bottomFrameLayout)
            }

            8 -> {
                // Banners load before the bottom fragment is swapped in; plan 7 never loads the
                // pager.
                requireView().findViewById<BannerViewPager>(ResourceIds.subscribePagerLayout).loadBanners(R.array.subscribe_banner_ids)
                replaceChildFragment(BottomPlan8Fragment.newInstance(), R.id.bottomFrameLayout)
            }
            9 -> {
                requireView().findViewById<BannerViewPager>(ResourceIds.subscribePagerLayout).loadBanners(R.array.subscribe_banner_ids)
                replaceChildFragment(BottomPlan9Fragment.newInstance(), R.id.bottomFrameLayout)
            }
            11 -> {
                requireView().findViewById<BannerViewPager>(ResourceIds.subscribePagerLayout).loadBanners(R.array.subscribe_banner_ids)
                replaceChildFragment(BottomPlan11Fragment.create(), R.id.bottomFrameLayout)
            }
            15-> {
                requireView().findViewById<BannerViewPager>(ResourceIds.subscribePagerLayout).loadBanners(R.array.subscribe_banner_ids)
                replaceChildFragment(BottomPlan15Fragment(), R.id.bottomFrameLayout)
            }
            22-> {
                requireView().findViewById<BannerViewPager>(ResourceIds.subscribePagerLayout).loadBanners(R.array.subscribe_banner_ids)
                // Plan 22 is the only branch that passes the entrance type, as a string, to its
                // bottom fragment.
                replaceChildFragment(BottomPlan16Fragment.newInstance(entranceType.type.toString()), R.id.bottomFrameLayout)
            }
        }

        // Runs after the child fragment is placed and reads the same styleConfig that chose the
        // plan.
        animateCloseButton()
    }

    private fun onCloseClicked(v: View) {
        listener?.onClose()
    }

    private fun animateCloseButton() {
        val closeButtonTime: Long =
            styleConfig.closeButtonTime
        // For the launcher entrance, the close layout is handed to ViewAnimator with 1000L and
        // closeButtonTime and made visible when that animation ends. All other entrances show it
        // right away.
        if (entranceType == SubscribeEntrance.LAUNCHER) {
            ViewAnimator.animate(
                view?.findViewById(ResourceIds.closeLayout), 1000L,
                closeButtonTime,
                object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator?) {
                    }

                    override fun onAnimationEnd(animation: Animator?) {
                        // Looked up again at animation end through view?, so a destroyed view
                        // simply leaves nothing to show.
                        val closeButton = view?.findViewById<FrameLayout>(ResourceIds.closeLayout)
                        closeButton?.visibility = View.VISIBLE
                    }

                    override fun onAnimationCancel(animation: Animator?) {
                    }

                    override fun onAnimationRepeat(animation: Animator?) {
                    }
                }
            )
        } else {
            val closeButton = view?.findViewById<FrameLayout>(ResourceIds.closeLayout)
            closeButton?.visibility = View.VISIBLE

        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is HomeFragmentListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement SubFragmentListener")
        }
    }

    companion object {
        /**
         * Attaches an empty bundle; nothing in this class reads its arguments.
         */
        fun newInstance(
        ): SubscribeChannelFragment {
            val fragment = SubscribeChannelFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
