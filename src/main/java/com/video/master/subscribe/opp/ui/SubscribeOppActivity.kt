/*
 * Previews the video whose path arrives in the launch intent and offers a subscription purchase or
 * a reward ad to unlock exporting it. initPlayer wires GPUImage to a GLSurfaceView and, only once
 * GPUImage reports its SurfaceTexture, hands that surface and a one-clip looping playlist to
 * ExoVideoPlayer. The lifecycle callbacks prepare and release the player, and player callbacks
 * keep the GPU position and the play icon in step. A successful purchase, or the reward
 * controller's callback, ends in exportAndShare, which copies the file to the share directory,
 * opens the share page and finishes. Leaving with back reports the time spent and deletes the
 * source file on an IO thread.
 */
package com.video.master.subscribe.opp.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.SurfaceTexture
import android.opengl.GLSurfaceView
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.NonNull
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cs.bd.subscribe.billing.Product2
import com.library.gppay.PayFacade
import com.library.gppay.bean.PurchaseException
import com.library.gppay.callback.PayManager2
import com.video.adsdk.view.AdDelegateView
import com.video.master.R
import com.video.master.reward.RewardAdStat
import com.video.master.application.AppCore
import com.video.master.application.EventBusHelper
import com.video.master.application.WowApplication
import com.video.master.av.play.AspectFrameLayout
import com.video.master.base.activity.BaseActivity
import com.video.master.common.ui.zoom.ZoomFrameLayout
import com.video.master.function.WowFunction
import com.video.master.function.WowFunctionManager
import com.video.master.function.edit.data.MediaClip
import com.video.master.function.edit.event.EditShareFinishEvent
import com.video.master.function.edit.event.ThemeTextInfo
import com.video.master.function.edit.player.ExoVideoPlayer
import com.video.master.function.edit.player.IMediaPlayerListener
import com.video.master.function.edit.player.MediaPlayerException
import com.video.master.function.edit.player.SurfaceTextureSource
import com.video.master.function.edit.share.VideoEditShareActivity
import com.video.master.function.edit.view.SpecifiedBoldTextView
import com.video.master.function.edit.view.SpecifiedLightTextView
import com.video.master.gpuimage.GPUImage
import com.video.master.gpuimage.GPUImageListener
import com.video.master.gpuimage.filter.FilterGroup
import com.video.master.gpuimage.filter.PassThroughFilter
import com.video.master.gpuimage.scale.GPUImageScaleType
import com.video.master.gpuimage.util.Rotation
import com.video.master.statistics.Statistics59BeanFactory
import com.video.master.statistics.StatisticsTools
import com.video.master.statistics.counter.CounterBiz
import com.video.master.statistics.counter.CounterBizTracker
import com.video.master.subscribe.SubscribeReporter
import com.video.master.subscribe.SubscribeStyleManager
import com.video.master.subscribe.data.SubscribeEntrance
import com.video.master.subscribe.opp.OppStatistics
import com.video.master.subscribe.opp.SubscribeOppManager
import com.video.master.utils.file.FileUtils2
import com.video.master.utils.LogUtils2
import com.video.master.utils.TimeUtils2
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * 订阅页：预览待保存的视频，订阅成功后导出并打开分享页
 */
open class SubscribeOppActivity : BaseActivity(), IMediaPlayerListener {
    private lateinit var gpuImage: GPUImage
    /**
     * Assigned in initPlayer during onCreate; onStart, onResume, onPause, onStop and the focus
     * callback all dereference it, so initPlayer must stay in onCreate.
     */
    private lateinit var exoPlayer: ExoVideoPlayer
    private lateinit var gpuImageFilterGroup: FilterGroup
    /**
     * Set only by showRewardButton; it gates the reward statistics sent from payForSubscription
     * and onBackPressed.
     */
    private var rewardShown = false
    /**
     * Holds a single action deferred by runWhenResumed; a later deferral replaces an earlier one,
     * and onResume runs it and then clears it.
     */
    private var pendingAction: Runnable? = null
    private lateinit var videoPath: String // 原始文件地址
    /**
     * Style config is read once, when the activity is constructed; goods3Id becomes the id passed
     * to the pay call and to every statistic here.
     */
    private val styleConfig = SubscribeStyleManager.getStyleConfig()
    private val entranceId = styleConfig.goods3Id
    private val entrance = SubscribeEntrance.SUB_OPP_ACTIVITY

    /**
     * Default source id for statistics; subclasses change it by overriding getSourceId, not this
     * field.
     */
    private val sourceId = "1"
    /**
     * The path extra is read with a non-null assertion, so launching without KEY_PATH throws here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout must be set first because initPlayer, setupTitleAndList and bindSubscribeInfo
        // all look views up by id.
        initContentView()
        EventBusHelper.postEvent(ThemeTextInfo())

        //获取传过来的视频地址
        videoPath = intent.getStringExtra(KEY_PATH)!!

        //定义视频播放适配的参数
        initPlayer(videoPath)
        setupTitleAndList()
        bindSubscribeInfo()
        initFunctionStats()
        // The reward button appears only when the controller allows it, but the page show is
        // recorded either way.
        if (oppSaveAdHelper.canShowAd()) {
            showRewardButton()
        }
        oppSaveAdHelper.recordPageShow()
        // Touching oppSaveAdHelper creates the controller here; it stays registered on the event
        // bus until onDestroy unregisters it.
        EventBusHelper.register(oppSaveAdHelper)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregisterIfRegistered(oppSaveAdHelper)
    }

    /**
     * The player is released on pause and stop and prepared again on resume and start; the legacy
     * and modern variants are paired so each prepare has its matching release.
     */
    override fun onPause() { //ExoPlayer播放暂停
        super.onPause()
        //暂停播放
        exoPlayer.releaseForLegacyApi()
    }

    override fun onResume() {
        super.onResume()
        //开始播放
        exoPlayer.prepareForLegacyApi()

        // Runs after the player is prepared, so an export deferred while the activity was in the
        // background happens once it is back in front; clearing the field keeps it from running
        // twice.
        pendingAction?.let {
            it.run()
            pendingAction = null
        }
    }

    override fun onStart() {
        super.onStart()
        //播放
        exoPlayer.prepareForModernApi()
    }

    override fun onStop() {
        super.onStop()
        //停止播放
        exoPlayer.releaseForModernApi()
    }

    /**
     * windowFocused mirrors the latest focus change; startTimeMillis is taken at construction and
     * measures the time spent on the page when back is pressed.
     */
    private var windowFocused = true
    private val startTimeMillis = System.currentTimeMillis()

    /**
     * Gaining window focus resumes playback and losing it pauses the preview.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        windowFocused = hasFocus
        if (hasFocus) {
            if (windowFocused) {
                exoPlayer.resumePlayback()
            }
        } else if (!hasFocus) {
            // 暂停预览.
            exoPlayer.pausePlayer()
        }
    }

    /**
     * Views are found lazily, on first access, which is always after setContentView in onCreate.
     */
    private val rewardButtonLazy by lazy { findViewById<View>(R.id.watch_video) }

    private fun getRewardButton() = rewardButtonLazy
    private val adDelegateViewLazy: AdDelegateView? by lazy { findViewById<AdDelegateView>(R.id.ad_delegate_view) }
    private fun getAdDelegateView() = adDelegateViewLazy
    /**
     * Created on first access; its completion callback exports through runWhenResumed, so a reward
     * finishing while the activity is not resumed waits for onResume.
     */
    private val oppSaveAdHelperLazy: OppRewardAdController by lazy {
        OppRewardAdController(this, Runnable {
            runWhenResumed {
                exportAndShare(videoPath)
            }
        })
    }

    private val oppSaveAdHelper
        get() = oppSaveAdHelperLazy
    /**
     * Open so subclasses can change the source id and entrance used in the statistics and
     * subscribe reports.
     */
    open fun getSourceId() = sourceId
    open fun getEntrance() = entrance

    private fun showRewardButton() {
        rewardShown = true
        getRewardButton()?.isVisible = true
        getRewardButton()?.setOnClickListener {
            // The non-null assertion throws if the layout has no ad_delegate_view.
            oppSaveAdHelper.showPendingAd(getAdDelegateView()!!)
            RewardAdStat.reportMotivateVideoClick(1008)
        }

        RewardAdStat.reportMotivateInvited(1008)
    }

    /**
     * Lists functions under filter 2 joined with "," for the save-show report, then uploads an
     * F000 record for this entrance.
     */
    private fun initFunctionStats() {
        val functionProvider = WowFunctionManager.newProvider()
        functionProvider.setFilter(2)
        val functionList = functionProvider.queryToStr(",")
        OppStatistics.reportSaveShow(functionList, getSourceId())
        LogUtils2.debug(TAG, "functionList = $functionList")
        StatisticsTools.upload59Info(
            Statistics59BeanFactory.createF000Bean(entranceId, getEntrance())
        )
    }

    /**
     * The sorter maps a function id to a rank: Water 0 through Sticker 6, anything else
     * Int.MAX_VALUE. So Theme (2) comes before Filter (5), and unlisted functions go last.
     */
    private fun getSortedFunctionList(): List<WowFunctionManager.WowFunctionBean> {
        val functionProvider = WowFunctionManager.newProvider()
        functionProvider.setFilter(2)
        functionProvider.setSorter { function ->
            when (function) {
                WowFunction.Water.id -> 0
                WowFunction.Adjust.id -> 1
                WowFunction.Theme.id -> 2
                WowFunction.Glitch.id -> 3
                WowFunction.Magic.id -> 4
                WowFunction.Filter.id -> 5
                WowFunction.Sticker.id -> 6
                else -> Int.MAX_VALUE
            }
        }
        return functionProvider.toList()
    }

    /**
     * Uploads the J005 click records, starts the purchase with entranceId and reports the save
     * click; the listener's callbacks arrive later.
     */
    private fun payForSubscription() {
        val plan = styleConfig.plan
        val payManager = PayFacade.getPayStrategy()
        val payListener = object : PayManager2 {
            // Success exports and opens the share page directly, not through runWhenResumed; if
            // the copy returns null nothing opens and the user stays on this page, while the
            // counters below still update.
            override fun onPurchaseSuccess(skuId: String, product: Product2?) {
                LogUtils2.debug(TAG, "pay onSuccess")
                SubscribeReporter.reportSubSuccess(
                    entranceId,
                    plan,
                    getEntrance().type,
                    product?.orderId
                )
                StatisticsTools.upload59Info(
                    Statistics59BeanFactory.createJ005BeanWithParam(
                        entranceId,
                        product?.orderId ?: "",
                        getEntrance()
                    )
                )
                //付费成功后 跳到编辑导出页面
                exportAndShare(videoPath)
                // The first-success time is stored only while the counter is still 0, that is
                // before the increment below; moving the increment above this check would stop the
                // time from ever being recorded.
                if (CounterBizTracker.getTotal(CounterBiz.SubscribeSuccess) == 0) {
                    AppCore.getInstance().prefs.putLong(
                        "key_first_sub_succuess",
                        TimeUtils2.now()
                    )
                }
                CounterBizTracker.increment(CounterBiz.SubscribeSuccess)
                LogUtils2.debug(TAG, "pay onSuccess copy end")
            }

            override fun onPurchaseFailed(
                skuId: String,
                purchaseException: PurchaseException,
                product: Product2?
            ) {
                // Failures with payFailCode 1 skip the sub-fail report, but every failure still
                // reports a pay close with the code as a string.
                if (purchaseException.payFailCode != 1) {
                    SubscribeReporter.reportSubFail(entranceId, plan, getEntrance().type)
                }
                SubscribeReporter.reportPayClose(
                    skuId,
                    plan,
                    getEntrance().type,
                    purchaseException.payFailCode.toString()
                )
                LogUtils2.debug(TAG, "pay onFailed")
            }
        }
        StatisticsTools.upload59Info(
            Statistics59BeanFactory.createJ005Bean(entranceId, getEntrance())
        )
        SubscribeReporter.reportSubClick(entranceId, -1, getEntrance().type)

        // 调起支付
        payManager.pay(this, entranceId, payListener)
        OppStatistics.reportSaveClick(getSourceId())
        if (rewardShown) {
            RewardAdStat.reportMotivateSubClick(1008)
        }
    }

    /**
     * Passes the copied path and the launch entrance extra on to the share page, then finishes so
     * that back from the share page does not return here.
     */
    private fun openShareActivity(path: String) {
        //打开分享界面
        startActivity(VideoEditShareActivity.newIntent(this, path,false,intent.getStringExtra(KEY_ENTRANCE_ID)))
        finish()
    }

    /**
     * The local MediaClip shadows the path parameter. Aspect ratio is scaledWidth over
     * scaledHeight as a double, for example 1080/1920 = 0.5625.
     */
    private fun initPlayer(video: String) {
        val musicList = ArrayList<MediaClip>()
        val video = MediaClip(video)

        // 获取视频的长宽比
        val aspectRadio = video.videoInfo.scaledWidth.toDouble() / video.videoInfo.scaledHeight
        findViewById<AspectFrameLayout>(R.id.aspectFrameLayoutOpp).setAspectRatio(aspectRadio)
        musicList.add(video)

        exoPlayer = ExoVideoPlayer(this)
        gpuImage = GPUImage(WowApplication.getApplication())
        gpuImage.setListener(object : GPUImageListener {
            // The player is configured only once the GL surface texture exists, so playback cannot
            // start before there is a surface to draw into; the playlist loops its single clip.
            override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture) {
                exoPlayer.setConfig(SurfaceTextureSource(surfaceTexture))
                exoPlayer.setPlaylist(musicList)
                exoPlayer.setListener(this@SubscribeOppActivity)
                exoPlayer.setLooping(true)
                exoPlayer.setLoopingSingle(true)
                exoPlayer.schedulePrepare(true)
            }

            override fun onSurfaceChanged(width: Int, height: Int) {
            }

            // Every frame the player delivers asks GPUImage to render again.
            override fun onRenderFrame(timestamp: Long) {
                gpuImage.requestRender()
            }
        })
        gpuImageFilterGroup = FilterGroup()
        // A single pass-through filter draws the frames unchanged.
        gpuImageFilterGroup.addFilter(PassThroughFilter())
        gpuImage.setFilter(gpuImageFilterGroup)
        gpuImage.setGLSurfaceView(findViewById<GLSurfaceView>(R.id.glSurfaceViewOpp))
        gpuImage.setImageDimensions(video.videoInfo.width, video.videoInfo.height)
        gpuImage.setScaleType(GPUImageScaleType.NONE, false)
        gpuImage.setRotation(Rotation.fromInt(video.videoInfo.trimEnd))
        findViewById<AspectFrameLayout>(R.id.aspectFrameLayoutOpp).setOnClickListener {
            togglePlayback()
        }

        //返回按键
        findViewById<ZoomFrameLayout>(R.id.subOppBack).setOnClickListener {
            onBackPressed()
        }
        //去订阅按键
        findViewById<ZoomFrameLayout>(R.id.subOppGoToSub).setOnClickListener {
            payForSubscription()
        }
    }

    /**
     * Calls super first, then reports the elapsed milliseconds as a string (opened at t, back at
     * t+4500 gives "4500"). The source file is deleted on the IO scheduler through a zero-delay
     * timer, and EditShareFinishEvent(false) is posted.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        OppStatistics.reportSaveBack(
            (System.currentTimeMillis() - startTimeMillis).toString(),
            getSourceId()
        )
        LogUtils2.debug(
            TAG,
            "onBackPressed spent time =" + (System.currentTimeMillis() - startTimeMillis)
        )
        io.reactivex.Observable.timer(0L, TimeUnit.SECONDS)
            .observeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe { deleteSourceFile(it) }
        EventBusHelper.postEvent(EditShareFinishEvent(false))
        if (rewardShown) {
            RewardAdStat.reportMotivateClose(1008)
        }
    }

    /**
     * The parameter is the timer's tick value and is not used.
     */
    private fun deleteSourceFile(it: Long) {
        //删除用到的原素材
        FileUtils2.deleteFile(videoPath)
    }

    companion object Launcher {
        private const val TAG = "SubscribeOppActivity"
        private const val KEY_PATH = "path"
        private const val KEY_ENTRANCE_ID = "entrance"

        /**
         * Starts the page for a result with request code 100, storing the path and entrance under
         * the companion's keys.
         */
        fun launch(
            context: Activity,
            @NonNull path: String,
            entrance: String,
        ) {
            val intent = Intent(context, SubscribeOppActivity::class.java)
            intent.putExtra(KEY_PATH, path)
            intent.putExtra(KEY_ENTRANCE_ID, entrance)
            context.startActivityForResult(intent, 100)
        }
    }

    // region Player Callback
    override fun onPausePlayer() {
        exoPlayer.globalPosition
        exoPlayer.totalDuration
        // Matches the GPU position to the player's and shows the play icon while paused.
        syncGpuPosition()
        findViewById<ImageView>(R.id.subOppPlayerSwitch).isVisible = true
    }

    override fun onSeekComplete() {
    }

    override fun onPlayError(error: MediaPlayerException) {
    }

    override fun onResumePlayer() {
        syncGpuPosition()
        findViewById<ImageView>(R.id.subOppPlayerSwitch).isVisible = false
    }

    override fun onPlayNext(index: Int, isPeriodTransition: Boolean) {
    }

    override fun onPlayComplete() {
    }

    override fun onLoadingStatusChanged(status: IMediaPlayerListener.LoadingStatue) {
    }

    override fun onProgressChanged(percent: Int) {
    }

    override fun onVideoSizeChanged(
        windowIndex: Int,
        prepareIndex: Int,
        playingPercent: Int,
        playWhenReady: Boolean,
        positionMs: Long,
        durationMs: Long
    ) {
        // Forwards the playback position and duration to GPUImage's progress.
        gpuImage.setProgress(positionMs, durationMs)
    }

    override fun onFirstFrameRender(windowIndex: Int) {
        // The GL view's background is cleared once the first frame is drawn, so the video shows
        // through.
        findViewById<GLSurfaceView>(R.id.glSurfaceViewOpp).setBackgroundColor(Color.TRANSPARENT)
    }

    // endregion
    private fun togglePlayback() {
        // Tapping the preview toggles playback and reports "1" for pause and "2" for resume,
        // keeping the play icon visible only while paused.
        if (exoPlayer.isPlaying) {
            exoPlayer.pausePlayer()
            OppStatistics.reportSaveVideo("1", getSourceId())
            findViewById<ImageView>(R.id.subOppPlayerSwitch).isVisible = true
        } else {
            exoPlayer.resumePlayback()
            OppStatistics.reportSaveVideo("2", getSourceId())
            findViewById<ImageView>(R.id.subOppPlayerSwitch).isVisible = false
        }
    }

    private fun syncGpuPosition() {
        // Sends the player's global position as a Long, together with whether it is playing.
        gpuImage.setPosition(exoPlayer.globalPosition.toLong(), exoPlayer.isPlaying)
    }

    /**
     * Runs at once only when the lifecycle is at least RESUMED; otherwise it stores the action for
     * onResume, replacing any action already waiting.
     */
    fun runWhenResumed(runnable: Runnable) {
        if (this.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            runnable.run()
        } else {
            pendingAction = runnable
        }
    }

    // 导出并打开分享页面
    fun exportAndShare(srcFile: String): Boolean {
        // Copies the source into the share directory under its own file name; a null result
        // returns false without opening anything, while success opens the share page and finishes.
        val exportFile = FileUtils2.copyToShareDir(srcFile, File(srcFile).name)
        if (exportFile != null) {
            openShareActivity(exportFile)
            return true
        }
        return false
    }

    open fun initContentView() {
        setContentView(R.layout.activity_subscribe_opp_layout)
    }

    //绑定订阅界面信息
    open fun bindSubscribeInfo() {
        // Empty or null config texts keep the layout's default text; a blank price hides the price
        // view instead.
        val currentStyle = SubscribeOppManager.cfgBean
        if (!currentStyle.buttonFirstDesc.isNullOrEmpty()) {
            findViewById<SpecifiedBoldTextView>(R.id.subscribeTips).text =
                currentStyle.buttonFirstDesc
        }
        if (!currentStyle.subscribeDesc.isNullOrEmpty()) {
            findViewById<SpecifiedLightTextView>(R.id.cancelSubOppTv).text =
                currentStyle.subscribeDesc
        }

        findViewById<TextView>(R.id.subscribePrice).run {
            val price = currentStyle.buttonSecondDesc
            if (price.isBlank()) {
                visibility = View.GONE
            } else {
                text = price
            }
        }
    }

    //初始化标题和功能列表
    open fun setupTitleAndList() {

        // The HTML is parsed first, but the line below rebuilds the text from toString, so the
        // final text is plain with the reward hint appended after a space.
        findViewById<SpecifiedLightTextView>(R.id.subOppTitleSmall).text = Html.fromHtml(
            getString(
                R.string.subscribe_opp_page_detail,
            ),
        )

        findViewById<SpecifiedLightTextView>(R.id.subOppTitleSmall).text = findViewById<SpecifiedLightTextView>(R.id.subOppTitleSmall).text
            .toString() + " " + getString(R.string.reward_sub_hint)

        //设置列表
        val recyclerView = findViewById<RecyclerView>(R.id.subOppRecyclerView)
        // The adapter gets the sorted function list, shown in a vertical linear layout.
        val adapter = SubscribeInfoAdapter(getSortedFunctionList(), this)
        val layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
    }


}
