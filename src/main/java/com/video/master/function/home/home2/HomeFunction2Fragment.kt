package com.video.master.function.home.home2

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.MessageQueue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.library.gppay.bean.PurchaseState
import com.video.master.R
import com.video.master.ResourceIds
import com.video.master.ad.rewards.guide.RewardLauncherGuideActivity
import com.video.master.application.EventBusHelper
import com.video.master.common.ui.zoom.ZoomFrameLayout
import com.video.master.databinding.HomeFunction2FragmentBinding
import com.video.master.function.VipStatus
import com.video.master.function.home.headline.HomeHeadlineData
import com.video.master.reward.RewardState
import com.video.master.statistics.StatisticsTools
import com.video.master.statistics.counter.CounterBiz
import com.video.master.statistics.counter.CounterBizTracker
import com.video.master.subscribe.data.SubscribeEntrance
import com.video.master.subscribe.model.SubscribeRequest
import com.video.master.subscribe.ui.SubscribeActivity
import com.video.master.subscribe.ui.banner.BaseIndicator
import com.video.master.subscribe.ui.banner.Indicator
import com.video.master.utils.DensityUtils
import com.video.master.utils.ViewMoveAnimator
import com.video.master.utils.log.DebugLog
import com.video.master.utils.replaceChildFragment
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Home screen fragment. It shows a headline pager that advances by itself, with indicator dots, a
 * subscribe animation, a reward floating view, and two child fragments in create_layout and
 * vip_layout. Setup is split between onCreateView and onViewCreated. onPause pauses the
 * auto-scroll handler and both dot animators, onResume restarts them, and onDestroy stops them for
 * good.
 */
class HomeFunction2Fragment : Fragment() {
    private lateinit var viewModel: HomeFunction2ViewModel
    /**
     * Holds VipStatus.hasAllowedCount() as it was when the create area was last built. onResume
     * compares it with the current value, so HomeCreateFragment is rebuilt only when that value
     * has flipped.
     */
    private var lastVipState = false
    /**
     * Stays null until setupRedDots runs from onViewCreated, which is why every lifecycle method
     * checks it before use.
     */
    private var redDot: ViewMoveAnimator? = null
    private var purpleDot: ViewMoveAnimator? = null
    private lateinit var homeBinding: HomeFunction2FragmentBinding

    /**
     * Backing list for the pager. HeadlineAdapter keeps this same instance, so observeHeadlines
     * refills it in place. Entries are forced non-null with !! wherever they are read.
     */
    private val headlines: ArrayList<HomeHeadlineData?> = ArrayList<HomeHeadlineData?>()
    /**
     * Holds one indicator per headline, in page order. It stays empty when there is one headline
     * or none, because buildIndicators adds nothing in that case.
     */
    private val indicators: ArrayList<BaseIndicator?> = ArrayList<BaseIndicator?>()
    /**
     * Created once with the fragment and reused across view rebuilds. setupHeaderActions,
     * onActivityResult and observeVipState all act on this one instance, and onCreateView places
     * it in vip_layout.
     */
    private val vipFragment: HomeVipFragment = HomeVipFragment.newInstance()

    // Advances the headline pager to the next page on each message
    private val autoScrollHandler: Handler = object : Handler(Looper.getMainLooper()) {
        // Returns quietly when the fragment has no view yet, or no longer has one, so a message
        // that is still pending cannot touch a missing pager.
        override fun handleMessage(msg: Message) {
            if ((view?.findViewById<View>(ResourceIds.vp_headline) == null)) {
                return
            }
            val vpHeadline = view?.findViewById<ViewPager>(ResourceIds.vp_headline)
            if ((vpHeadline == null)) {
                return
            }
            // The modulo wraps the last page back to the first. With 3 headlines, item 2 moves to
            // (2 + 1) % 3 = 0, and the smooth-scroll flag animates that jump.
            vpHeadline.setCurrentItem((vpHeadline.getCurrentItem() + 1) % headlines.size, true)
        }
    }


    /**
     * Keeps at most one pending message with what 1. Any earlier message is removed before the new
     * one is posted, so calling this again restarts the delay instead of stacking page moves. With
     * 0 or 1 headline nothing is posted.
     */
    private fun scheduleAutoScroll(stayTime: Long) {
        if (headlines.size <= 1) {
            return
        }
        autoScrollHandler.removeMessages(1)
        autoScrollHandler.sendEmptyMessageDelayed(1, stayTime)
    }

    /**
     * With no headlines, it hides the pager and the indicator row and stops. Otherwise it sets a
     * new adapter, adds a page listener, builds the dots and starts the loop using the first
     * headline's loopStayTime. Each call adds a listener and dots, so callers clear the old ones
     * first, as observeHeadlines does.
     */
    private fun bindHeadlines() {
        if ((headlines.isEmpty())) {
            requireView().findViewById<ViewPager>(ResourceIds.vp_headline).setVisibility(View.GONE)
            requireView().findViewById<LinearLayout>(ResourceIds.ll_indicator).setVisibility(View.GONE)
            return
        }

        requireView().findViewById<ViewPager>(ResourceIds.vp_headline).setAdapter(
                HeadlineAdapter(childFragmentManager, headlines)
        )
        requireView().findViewById<ViewPager>(ResourceIds.vp_headline).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            // On each selection it updates the dots and restarts the timer with that page's own
            // stay time. It then resumes the first headline's video when page 0 is shown and
            // pauses it on any other page, if that first fragment is a HomeShowFragment.
            override fun onPageSelected(position: Int) {
                val indicatorCount = indicators.size
                if (indicatorCount > 0) {
                    for (i in 0 until indicatorCount) {
                        indicators.get(i)!!.setState(i == position)
                    }
                }
                // Rescheduling here keeps the loop going: the handler moves the page, this
                // listener fires, and the next move is posted.
                scheduleAutoScroll(headlines.get(position)!!.loopStayTime)
                if ((position == 0)) {
                    if (!headlines.isEmpty()) {
                        val firstFragment = headlines.get(0)!!.fragment
                        if ((firstFragment is HomeShowFragment)) {
                            firstFragment.resumeVideo()
                        }
                    }
                } else {
                    if (!headlines.isEmpty()) {
                        val firstFragment = headlines.get(0)!!.fragment
                        if ((firstFragment is HomeShowFragment)) {
                            firstFragment.pauseVideo()
                        }
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        buildIndicators(headlines.size)
        scheduleAutoScroll(headlines.get(0)!!.loopStayTime)
    }

    /**
     * Each dot is 8dp square with 6dp margins on both sides, so dot centres sit 8 + 6 + 6 = 20dp
     * apart. Only the first dot starts checked, matching page 0.
     */
    private fun buildIndicators(indicatorCount: Int) {
        if (indicatorCount <= 1) {
            requireView().findViewById<LinearLayout>(ResourceIds.ll_indicator).setVisibility(View.GONE)
            return
        }
        val indicatorMargin: Int = DensityUtils.dpToPx(requireContext(), 6.0f)
        val indicatorSize: Int = DensityUtils.dpToPx(requireContext(), 8.0f)
        var i = 0
        while (i < indicatorCount) {
            val indicator = Indicator(requireContext())
            indicator.setCheckColor(-12266)
            indicator.setNormalColor(-1776412)
            val params = LinearLayout.LayoutParams(indicatorSize, indicatorSize)
            params.setMargins(indicatorMargin, 0, indicatorMargin, 0)
            indicator.setLayoutParams(params)
            indicator.setState(i == 0)
            requireView().findViewById<LinearLayout>(ResourceIds.ll_indicator).addView(indicator)
            indicators.add(indicator)
            i++
        }
    }

    /**
     * A click on the settings image calls onHomeRefresh on the view model's navigator, if there is
     * one. When a reward was already earned today, the animation setup is skipped: the subscribe
     * animation becomes INVISIBLE, which keeps its space, and the vip card is hidden. Otherwise
     * home_sub.json plays on an endless loop, with its images taken from the images/ folder, and a
     * click opens the subscribe screen from the home entrance.
     */
    private fun setupHeaderActions() {
        requireView().findViewById<ZoomFrameLayout>(ResourceIds.home_setting_img).setOnClickListener(View.OnClickListener { v: View? -> viewModel.navigator?.onHomeRefresh() })
        val rewardToday = RewardState.hasRewardToday()
        if ((rewardToday)) {
            requireView().findViewById<LottieAnimationView>(ResourceIds.home_subscribe_lottie).setVisibility(View.INVISIBLE)
            vipFragment.hideVipCard()
            return
        }
        val lottie = requireView().findViewById<LottieAnimationView>(ResourceIds.home_subscribe_lottie)
        lottie.setAnimation("home_sub.json")
        lottie.setImageAssetsFolder("images/")
        lottie.setRepeatCount(LottieDrawable.INFINITE)
        lottie.setRepeatMode(LottieDrawable.RESTART)
        lottie.setOnClickListener(
                View.OnClickListener { view ->
                    SubscribeActivity.start(requireActivity(), SubscribeEntrance.HOME_FUNCTION)
                }
        )
        lottie.playAnimation()
    }

    /**
     * Returns "1" when the app-start counter total is exactly 1, otherwise "2" when
     * isFirstShowToday is true, otherwise "3". The first-launch check comes first, so it wins even
     * when it is also the first show today. The value is sent with the float show and float click
     * events.
     */
    private val counterSource: String
        get() {
            val totalLaunchCount = CounterBizTracker.getTotal(CounterBiz.StartApp)
            if ((totalLaunchCount == 1)) {
                return "1"
            }
            if ((RewardState.isFirstShowToday())) {
                return "2"
            }
            return "3"
        }

    /**
     * Creates fresh animators each time the view is built. It moves iv_red by (-30dp, -40dp) and
     * iv_purple by (50dp, -50dp), converted to pixels before the calls.
     */
    private fun setupRedDots() {
        redDot = ViewMoveAnimator()
        purpleDot = ViewMoveAnimator()
        redDot?.moveView(
                requireView().findViewById<View>(ResourceIds.iv_red),
                DensityUtils.dpToPx(requireContext(), -30.0f),
                DensityUtils.dpToPx(requireContext(), -40.0f)
        )
        purpleDot?.moveView(
                requireView().findViewById<View>(ResourceIds.iv_purple),
                DensityUtils.dpToPx(requireContext(), 50.0f),
                DensityUtils.dpToPx(requireContext(), -50.0f)
        )
    }

    /**
     * Observing with viewLifecycleOwner stops delivery once the view is destroyed. loadItems is
     * called only after the observer is registered.
     */
    private fun observeHeadlines() {
        viewModel.itemsLiveData.observe(
                viewLifecycleOwner,
                Observer<List<HomeHeadlineData?>?> { data: List<HomeHeadlineData?>? ->
                    if ((data != null)) {
                        // The adapter holds this same list instance, so its contents are replaced
                        // in place rather than swapped for a new list.
                        headlines.clear()
                        headlines.addAll(data)
                        // Notifies whichever adapter is set at this point, which is none on the
                        // first load, before bindHeadlines installs a new one.
                        requireView().findViewById<ViewPager>(ResourceIds.vp_headline).adapter?.notifyDataSetChanged()
                        // Old listeners, dot views and indicator references are removed here
                        // because bindHeadlines adds a new set on every call, and leftovers would
                        // run twice or show duplicate dots.
                        requireView().findViewById<ViewPager>(ResourceIds.vp_headline).clearOnPageChangeListeners()
                        requireView().findViewById<LinearLayout>(ResourceIds.ll_indicator).removeAllViews()
                        indicators.clear()
                        bindHeadlines()
                    }
                }
        )
        viewModel.loadItems()
    }

    private fun setupFloatingView() {
        // The click passes the centre of the floating view in its parent's coordinates. For
        // example, a left of 100 and a width of 60 give an x of 130.0. It uses request code 1.
        homeBinding.layoutReward.floatingView.setOnClickListener(
                View.OnClickListener { view ->
                    StatisticsTools.uploadEventField("c000_ads_onedayvip_float_click", counterSource)
                    RewardLauncherGuideActivity.startFromFragment(
                            this@HomeFunction2Fragment,
                            1,
                            (homeBinding.layoutReward.floatingView.getLeft() + (homeBinding.layoutReward.floatingView.getWidth() / 2.0f)),
                            (homeBinding.layoutReward.floatingView.getTop() + (homeBinding.layoutReward.floatingView.getHeight() / 2.0f))
                    )
                }
        )
        // The reward layout shows only when the reward feature is off and the guide has not been
        // shown today; in every other case it is GONE.
        homeBinding.layoutReward.setVisibility(
                if ((RewardState.isRewardFeatureOff() && !RewardState.isGuideShownToday())) View.VISIBLE else View.GONE
        )
        if ((homeBinding.layoutReward.getVisibility() == View.VISIBLE)) {
            StatisticsTools.uploadEventField("c000_ads_onedayvip_float_show", counterSource)
            // Playback waits until the main queue is idle. Returning false removes the idle
            // handler after its single run.
            Looper.myQueue().addIdleHandler(
                    MessageQueue.IdleHandler {
                        homeBinding.layoutReward.floatingView.playAnimation()
                        false
                    }
            )
        } else {
            homeBinding.layoutReward.floatingView.pauseAnimation()
        }

        // When shouldShowReward is true, the same guide opens on its own, using the same request
        // code and the same centre calculation as the click.
        if (RewardState.shouldShowReward()) {
            RewardLauncherGuideActivity.startFromFragment(
                    this@HomeFunction2Fragment,
                    1,
                    (homeBinding.layoutReward.floatingView.getLeft() + (homeBinding.layoutReward.floatingView.getWidth() / 2.0f)),
                    (homeBinding.layoutReward.floatingView.getTop() + (homeBinding.layoutReward.floatingView.getHeight() / 2.0f))
            )
        }
        // The view model text is cleared when the reward feature is on.
        if (!RewardState.isRewardFeatureOff()) {
            viewModel.clearText()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Processing continues when either the result code is 1010 or the request code is 101; one
        // match is enough.
        if (!((resultCode == 1010 || requestCode == 101))) {
            return
        }
        // A null intent or a missing extra counts as false, which clears the text instead of
        // hiding the view.
        val hideFloatingView =
                if ((data != null)) (data.getBooleanExtra("KEY_HIDE_FLOATING", false)) else false
        if ((hideFloatingView)) {
            homeBinding.layoutReward.setVisibility(View.GONE)
            homeBinding.layoutReward.floatingView.pauseAnimation()
        } else {
            viewModel.clearText()
        }
        val rewardToday = RewardState.hasRewardToday()
        // Once today's reward exists, the subscribe animation is set to GONE here and paused, and
        // the vip card is hidden.
        if ((rewardToday)) {
            homeBinding.homeSubscribeLottie.setVisibility(View.GONE)
            homeBinding.homeSubscribeLottie.pauseAnimation()
            vipFragment.hideVipCard()
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // Registration happens before the binding is inflated and is undone only in onDestroy, so
        // events can arrive across view rebuilds.
        EventBusHelper.register(this)

        homeBinding =
                DataBindingUtil.inflate<HomeFunction2FragmentBinding>(
                        layoutInflater,
                        R.layout.home_function2_fragment,
                        container,
                        false
                )

        // The ViewModel is scoped to the activity, so it is shared with other fragments of that
        // activity and outlives this fragment's view.
        viewModel = ViewModelProviders.of(requireActivity()).get(
                HomeFunction2ViewModel::class.java
        )

        homeBinding.setTitleText(viewModel.currentValue)
        homeBinding.nScrollView.setOnScrollChangeListener(
                NestedScrollView.OnScrollChangeListener { v: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
                    if ((scrollY != 0)) {
                        val lastHeight: Int = DensityUtils.dpToPx(requireContext(), 157.0f)
                        if ((scrollY > lastHeight)) {
                            homeBinding.AppFragmentToolbar.setBackgroundColor(
                                    Color.parseColor("#FAFAFA")
                            )
                        } else {
                            val alpha =
                                    (scrollY.toFloat() / DensityUtils.dpToPx(requireContext(), 157.0f)) *
                                            255
                            homeBinding.AppFragmentToolbar.setBackgroundColor(
                                    Color.argb(alpha.toInt(), 250, 250, 250)
                            )
                        }
                    } else {
                        homeBinding.AppFragmentToolbar.setBackgroundColor(Color.TRANSPARENT)
                    }
                }
        )
        // Captured before the create fragment is built, so onResume has a baseline to compare
        // against.
        lastVipState = VipStatus.hasAllowedCount()
        replaceChildFragment(HomeCreateFragment(), R.id.create_layout)
        replaceChildFragment(vipFragment, R.id.vip_layout)

        return homeBinding.getRoot()
    }


    /**
     * Removes pending page moves, stops both dot animators and unregisters from the event bus.
     */
    override fun onDestroy() {
        super.onDestroy()
        autoScrollHandler.removeMessages(1)
        if (redDot != null) {
            redDot?.cancelAll()
        }
        if (purpleDot != null) {
            purpleDot?.cancelAll()
        }

        EventBusHelper.unregisterIfRegistered(this)
    }

    /**
     * Delivered on the main thread. A completed purchase hides and pauses the reward floating
     * view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(subscribeRequest: SubscribeRequest) {
        if ((subscribeRequest.getPurchaseState() == PurchaseState.Purchased)) {
            homeBinding.layoutReward.setVisibility(View.GONE)
            homeBinding.layoutReward.floatingView.pauseAnimation()
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops auto-scroll while the fragment is in the background, and pauses the dot animations
        // until onResume.
        autoScrollHandler.removeMessages(1)
        if (redDot != null) {
            redDot?.pauseAll()
        }
        if (purpleDot != null) {
            purpleDot?.pauseAll()
        }
    }

    override fun onResume() {
        super.onResume()
        // Rebuilds the create area only when the VIP state changed while the fragment was not
        // resumed.
        if ((lastVipState != VipStatus.hasAllowedCount())) {
            DebugLog.d("HomeFunction2Activity", "用户类型改变，修改CREATE布局")
            lastVipState = VipStatus.hasAllowedCount()
            replaceChildFragment(HomeCreateFragment(), R.id.create_layout)
        }


        if ((view?.findViewById<View>(ResourceIds.vp_headline) != null)) {
            // Restarts the loop with the stay time of the page currently showing. This runs only
            // with more than one headline, because scheduleAutoScroll would ignore the call
            // otherwise.
            if (headlines.size > 1) {
                scheduleAutoScroll(
                        headlines.get(requireView().findViewById<ViewPager>(ResourceIds.vp_headline).getCurrentItem())!!
                                .loopStayTime
                )
            }
        }

        if (redDot != null) {
            redDot?.resumeAll()
        }
        if (purpleDot != null) {
            purpleDot?.resumeAll()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // LiveData delivers values only once the view lifecycle is started, so a showLottie value
        // can later override the visibility set in setupHeaderActions.
        viewModel.showLottie.observe(
                viewLifecycleOwner,
                Observer { showLottie: Boolean? ->
                    requireView().findViewById<LottieAnimationView>(ResourceIds.home_subscribe_lottie)
                            .setVisibility(
                                    if (((showLottie == true))) View.VISIBLE else View.INVISIBLE
                            )
                }
        )
        // The floating view is set up before the header, so the reward guide may already be
        // launched before the rest of the screen is wired.
        setupFloatingView()
        setupHeaderActions()

        observeVipState()
        observeHeadlines()

        setupRedDots()
    }

    /**
     * The vip fragment is visible only when the value is exactly true; a null value counts as
     * false.
     */
    fun observeVipState() {
        viewModel.showSubscribeLayout.observe(
                viewLifecycleOwner,
                Observer<Boolean?> { show: Boolean? -> vipFragment.setUserVisible(show == true) }
        )
    }

    /**
     * Returns the fragments already stored in the headline data instead of creating new ones. For
     * an in-range position, position % count is the same index.
     */
    inner class HeadlineAdapter(
            fm: FragmentManager,
            private val headlines: MutableList<HomeHeadlineData?>
    ) :
            FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return headlines.get(position % count)!!.fragment
        }

        override fun getCount(): Int {
            return headlines.size
        }
    }

    companion object {
        /**
         * Factory for the fragment; it takes no arguments.
         */
        fun create(): HomeFunction2Fragment {
            return HomeFunction2Fragment()
        }
    }
}
