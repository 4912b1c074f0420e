/*
 * Shows a subscription offer over a full-screen, endlessly looping video, with an arrow that
 * slides back and forth as a visual nudge. Taps on the buttons are passed to the shared callback
 * as page indices or a close request, and the trial toggle decides both the price line and which
 * index the buy button sends. When opened from the advance page, the fragment selects page index 4
 * on its own after the first resume. In that mode it can also keep the description text hidden
 * until a purchase failure fades it in. The player is built in onCreateView, paused in onPause,
 * restarted in onResume and released in onDestroy.
 */
package com.video.master.subscribe.ui.home.fragment

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.LoopingMediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.library.gppay.bean.PurchaseException
import com.video.master.R
import com.video.master.databinding.FragmentSubscribeStyle28Binding
import com.video.master.statistics.Statistics59BeanFactory
import com.video.master.statistics.StatisticsTools
import com.video.master.subscribe.SubscribeReporter
import com.video.master.subscribe.SubscribeStyleManager
import com.video.master.subscribe.data.SubscribeEntrance
import com.video.master.subscribe.ui.SubscribeActivity
import com.video.master.utils.BrowserUtils
import com.video.master.utils.DensityUtils2
import com.video.master.utils.RawResourceUris
import java.util.Locale

/**
 * 订阅页样式 28：全屏视频背景 + 箭头引导动画
 */
class SubscribeStyle28Fragment : BaseSubscribeFragment() {

    /**
     * Arguments go into a Bundle rather than constructor parameters, so the fragment framework can
     * recreate the fragment with the same flags.
     */
    companion object {
        private const val KEY_TEXT_DELAY_APPEAR = "key_text_delay_appear"
        private const val KEY_FROM_ADVANCE_PAGE = "key_from_advance_page"

        fun newInstance(delayTextAppear: Boolean, fromAdvancePage: Boolean): SubscribeStyle28Fragment {
            val fragment = SubscribeStyle28Fragment()
            val args = Bundle()
            args.putBoolean(KEY_TEXT_DELAY_APPEAR, delayTextAppear)
            args.putBoolean(KEY_FROM_ADVANCE_PAGE, fromAdvancePage)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Both are assigned in onCreateView; the lifecycle methods wrap player access in try, which
     * also catches the uninitialized-property exception if the view was never created.
     */
    private lateinit var binding: FragmentSubscribeStyle28Binding
    private lateinit var exoPlayer: SimpleExoPlayer
    /**
     * Starts false and flips on each toggle tap; it selects the goods id shown in the price line
     * and the page index the buy button sends.
     */
    private var freeTrialEnabled = false
    private var delayTextAppear = false
    private var fromAdvancePage = false

    private var textFadeAnimator: android.animation.ValueAnimator? = null
    /**
     * Together these make a code-1 purchase failure close the activity at most once, and only
     * after the user has tapped the buy button.
     */
    private var purchaseTapped = false
    private var purchaseFailureHandled = false

    private var translationAnimator: android.animation.ObjectAnimator? = null
    /**
     * Makes the delayed page selection in onResume happen once per fragment instance, not on every
     * resume.
     */
    private var entryAnimationStarted = false

    override fun canPurchase(): Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The flags must be read before updateTextAlpha and onResume check them; missing arguments
        // leave both false.
        arguments?.let {
            delayTextAppear = it.getBoolean(KEY_TEXT_DELAY_APPEAR, false)
            fromAdvancePage = it.getBoolean(KEY_FROM_ADVANCE_PAGE, false)
        }

        binding = FragmentSubscribeStyle28Binding.inflate(inflater, container, false)

        // 下划线
        binding.tvPrivacy.paint.isUnderlineText = true
        binding.tvTerms.paint.isUnderlineText = true

        // 按钮点击
        binding.viewClose.setOnClickListener { onPrimaryButtonClick(it) }
        binding.flPayButton.setOnClickListener { onPurchaseButtonClick(it) }
        binding.flFreeTrial.setOnClickListener { onFreeTrialToggleClick(it) }
        binding.tvPrivacy.setOnClickListener { onPrivacyPolicyClick(it) }
        binding.tvTerms.setOnClickListener { onTermsClick(it) }

        // 初始化全屏视频播放器
        initPlayer()
        updatePriceText()

        // 从进阶页进入且文字延迟出现时，先隐藏文字
        if (fromAdvancePage && delayTextAppear) {
            // Text stays at alpha 0 until onPurchaseFailed fades it back in.
            updateTextAlpha(false)
        }
        setupBannerVisibility()

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val cfgBean = viewModel.getStyleConfig()
        // One show event for each of the two goods ids, whichever of them is displayed.
        StatisticsTools.upload59Info(Statistics59BeanFactory.createF000Bean(cfgBean.goods1Id, viewModel.entrance))
        StatisticsTools.upload59Info(Statistics59BeanFactory.createF000Bean(cfgBean.goods3Id, viewModel.entrance))

        if (fromAdvancePage) {
            // 从进阶页进入时上报展示
            SubscribeReporter.reportSubShow(viewModel.getStyleConfig().plan, viewModel.entrance.type, true)
        }

        // 箭头引导动画
        startTranslationAnimation()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Animators are cancelled so their update listeners stop touching the released views.
        try { exoPlayer.release() } catch (e: Exception) { e.printStackTrace() }
        textFadeAnimator?.cancel()
        translationAnimator?.cancel()
    }

    override fun onPause() {
        super.onPause()
        try { exoPlayer.playWhenReady = false } catch (e: Exception) { e.printStackTrace() }
    }

    override fun onResume() {
        super.onResume()
        // Only switches playback back on if onPause turned it off.
        try { if (!exoPlayer.playWhenReady) exoPlayer.playWhenReady = true } catch (e: Exception) { e.printStackTrace() }

        // 从进阶页进入时，仅首次恢复后延迟发起购买
        if (!fromAdvancePage) return
        if (entryAnimationStarted) return
        entryAnimationStarted = true
        // Posted 400 ms later on the root view; a resume, pause and resume within that window
        // still fires only once because of the flag above.
        binding.root.postDelayed({ onDelayedPurchaseShow() }, 400L)
    }

    /** 延迟发起购买 */
    private fun onDelayedPurchaseShow() {
        callback.onPageSelected(4)
    }

    override fun onPurchaseFailed(purchaseException: PurchaseException?) {
        // A null exception or any other code falls through and does nothing.
        if (purchaseException?.payFailCode == 1) {
            if (fromAdvancePage && delayTextAppear) updateTextAlpha(true)
            // Example: tap buy, first code-1 failure exits the activity, a second one is ignored;
            // a failure without a prior tap only restores the text.
            if (purchaseTapped && !purchaseFailureHandled) {
                purchaseFailureHandled = true
                (activity as? SubscribeActivity)?.handleExit(true)
            }
        }
    }

    private fun setupBannerVisibility() {
        // Every entrance gets the configured opacity, but only LAUNCHER also hides the close
        // button and shows it after a delay.
        val alpha = SubscribeStyleManager.getCloseButtonOpacity(viewModel.entrance, false)
        binding.viewClose.alpha = alpha

        if (viewModel.entrance == SubscribeEntrance.LAUNCHER) {
            val delay = viewModel.getStyleConfig().closeButtonTime
            binding.viewClose.visibility = View.INVISIBLE
            // closeButtonTime is used as the postDelayed delay in milliseconds.
            binding.viewClose.postDelayed({ showBanner() }, delay)
        }
    }

    private fun showBanner() {
        binding.viewClose.visibility = View.VISIBLE
    }

    private fun onPrimaryButtonClick(v: View) {
        callback.onClose()
    }

    private fun onPurchaseButtonClick(v: View) {
        // Recorded so a later code-1 failure in onPurchaseFailed leads to exit.
        purchaseTapped = true
        if (freeTrialEnabled) {
            callback.onPageSelected(3)
        } else {
            callback.onPageSelected(1)
        }
    }

    private fun onFreeTrialToggleClick(v: View) {
        // Example: off to on sets the enabled text and tick icon and reports 2; the next tap
        // reverses both and reports 1.
        freeTrialEnabled = !freeTrialEnabled

        if (freeTrialEnabled) {
            binding.tvFreeTrial.setText(R.string.free_trial_enabled)
            binding.tvFreeTrial.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(context!!, R.drawable.ic_tick_enable),
                null, null, null
            )
            SubscribeReporter.reportSubTick(
                viewModel.getStyleConfig().plan,
                viewModel.entrance.type.toString(),
                2
            )
        } else {
            binding.tvFreeTrial.setText(R.string.enable_free_trial)
            binding.tvFreeTrial.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(context!!, R.drawable.ic_tick_disable),
                null, null, null
            )
            SubscribeReporter.reportSubTick(
                viewModel.getStyleConfig().plan,
                viewModel.entrance.type.toString(),
                1
            )
        }

        // The price line must follow the toggle, since it switches between goods3Id and goods1Id.
        updatePriceText()
    }

    private fun onPrivacyPolicyClick(v: View) {
        BrowserUtils.openUrl(requireContext(), getString(R.string.privacy_user_polity_url))
    }

    private fun onTermsClick(v: View) {
        BrowserUtils.openUrl(requireContext(), "http://terms.example/soft/file/term/1272/app_statement.html")
    }

    // ========== 动画 ==========

    private fun startTranslationAnimation() {
        // Moves the arrow from its place to 10 dp left (converted to pixels) and back, 600 ms each
        // way, forever, so one full cycle takes 1.2 s.
        translationAnimator = ObjectAnimator
            .ofFloat(binding.arrowImage, View.TRANSLATION_X, -DensityUtils2.dpToPxFloat(10f))
            .apply {
                repeatMode = ValueAnimator.REVERSE
                repeatCount = ValueAnimator.INFINITE
                duration = 600
            }
        // Starting is posted to the main thread queue instead of running at once inside
        // onViewCreated.
        binding.root.post { startTranslationAnimator() }
    }

    private fun startTranslationAnimator() {
        translationAnimator?.start()
    }

    private fun updateTextAlpha(isShow: Boolean) {
        if (isShow) {
            // Fades the brief and all four description lines together from 0 to 1 over 1000 ms.
            textFadeAnimator = android.animation.ValueAnimator.ofFloat(0f, 1f).apply {
                duration = 1000
                addUpdateListener { animator ->
                    val alpha = animator.animatedValue as Float
                    binding.tvSubscribeBrief.alpha = alpha
                    binding.tvDesc1.alpha = alpha
                    binding.tvDesc2.alpha = alpha
                    binding.tvDesc3.alpha = alpha
                    binding.tvDesc4.alpha = alpha
                }
            }
            textFadeAnimator?.start()
        } else {
            // 文字隐藏（alpha=0）
            binding.tvSubscribeBrief.alpha = 0f
            binding.tvDesc1.alpha = 0f
            binding.tvDesc2.alpha = 0f
            binding.tvDesc3.alpha = 0f
            binding.tvDesc4.alpha = 0f
        }
    }

    private fun updatePriceText() {
        // Trial mode fills the template with goods3Id's price and non-trial with goods1Id's;
        // isMonthly on that same id picks the month or year wording, formatted with Locale.US.
        val cfgBean = viewModel.getStyleConfig()
        if (freeTrialEnabled) {
            // 试用模式
            val yearlyPrice = cfgBean.getGoodsPrice(cfgBean.goods3Id)
            val desc = if (cfgBean.isMonthly(cfgBean.goods3Id))
                String.format(Locale.US, getString(R.string.try_3_days_for_free_then_month), yearlyPrice)
            else
                String.format(Locale.US, getString(R.string.try_3_days_for_free_then_year), yearlyPrice)
            binding.tvSubscribeBrief.text = desc
        } else {
            // 正常模式
            val monthlyPrice = cfgBean.getGoodsPrice(cfgBean.goods1Id)
            val desc = if (cfgBean.isMonthly(cfgBean.goods1Id))
                String.format(Locale.US, getString(R.string.only_month_auto_renewal_cancel_anytime), monthlyPrice)
            else
                String.format(Locale.US, getString(R.string.only_year_auto_renewal_cancel_anytime), monthlyPrice)
            binding.tvSubscribeBrief.text = desc
        }
    }

    private fun initPlayer() {
        val userAgent = Util.getUserAgent(requireContext(), "com.video.master")
        val dataSourceFactory = DefaultDataSourceFactory(requireContext(), userAgent)
        // Built with its own track selector; it is bound to the view below with no on-screen
        // controls.
        exoPlayer = SimpleExoPlayer.Builder(requireContext()).setTrackSelector(DefaultTrackSelector()).build()
        binding.exoPlayerView.apply {
            setShutterBackgroundColor(android.graphics.Color.BLACK)
            // 不显示控制面板
            setControllerAutoShow(false)
            setUseController(false)
            setResizeMode(4) // 缩放填满
            player = exoPlayer
        }
        // 播放结束时上报
        exoPlayer.addListener(object : Player.EventListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                if (playbackState == 4) {
                    SubscribeReporter.reportPlayEnd(viewModel.getStyleConfig().plan, viewModel.entrance.type)
                }
            }

            override fun onPositionDiscontinuity(reason: Int) {
                // The looping source never ends, so each completed pass shows up as an auto transition.
                if (reason == Player.DISCONTINUITY_REASON_AUTO_TRANSITION) {
                    SubscribeReporter.reportPlayEnd(viewModel.getStyleConfig().plan, viewModel.entrance.type)
                }
            }
        })
        // The !! throws if the raw resource cannot be turned into a URI, and this line sits
        // outside the try below.
        val sourceUri = RawResourceUris.toUri(requireContext(), R.raw.sub_video_all)!!
        val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(sourceUri)
        try {
            // Wrapping in LoopingMediaSource replays the clip indefinitely, and playWhenReady
            // starts it once it is buffered.
            exoPlayer.prepare(
                LoopingMediaSource(mediaSource)
            )
            exoPlayer.playWhenReady = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
