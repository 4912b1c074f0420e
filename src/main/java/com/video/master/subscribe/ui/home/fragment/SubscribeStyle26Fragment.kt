/*
 * A subscription screen that plays a bundled video on a loop behind a price line, a free-trial
 * switch, a pay button, policy links and a close button. onCreateView reads the two argument
 * flags, wires the clicks, fills the price text, optionally hides the description texts, sets up
 * the close button and starts the player. onViewCreated then uploads statistics and starts the
 * arrow animation. The pay button does not buy anything itself; freeTrialEnabled decides both
 * which goods price is shown and which page index is sent to the callback. onResume, when the
 * fragment was opened from the advance page, schedules one jump to page 4 after 400 ms.
 */
package com.video.master.subscribe.ui.home.fragment

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.LoopingMediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.library.gppay.bean.PurchaseException
import com.video.master.R
import com.video.master.databinding.FragmentSubscribeStyle26Binding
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

class SubscribeStyle26Fragment : BaseSubscribeFragment() {

    /**
     * Inflated in onCreateView, so every method that touches views must run after it.
     */
    private lateinit var binding: FragmentSubscribeStyle26Binding

    /**
     * Assigned in initPlayer during onCreateView; the lifecycle methods wrap each use in
     * try/catch, which also absorbs the error Kotlin throws if the property was never set.
     */
    private lateinit var exoPlayer: SimpleExoPlayer

    /**
     * Starts false, so the first price text uses goods1 and the pay button sends page 1 until the
     * user flips the switch.
     */
    private var freeTrialEnabled: Boolean = false

    /**
     * Both flags are read from the arguments in onCreateView; only when both are true are the
     * description texts hidden at start and faded in after a failed purchase.
     */
    private var textDelayAppear: Boolean = false
    private var fromAdvancePage: Boolean = false

    /**
     * Keeps onResume from posting the page-4 jump more than once when the fragment is resumed
     * again.
     */
    private var advanceScheduled: Boolean = false

    private var fadeAnimator: ValueAnimator? = null


    private var translateAnimator: ObjectAnimator? = null

    /**
     * Together with purchaseHandled, this lets onPurchaseFailed call handleExit at most once, and
     * only after the pay button was pressed.
     */
    private var purchaseClicked: Boolean = false
    private var purchaseHandled: Boolean = false

    companion object {
        /**
         * The argument keys here must match the ones read back in onCreateView, or both flags
         * silently default to false.
         */
        fun newInstance(
            textDelayAppear: Boolean,
            fromAdvancePage: Boolean
        ): SubscribeStyle26Fragment = SubscribeStyle26Fragment().apply {
            arguments = Bundle().apply {
                putBoolean("key_text_delay_appear", textDelayAppear)
                putBoolean("key_from_advance_page", fromAdvancePage)
            }
        }
    }

    /**
     * Returns false in all cases; the pay click only forwards a page index to the callback.
     */
    override fun canPurchase(): Boolean {
        return false
    }

    private fun onBackClick(v: View) {
        callback.onClose()
    }

    /**
     * Page 3 is chosen while the trial is on and page 1 otherwise; the flag is recorded first so
     * onPurchaseFailed can tell a user-started purchase apart.
     */
    private fun onPurchaseClick(v: View) {
        purchaseClicked = true
        if (freeTrialEnabled) {
            callback.onPageSelected(3)
        } else {
            callback.onPageSelected(1)
        }
    }

    /**
     * Flips the switch, swaps the icon and label, and reports the change with code 2 for on and 1
     * for off. Because the price line depends on the flag, it is refreshed last.
     */
    private fun onFreeTrialToggle(v: View) {
        freeTrialEnabled = !freeTrialEnabled

        if (freeTrialEnabled) {
            binding.ivToggleTrial.setImageResource(R.drawable.ic_try_enable)
            binding.tvTrialStatus.setText(R.string.free_trial_enabled)

            // 上报开启事件
            SubscribeReporter.reportSubTick(
                viewModel.getStyleConfig().plan,
                viewModel.entrance.type.toString(),
                2
            )
        } else {
            binding.ivToggleTrial.setImageResource(R.drawable.ic_try_disable)
            binding.tvTrialStatus.setText(R.string.enable_free_trial)

            // 上报关闭事件
            SubscribeReporter.reportSubTick(
                viewModel.getStyleConfig().plan,
                viewModel.entrance.type.toString(),
                1
            )
        }

        updatePriceText()
    }


    private fun onPrivacyClick(v: View) {
        BrowserUtils.openUrl(requireContext(), getString(R.string.privacy_user_polity_url))
    }

    private fun onTermsClick(v: View) {
        BrowserUtils.openUrl(requireContext(), "http://files.example/soft/file/term/1272/app_statement.html")
    }


    /**
     * Uploads one F000 statistics record each for goods1 and goods3, so both offers are logged
     * whichever one is shown. A show event is reported only when the screen came from the advance
     * page.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val configBean = viewModel.getStyleConfig()
        StatisticsTools.upload59Info(
            Statistics59BeanFactory.createF000Bean(
                configBean.goods1Id,
                viewModel.entrance
            )
        )
        StatisticsTools.upload59Info(
            Statistics59BeanFactory.createF000Bean(
                configBean.goods3Id,
                viewModel.entrance
            )
        )
        if (fromAdvancePage) {
            SubscribeReporter.reportSubShow(
                viewModel.getStyleConfig().plan,
                viewModel.entrance.type,
                true
            )
        }
        startTranslateAnimation()
    }

    private fun onAdvanceDelayElapsed() {
        callback.onPageSelected(4)
    }

    /**
     * Moves the arrow from 0 to -10 dp and back, 600 ms each way, with no end. The start is posted
     * to the root view's queue so it runs after the view is attached; onDestroy cancels it.
     */
    private fun startTranslateAnimation() {
        translateAnimator = ObjectAnimator.ofFloat(
            binding.arrowImage,
            View.TRANSLATION_X,
            -DensityUtils2.dpToPxFloat(10f)
        ).apply {
            repeatMode = ObjectAnimator.REVERSE
            repeatCount = ObjectAnimator.INFINITE
            duration = 600
        }
        binding.root.post {
            translateAnimator?.start()
        }
    }

    /**
     * With false, the brief and four description texts become invisible at once. With true, a 1000
     * ms animator raises their alpha together from 0 to 1.
     */
    private fun fadeInViews(isFirstShow: Boolean) {
        if (isFirstShow) {
            fadeAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
                duration = 1000
                addUpdateListener { animation ->
                    val alpha = animation.animatedValue as Float
                    binding.tvSubscribeBrief.alpha = alpha
                    binding.tvDesc1.alpha = alpha
                    binding.tvDesc2.alpha = alpha
                    binding.tvDesc3.alpha = alpha
                    binding.tvDesc4.alpha = alpha
                }
                start()
            }
        } else {
            binding.tvSubscribeBrief.alpha = 0f
            binding.tvDesc1.alpha = 0f
            binding.tvDesc2.alpha = 0f
            binding.tvDesc3.alpha = 0f
            binding.tvDesc4.alpha = 0f
        }
    }

    /**
     * Picks a goods id from the switch (goods3 when the trial is on, goods1 when off), then a
     * monthly or yearly template for that goods, and fills in its price. For example, with the
     * trial off and goods1 not monthly, the yearly auto-renewal template is used with goods1's
     * price. Locale.US keeps the formatting the same on every device.
     */
    private fun updatePriceText() {
        val subscribeConfig = viewModel.getStyleConfig()

        val text = if (freeTrialEnabled) {
            // 试用开启文案

            val oriPriceString =
                subscribeConfig.getGoodsPrice(subscribeConfig.goods3Id)
            if (subscribeConfig.isMonthly(subscribeConfig.goods3Id)) {
                String.format(
                    Locale.US,
                    getString(R.string.try_3_days_for_free_then_month),
                    oriPriceString
                )
            } else {
                String.format(
                    Locale.US,
                    getString(R.string.try_3_days_for_free_then_year),
                    oriPriceString
                )
            }
        } else {
            // 试用关闭文案

            val oriPriceString =
                subscribeConfig.getGoodsPrice(subscribeConfig.goods1Id)
            if (subscribeConfig.isMonthly(subscribeConfig.goods1Id)) {
                String.format(
                    Locale.US,
                    getString(R.string.only_month_auto_renewal_cancel_anytime),
                    oriPriceString
                )
            } else {
                String.format(
                    Locale.US,
                    getString(R.string.only_year_auto_renewal_cancel_anytime),
                    oriPriceString
                )
            }
        }
        binding.tvSubscribeBrief.text = text
    }

    private fun setupCloseButton() {
        // 设置初始透明度
        binding.viewClose.alpha = SubscribeStyleManager.getCloseButtonOpacity(viewModel.entrance, false)

        // 如果是启动页发起的订阅，延迟显示关闭按钮
        if (viewModel.entrance == SubscribeEntrance.LAUNCHER) {
            // Only the LAUNCHER entrance hides the button; INVISIBLE keeps its layout space, and
            // it appears after closeButtonTime milliseconds.
            val delayTime = viewModel.getStyleConfig().closeButtonTime
            binding.viewClose.visibility = View.INVISIBLE
            binding.viewClose.postDelayed({
                showCloseButton()
            }, delayTime)
        }
    }

    private fun showCloseButton() {
        binding.viewClose.visibility = View.VISIBLE
    }

    /**
     * Builds a player without controls that zooms the video to fill the view, cropping the edges,
     * with a black shutter behind it. Play-end events are reported to SubscribeReporter, and the
     * bundled raw video is prepared inside a looping source.
     */
    private fun initPlayer() {
        val userAgent = Util.getUserAgent(requireContext(), "com.video.master")
        val dataSourceFactory = DefaultDataSourceFactory(requireContext(), userAgent)

        val trackSelector = DefaultTrackSelector()
        val player = SimpleExoPlayer.Builder(requireContext()).setTrackSelector(trackSelector).build()
        this.exoPlayer = player

        binding.exoPlayerView.setShutterBackgroundColor(Color.BLACK)
        binding.exoPlayerView.controllerAutoShow = false
        binding.exoPlayerView.useController = false
        binding.exoPlayerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
        binding.exoPlayerView.player = player

        player.addListener(object : Player.EventListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                // Reports a play end if playback ever reaches STATE_ENDED.
                if (playbackState == Player.STATE_ENDED) {
                    SubscribeReporter.reportPlayEnd(
                        viewModel.getStyleConfig().plan,
                        viewModel.entrance.type
                    )
                }
            }

            override fun onPositionDiscontinuity(reason: Int) {
                // The looping source never ends, so each completed pass shows up as an auto transition.
                if (reason == Player.DISCONTINUITY_REASON_AUTO_TRANSITION) {
                    SubscribeReporter.reportPlayEnd(viewModel.getStyleConfig().plan, viewModel.entrance.type)
                }
            }
        })

        // Prepare the player with the source.
        val videoUri: Uri = RawResourceUris.toUri(requireContext(), R.raw.sub_video_all)!!
        val videoSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri)

        // If prepare throws, the trace is printed and the player stays unprepared, while the rest
        // of the screen still works.
        try {
            player.prepare(LoopingMediaSource(videoSource))
            player.playWhenReady = true
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Acts only when payFailCode is 1. If the texts were hidden at start, they fade in.
     * handleExit(true) runs once after a pay click; purchaseHandled is set even when the host is
     * not a SubscribeActivity and the call is skipped.
     */
    override fun onPurchaseFailed(purchaseException: PurchaseException?) {
        if (purchaseException?.payFailCode == 1) {
            if (fromAdvancePage && textDelayAppear) {
                fadeInViews(true)
            }
            val host = activity as? SubscribeActivity
            if (purchaseClicked && !purchaseHandled) {
                purchaseHandled = true
                host?.handleExit(true)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Arguments are read here, before any view setup, because updatePriceText, fadeInViews and
        // the click handlers depend on these flags.
        arguments?.let { args ->
            textDelayAppear =
                args.getBoolean("key_text_delay_appear")
            fromAdvancePage = args.getBoolean("key_from_advance_page")
        }
        binding = FragmentSubscribeStyle26Binding.inflate(inflater, container, false)
        binding.tvPrivacy.paint.isUnderlineText = true
        binding.tvTerms.paint.isUnderlineText = true
        with(binding) {
            viewClose.setOnClickListener { onBackClick(it) }
            flPayButton.setOnClickListener { onPurchaseClick(it) }
            flFreeTrial.setOnClickListener { onFreeTrialToggle(it) }
            tvPrivacy.setOnClickListener { onPrivacyClick(it) }
            tvTerms.setOnClickListener { onTermsClick(it) }
        }

        // 更新价格文本显示
        updatePriceText()

        if (fromAdvancePage && textDelayAppear) {
            fadeInViews(false)
        }

        // 设置关闭按钮
        setupCloseButton()

        initPlayer()

        return binding.root
    }

    /**
     * Releases the player and cancels both animators, so neither keeps running after the fragment
     * is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            exoPlayer.release()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        // 停止动画
        fadeAnimator?.cancel()
        translateAnimator?.cancel()
    }

    /**
     * Clearing playWhenReady pauses the video while keeping its position; onResume turns it back
     * on.
     */
    override fun onPause() {
        super.onPause()
        try {
            exoPlayer.playWhenReady = false
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Restarts playback, then, for the advance-page entry only, posts a single delayed
     * onAdvanceDelayElapsed that sends page 4 to the callback.
     */
    override fun onResume() {
        super.onResume()
        try {
            if (!exoPlayer.playWhenReady) {
                exoPlayer.playWhenReady = true
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        if (!fromAdvancePage) {
            return
        }
        if (advanceScheduled) {
            return
        }
        advanceScheduled = true
        binding.root.postDelayed({
            onAdvanceDelayElapsed()
        }, 400)
    }
}
