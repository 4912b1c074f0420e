/*
 * Shows an animated overlay that invites the user to watch a daily rewarded ad, offers a "don't
 * show again" checkbox and a close link, then finishes the host activity with result 1010.
 * newInstance stores the entrance code and any positive pivot coordinates. onCreateView registers
 * with the event bus and inflates the layout, wrapping it in a dimmed full-screen FrameLayout when
 * entrance is 0. onViewCreated hides the content, schedules the enter animation and preloads ads.
 * A tap on rootLayout loads a REWARD_DAILY ad, whose outcome comes back through onAdEvents. Both
 * the close link and the ad's CLOSE event run the exit animation, which ends in launchToHome.
 */
package com.video.master.ad.rewards.guide

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.CompoundButton
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import com.cs.bd.ad.bean.AdModuleInfoBean
import com.video.adsdk.config.AdPosition
import com.video.adsdk.engine.AdCacheManager
import com.video.adsdk.engine.AdCore.EventType
import com.video.adsdk.engine.AdEvent
import com.video.adsdk.engine.AdLoadCallback2
import com.video.master.R
import com.video.master.ad.own.SplashAdManager2
import com.video.master.application.EventBusHelper
import com.video.master.base.fragment.BaseFragment
import com.video.master.common.ui.dialog.LoadingDialog
import com.video.master.databinding.FragmentRewardGuideBinding
import com.video.master.function.edit.GlobalRewardInnerAdManager
import com.video.master.reward.RewardState
import com.video.master.statistics.StatisticsTools
import com.video.master.statistics.counter.CounterBiz
import com.video.master.statistics.counter.CounterBizTracker
import com.video.master.utils.ToastUtils2
import com.video.master.utils.clientinfo.NetworkUtils2
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * State is shared across callbacks: entrance is read once in onCreateView, and rewarded is written
 * by the REWARD event and read by the CLOSE event.
 */
class RewardLauncherGuideFragment : BaseFragment() {

    /**
     * The default 0 also picks the dimmed wrapper layout; the value is passed to RewardState for
     * every status code and for the skip check.
     */
    private var entrance = 0
    /**
     * Assigned in onCreateView, so every method touching binding must run after the view exists.
     */
    private lateinit var binding: FragmentRewardGuideBinding
    /**
     * One dialog instance is created on first use, shown by requestUnlockAd and dismissed by both
     * load callbacks.
     */
    private val loadingDialogHolder: LoadingDialog by lazy { LoadingDialog() }

    /**
     * Once set it stays true for the rest of this fragment instance, because nothing in the class
     * clears it.
     */
    private var rewarded = false

    /**
     * Held so onDestroyView can stop the self-restarting pulse started after the enter animation.
     */
    private var pulseAnimator: ObjectAnimator? = null

    companion object Factory {
        /**
         * @param pivotX  自定义动画起始点X轴，负数和0表示无自定义
         * @param pivotY  自定义动画起始点Y轴，负数和0表示无自定义
         */
        fun newInstance(entrance: Int, pivotX: Float, pivotY: Float): RewardLauncherGuideFragment {
            // Pivots that are zero or negative are not stored, so the animations fall back to
            // bottomGapBackground's right and bottom; for example newInstance(1, 0f, 300f) stores
            // only key_pivot_y = 300.
            val fragment = RewardLauncherGuideFragment()
            val args = Bundle()
            args.putInt("KEY_ENTRANCE", entrance)
            if (pivotX > 0f) {
                args.putFloat("key_pivot_x", pivotX)
            }
            if (pivotY > 0f) {
                args.putFloat("key_pivot_y", pivotY)
            }
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Paired with unregisterIfRegistered in onDestroy, so ad events reach onAdEvents while the
        // fragment exists.
        EventBusHelper.register(this)

        // The local binding shadows the field, and the also block copies it into the field for the
        // other methods.
        val binding = DataBindingUtil.inflate<FragmentRewardGuideBinding>(inflater, R.layout.fragment_reward_guide, container, false).also {
            this.binding = it
        }

        arguments?.let {
            entrance = it.getInt("KEY_ENTRANCE", 0)
        }

        StatisticsTools.uploadEventField("c000_ads_onedayvip_show", RewardState.getRewardStatusCode(entrance))

        val rootView: View
        // Only entrance 0 gets the dimmed wrapper. binding.root is still the inner layout in both
        // branches, so the scale animations never shrink the dim background.
        if (entrance == 0) {
            val frameLayout = FrameLayout(requireContext())
            frameLayout.setBackgroundColor(Color.parseColor("#cc000000"))
            frameLayout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT)
            rootView = frameLayout
            frameLayout.addView(binding.root)
        } else {
            rootView = binding.root
        }
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregisterIfRegistered(this)
    }

    override fun onDestroyView() {
        // Listeners are removed before cancel because cancel fires onAnimationEnd, and that
        // listener would call start() again.
        pulseAnimator?.removeAllListeners()
        pulseAnimator?.cancel()
        pulseAnimator = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initViews must run first so the content is hidden before anything else touches the
        // views.
        initViews()
        bindClickListeners()
        initAds()
    }

    private fun bindClickListeners() {
        binding.notShowText.setOnClickListener(this::toggleCheckbox)
        // The whole rootLayout is the tap target for requesting the rewarded ad.
        binding.rootLayout.setOnClickListener(this::requestUnlockAd)
        binding.cancelText.setOnClickListener(this::onCloseClick)
    }

    private fun initAds() {
        GlobalRewardInnerAdManager.loadRewardAdIfNeeded()
        // Uses the same isFirstStartAdAllowed check as launchToHome, so the splash ad is preloaded
        // only when it might be shown there.
        if (RewardState.isFirstStartAdAllowed()) {
            SplashAdManager2.preloadSplashAd(AdPosition.UNLOCK_INTERSTITIAL)
        }
    }

    private fun initViews() {
        // The root starts invisible so nothing appears before runEnterAnimation sets its scale to
        // 0.
        hideDecorations()

        // 延迟执行动画
        Looper.myQueue().addIdleHandler {
            startEnterAnimation()
            // 添加下划线
            binding.cancelText.paintFlags = binding.cancelText.paintFlags or Paint.UNDERLINE_TEXT_FLAG

            // 处理无视引导模式下的部分展示
            if (RewardState.canSkipReward(entrance)) {
                binding.notShowText.visibility = View.INVISIBLE
                binding.notShowCheckBox.visibility = View.INVISIBLE
            }
            false
        }

        // toggleCheckbox flips isChecked, which also fires this listener, so a tap on the label or
        // on the box both upload and persist the choice.
        binding.notShowCheckBox.setOnCheckedChangeListener(this::onCheckedChanged)

        RewardState.recordFirstShowDate()
        RewardState.recordRewardShow()
    }

    private fun onCheckedChanged(compoundButton: CompoundButton, checked: Boolean) {
        StatisticsTools.uploadEventFields("c000_ads_onedayvip_click", RewardState.getRewardStatusCode(entrance), "3")
        // White marks the checked state; unchecked text uses a translucent white.
        binding.notShowText.setTextColor(if (checked) Color.WHITE else Color.parseColor("#99FFFFFF"))
        RewardState.setRewardNotShownAgain(checked)
    }

    private fun toggleCheckbox(view: View) {
        binding.notShowCheckBox.isChecked = !binding.notShowCheckBox.isChecked
    }

    private fun launchToHome() {
        // Called from an animation end callback that can arrive after the fragment has left its
        // activity.
        if (isDetached || !isAdded) {
            return
        }
        val uniqueCnt = CounterBizTracker.getTotal(CounterBiz.StartApp)
        // A StartApp total above 1 skips the ad path. For example, a total of 2 finishes at once
        // with 1010, while a total of 1 goes on to the reward and ad checks.
        if (uniqueCnt > 1) {
            activity?.setResult(1010, Intent())
            // 如果超过一次了，就不显示广告
            activity?.finish()
        } else {
            if (RewardState.hasRewardToday() || !RewardState.isFirstStartAdAllowed()) {
                finishWithResult()
            } else {
                // 进入广告流程
                val activity = this.activity
                if (activity != null) {
                    // The completion callback is posted to the root view so finishing happens on a
                    // later main-loop pass. A false return means no ad was shown, so the activity
                    // finishes at once; with a null activity nothing happens.
                    val success = SplashAdManager2.tryShowAd(activity, binding.adDelegateView) { binding.root.post { finishWithResult() } }
                    if (!success) {
                        finishWithResult()
                    }
                }
            }
        }
    }

    private fun finishWithResult() {
        activity?.setResult(1010, Intent())
        activity?.finish()
    }

    /**
     * The click event is uploaded with code "2" right away, while leaving the screen waits for the
     * exit animation to end.
     */
    private fun onCloseClick(view: View) {
        startExitAnimation()
        StatisticsTools.uploadEventFields("c000_ads_onedayvip_click", RewardState.getRewardStatusCode(entrance), "2")
    }

    private fun requestUnlockAd(view: View) {
        // The network check comes before the dialog, so no spinner is left showing when offline.
        if (!NetworkUtils2.isNetworkAvailable(requireContext())) {
            ToastUtils2.showToast(requireContext(), R.string.network_unavailable)
            return
        }
        getLoadingDialog().showSafely(childFragmentManager)
        StatisticsTools.uploadEventFields("c000_ads_onedayvip_click", RewardState.getRewardStatusCode(entrance), "1")

        AdCacheManager.loadOrUseCache(AdPosition.REWARD_DAILY, object : AdLoadCallback2 {
            override fun onAdFailed(errorCode: Int) {
                // A load failure only dismisses the dialog; any toast for failure comes from the
                // FAILED event in onAdEvents.
                getLoadingDialog().dismissAllowingStateLoss()
            }

            override fun onAdLoaded(adEntity: Any) {
                getLoadingDialog().dismissAllowingStateLoss()

                // reset is called before bind, so each successful load rebinds the delegate view
                // from a fresh state before showing.
                binding.adDelegateView.reset()
                binding.adDelegateView.bind(AdPosition.REWARD_DAILY, adEntity as AdModuleInfoBean)
                binding.adDelegateView.showAd()
            }
        })

    }

    private fun hideDecorations() {
        binding.decorate1Image.visibility = View.INVISIBLE
        binding.decorate2Image.visibility = View.INVISIBLE
        binding.decorate3Image.visibility = View.INVISIBLE
        binding.decorate4Image.visibility = View.INVISIBLE
        // 整体也隐藏先，等动画开始再显示
        binding.root.visibility = View.INVISIBLE
    }

    private fun startEnterAnimation() {
        binding.root.post {
            runEnterAnimation()
        }
    }

    /**
     * Runs through post from the idle handler, so root width and height are already measured when
     * the centre is computed.
     */
    private fun runEnterAnimation() {
        val centerX: Float
        val centerY: Float

        val defaultX = binding.bottomGapBackground.right.toFloat()
        val defaultY = binding.bottomGapBackground.bottom.toFloat()

        /// 修改整体的缩放参考点
        binding.root.pivotX = arguments?.getFloat("key_pivot_x", defaultX) ?: defaultX
        binding.root.pivotY = arguments?.getFloat("key_pivot_y", defaultY) ?: defaultY

        val animatorSet = AnimatorSet()
        // The centre of the root is where every decoration starts. For example, a 1080x1920 root
        // gives (540, 960), and a decoration at x=100, y=200 starts translated by (440, 760).
        centerX = binding.root.width / 2f
        centerY = binding.root.height / 2f
        // Scale is set to 0 before making the view visible, so it grows from the pivot without a
        // flash at full size.
        binding.root.scaleX = 0f
        binding.root.scaleY = 0f
        binding.root.visibility = View.VISIBLE
        animatorSet.interpolator = OvershootInterpolator()
        animatorSet.playTogether(createEnterAnimator(centerX, centerY, binding.decorate1Image),
                createEnterAnimator(centerX, centerY, binding.decorate2Image),
                createEnterAnimator(centerX, centerY, binding.decorate3Image),
                createEnterAnimator(centerX, centerY, binding.decorate4Image))
        binding.root.animate()
                .scaleX(1f)
                .scaleY(1f)
                .setInterpolator(OvershootInterpolator())
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        super.onAnimationEnd(animation)
                        // The pulse scales rootLayout 1 → 1.1 → 0.9 → 1 over 600 ms. Its end
                        // listener restarts it, and startDelay applies again on each start, so it
                        // repeats about every 1.6 s until onDestroyView cancels it.
                        val animator = ObjectAnimator.ofPropertyValuesHolder(binding.rootLayout,
                                PropertyValuesHolder.ofFloat("scaleX", 1f, 1.1f, 0.9f, 1f),
                                PropertyValuesHolder.ofFloat("scaleY", 1f, 1.1f, 0.9f, 1f))
                        animator.duration = 600
                        animator.startDelay = 1000
                        pulseAnimator = animator
                        animator.addListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator?) {
                                super.onAnimationEnd(animation)
                                animation?.start()
                            }
                        })
                        animator.start()
                    }
                })
                .start()

        animatorSet.start()
    }

    /**
     * @param targetX 起始X坐标
     * @param targetY 起始Y坐标
     */
    private fun createEnterAnimator(targetX: Float, targetY: Float, targetView: View): ObjectAnimator {
        // View.x is left plus translationX, so with zero translation the start offset is centre
        // minus left. The view becomes visible here, before its animator starts, with scale and
        // alpha taken from the animator's start values.
        targetView.translationX = targetX - targetView.x
        targetView.translationY = targetY - targetView.y
        targetView.visibility = View.VISIBLE

        val holderScaleX = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f)
        val holderScaleY = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f)
        // The start values are read after the translation above is set, so the animation runs from
        // the centre back to the laid-out position.
        val holderTranslationX = PropertyValuesHolder.ofFloat("translationX", targetView.translationX, 0f)
        val holderTranslationY = PropertyValuesHolder.ofFloat("translationY", targetView.translationY, 0f)
        val holderAlpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
        return ObjectAnimator.ofPropertyValuesHolder(targetView, holderScaleX, holderScaleY, holderTranslationX, holderTranslationY, holderAlpha)
    }

    private fun startExitAnimation() {
        val centerX: Float
        val centerY: Float

        val defaultX = binding.bottomGapBackground.right.toFloat()
        val defaultY = binding.bottomGapBackground.bottom.toFloat()

        /// 修改整体的缩放参考点
        binding.root.pivotX = arguments?.getFloat("key_pivot_x", defaultX) ?: defaultX
        binding.root.pivotY = arguments?.getFloat("key_pivot_y", defaultY) ?: defaultY

        val animatorSet = AnimatorSet()
        centerX = binding.root.width / 2f
        centerY = binding.root.height / 2f
        // A duration set on the AnimatorSet overrides each child's, so all four decorations
        // collapse in 100 ms.
        animatorSet.duration = 100
        animatorSet.playTogether(createExitAnimator(centerX, centerY, binding.decorate1Image),
                createExitAnimator(centerX, centerY, binding.decorate2Image),
                createExitAnimator(centerX, centerY, binding.decorate3Image),
                createExitAnimator(centerX, centerY, binding.decorate4Image))
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                // Only after the decorations finish does the root shrink over 300 ms, and only
                // that end calls launchToHome.
                binding.root.animate()
                        .scaleX(0f)
                        .scaleY(0f)
                        .setDuration(300)
                        .setInterpolator(DecelerateInterpolator())
                        .setListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator?) {
                                super.onAnimationEnd(animation)
                                launchToHome()
                            }
                        })
                        .start()
            }
        })
        animatorSet.start()
    }

    /**
     * @param targetX 目标X坐标
     * @param targetY 目标Y坐标
     */
    private fun createExitAnimator(targetX: Float, targetY: Float, targetView: View): ObjectAnimator {
        val holderScaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 0f)
        val holderScaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 0f)
        // The end translation is targetX minus the current x. After the enter animation leaves
        // translation at 0, this places the left edge on the centre; for example, left 100 and
        // centre 540 give an end translationX of 440.
        val holderTranslationX = PropertyValuesHolder.ofFloat("translationX", targetView.translationX, targetX - targetView.x)
        val holderTranslationY = PropertyValuesHolder.ofFloat("translationY", targetView.translationY, targetY - targetView.y)
        val holderAlpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0f)
        return ObjectAnimator.ofPropertyValuesHolder(targetView, holderScaleX, holderScaleY, holderTranslationX, holderTranslationY, holderAlpha)
    }

    private fun getLoadingDialog(): LoadingDialog {
        return loadingDialogHolder
    }

    /**
     * MAIN thread mode means the toast and animation calls below run on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAdEvents(event: AdEvent) {
        // Events for other ad positions are ignored, so only the daily reward ad drives this
        // screen.
        if (event.adId != AdPosition.REWARD_DAILY) {
            return
        }
        if (event.eventType == EventType.REWARD) {
            rewarded = true
            StatisticsTools.uploadEventField("a000_ads_onedayvip_unlock", RewardState.getRewardStatusCode(entrance))
            RewardState.recordRewardDate()
        } else if (event.eventType == EventType.CLOSE) {
            // close的同时退出页面
            startExitAnimation()
            // The toast depends on whether a REWARD event arrived before this CLOSE, while the
            // exit animation starts either way.
            if (!rewarded) {
                ToastUtils2.showToast(requireContext(), R.string.reward_failed)
            } else {
                ToastUtils2.showToast(requireContext(), R.string.reward_success)
            }
        } else if (event.eventType == EventType.FAILED) {
            // A failure shows a toast but leaves the overlay open, so the user can tap again.
            ToastUtils2.showToast(requireContext(), R.string.reward_failed)
        }
    }
}
