/*
 * Shows one selected item in a detail screen: it binds the item's cover, name and introduction,
 * chooses between a download panel and a reward-ad unlock guide, and plays the item's preview
 * video. bindSuperPower is the entry point. It stores the item, resolves the gating panels, then
 * calls loadOrDownloadVideo, which either plays a cached file or asks SuperPowerMaterialManager to
 * download it; onVideoDownloaded resumes playback when the matching URL finishes. Playback moves
 * from a cover phase to a video phase through applyPlayerState and a delayed SHOW_COVER message on
 * MessageHandler. EventBus purchase and unlock events rebind or reshow the download panel, and
 * download-view callbacks are forwarded to the host activity when it implements the listener.
 */
package com.video.master.function.superpower

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import app.util.NetworkUtils2

import com.library.gppay.PayFacade
import com.library.gppay.bean.PurchaseState
import com.video.adsdk.util.AdKit
import com.video.master.R
import com.video.master.application.AppCore
import com.video.master.application.EventBusHelper
import com.video.master.application.ThreadUtils
import com.video.master.application.WowApplication
import com.video.master.av.play.AspectFrameLayout
import com.video.master.base.fragment.BaseFragment
import com.video.master.reward.unlock.RewardGate
import com.video.master.common.ui.zoom.ZoomLinearLayout
import com.video.master.function.edit.GlobalRewardInnerAdManager
import com.video.master.function.edit.view.SpecifiedTextView
import com.video.master.function.materialstore.widget.MPlayerException
import com.video.master.function.materialstore.widget.MaterialPlayer
import com.video.master.function.materialstore.widget.PlayerController
import com.video.master.function.materialstore.widget.SurfaceCallback
import com.video.master.function.materialstore.widget.SurfaceViewWrapper
import com.video.master.function.superpower.bean.SuperPowerBean
import com.video.master.function.superpower.download.DownloadCallback
import com.video.master.function.superpower.image.SuperPowerImageLoader
import com.video.master.function.superpower.view.SuperDownloadView
import com.video.master.reward.RewardAdStat
import com.video.master.subscribe.data.SubscribeProductIds
import com.video.master.subscribe.model.RewardHolder
import com.video.master.subscribe.model.SubscribeRequest
import com.video.master.utils.MediaUtil
import com.video.master.utils.file.FileUtils2
import com.video.master.utils.log.DebugLog
import com.video.master.wowhttp.WowHttpDownloader

import java.lang.ref.WeakReference

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Desc:列表点击选中的 item 数据播放 view 封装
 */
class SuperPowerDetailFragment : BaseFragment(), View.OnClickListener,
    SuperDownloadView.SuperDownloadListener {
    private var playStartMillis: Long = 0
    /**
     * Mute state, loaded from preferences in onCreateView, toggled by mCheckLayout clicks and
     * applied whenever a cached file starts playing.
     */
    private var isMuted = false
    /**
     * Host activity, set in onAttach only if it implements the listener; onDownloadStarted and
     * onDownloadClicked forward to it.
     */
    private var downloadListener: SuperDownloadView.SuperDownloadListener? = null
    private var player: MaterialPlayer? = null
    /**
     * Local path of the current item's video, resolved in loadOrDownloadVideo and later passed to
     * player.play by applyPlayerState(true); the file may not exist yet.
     */
    private var videoPath: String? = null
    var superPowerBean: SuperPowerBean? = null
        private set
    /**
     * Position from the last bindSuperPower, reused by refreshDetail to rebind the same item.
     */
    private var superPowerPosition = 0

    /**
     * 主线程 handler
     */
    private var handler: MessageHandler? = null
    private val TAG = "PowerDetail"
    /**
     * Milliseconds the cover stays up before MessageHandler switches to the video phase.
     */
    private val coverHideDelayMillis = 3000L

    /**
     * 订阅状态及广告解锁事件监听
     */
    private val eventListener = object {
        // Runs on the main thread. It rebinds the current item so the crowns and gating reflect
        // the new purchase state, and when the state is Purchased it also forwards a download
        // start for the current item.
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onEvent(subscribeRefreshEvent: SubscribeRequest) {
            refreshDetail()
            if (subscribeRefreshEvent.purchaseState === PurchaseState.Purchased) {
                onDownloadStarted(superPowerBean)
            }
        }

        // No thread mode is given, so EventBus delivers this on the posting thread. Only rewards
        // typed "super_power" are handled; for those, the unlock guide is replaced by the download
        // panel.
        @Subscribe
        fun onRewardAdUnlockEvent(rewardHolder: RewardHolder) {
            if (rewardHolder.reward.getRewardType() != "super_power") {
                return
            }
            AdKit.logDebug("超能页面接收到解锁事件:${rewardHolder.reward}")
            showDownloadState()
        }
    }

    /**
     * Items whose id is not in premiumProductIds go straight to the download panel. Premium items
     * are set as the pending reward preset and checked with RewardGate: 0 or 1 shows the unlock
     * guide, 2 shows the download panel, and any other value leaves the panels as they were.
     */
    private fun resolveDisplayState() {
        if (!isSubscribed()) {
            showDownloadState()
            return
        }
        GlobalRewardInnerAdManager.setPendingRewardPreset(superPowerBean)
        when (RewardGate.checkRewardStatus(superPowerBean, true, true)) {
            0, 1 -> showRewardUnlockGuide()
            2 -> showDownloadState()
        }
    }

    /**
     * 下载完成后加载并播放视频
     */
    private fun resumePlaybackAfterDownload() {
        // The reload sets videoPath from the freshly downloaded file; applyPlayerState(true) then
        // hides the cover and calls play right away instead of waiting for the cover delay.
        loadOrDownloadVideo()
        applyPlayerState(true)
    }

    /**
     * 初始化播放器：surface、就绪状态和回调
     */
    private fun initPlayer(view: View) {
        // The player draws into mSurfaceView, is marked ready at once and reports surface events
        // through the callback below; adjustAspectRatio sets it ready again after layout.
        player = MaterialPlayer()
        val callback: SurfaceCallback = object : SurfaceCallback {
            override fun onSurfaceCreated(controller: PlayerController) {
                // 记录开始时间
                playStartMillis = System.currentTimeMillis()
            }

            // When the surface goes away and the item has a cover URL, the cover phase restarts
            // (cover shown, delayed switch scheduled), and playback is rewound to 0 and started.
            override fun onSurfaceDestroyed(controller: PlayerController) {
                if (superPowerBean != null && !TextUtils.isEmpty(superPowerBean?.coverUrl)) {
                    applyPlayerState(false)
                    player?.seekTo(0)
                    player?.start()
                }
            }

            // A surface change cancels any pending SHOW_COVER, so the scheduled switch to the
            // video phase does not happen for that cycle.
            override fun onSurfaceChanged(controller: PlayerController) {
                handler?.removeMessages(MessageHandler.SHOW_COVER)
            }
        }
        player!!.setSurface(SurfaceViewWrapper(view.findViewById<SurfaceView>(R.id.mSurfaceView)))
        player!!.setReady(true)
        player!!.setCallback(callback)
    }

    /**
     * 加载已下载的视频，未下载时触发下载
     */
    private fun loadOrDownloadVideo() {
        // The player is started before the path check; with a usable cached file it is rewound and
        // started again below.
        player?.start()
        videoPath =
            SuperPowerMaterialManager.getInstance().getVideoPath(superPowerBean)
        // There are three outcomes. A present file with a nonzero duration, for which
        // isDownloadable is false, is played from the start. Any other present file only gets a
        // "downloading" log. An absent file triggers a download request when the network is up.
        if (FileUtils2.isFileExists(videoPath)) {
            // 判断视频是否有视频时长，判断视频文件真实有效
            val duration = MediaUtil.retrieveDurationFromPath(
                videoPath
            )
            DebugLog.debug(TAG, "视频已下载")
            // A duration of 0 means the file is not used for playback and falls through to the log
            // below.
            if (duration != 0) {
                if (!WowHttpDownloader.isDownloadable(superPowerBean!!.videoUrl)) {
                    try {
                        if (player != null) {
                            player!!.setDataSource(videoPath)
                            player!!.seekTo(0)
                            player!!.start()
                            // 设置是否静音
                            player!!.setMuted(isMuted)
                            // The file plays at once but the cover stays over it; after
                            // coverHideDelayMillis (3000 ms) SHOW_COVER hides the cover and calls
                            // play.
                            applyPlayerState(false)
                        }
                        return
                    } catch (e: MPlayerException) {
                        DebugLog.warn(TAG, "视频数据异常,重新下载")
                        e.printStackTrace()
                        return
                    }
                }
            }
            DebugLog.warn(TAG, "视频下载中")
        } else {
            DebugLog.debug(TAG, "视频未下载，触发下载视频请求")

            // 判断网络是否可用，如果不可用就直接提示请求失败不执行下载逻辑
            if (!NetworkUtils2.isNetworkConnected(WowApplication.getApplication()) && context != null) {
                Toast.makeText(context, R.string.network_unavailable, Toast.LENGTH_SHORT).show()
            } else {
                // DownloadCallback keeps only a weak reference to this fragment, so a running
                // download does not keep the fragment reachable.
                SuperPowerMaterialManager.getInstance().downloadVideo(
                    superPowerBean!!.videoUrl, superPowerBean, DownloadCallback(
                        WeakReference(this), superPowerBean!!.videoUrl
                    )
                )
                SuperPowerStatistics.trackValueEvent(
                    "c000_super_dlvideo",
                    superPowerBean!!.name,
                    superPowerBean!!.id
                )
            }
        }
    }

    /**
     * 判断当前 item 是不是被订阅
     */
    private fun isSubscribed(): Boolean {
        // True when the item's id, as a string, is in premiumProductIds; with a null item the
        // looked-up key is the string "null".
        return SubscribeProductIds.premiumProductIds.contains(
            superPowerBean?.id.toString()
        )
    }

    /**
     * 视频更新逻辑
     *
     * @param videoUpdated true 时播放视频，false 时显示封面并延时重新播放
     */
    private fun applyPlayerState(videoUpdated: Boolean) {
        // Fragment has been destroyed 情况避免该崩溃
        if (lifecycleActivity == null || isDetached) {
            return
        }

        // The video phase hides the cover and plays videoPath; a play failure is only logged.
        if (videoUpdated) {
            DebugLog.debug(TAG, "------playVideo-----")
            if (player != null) {
                try {
                    requireView().findViewById<ImageView>(R.id.mCoverImage).visibility = View.GONE
                    player!!.play(videoPath)
                } catch (e: MPlayerException) {
                    DebugLog.error(TAG, "播放视频异常,重新下载$e")
                }
            }
        } else {
            // The cover phase cancels any earlier timer so only one switch is pending, shows the
            // cover and schedules SHOW_COVER. Nothing happens if the handler was never created.
            if (handler != null) {
                handler!!.removeMessages(MessageHandler.SHOW_COVER)
                requireView().findViewById<ImageView>(R.id.mCoverImage).visibility = View.VISIBLE
                System.currentTimeMillis()
                handler!!.sendEmptyMessageDelayed(
                    MessageHandler.SHOW_COVER,
                    coverHideDelayMillis
                )
            }
        }
        // The mute toggle appears only in the video phase and the introduction only in the cover
        // phase; this overrides the visibility bindSuperPower set from the introduction text.
        requireView().findViewById<RelativeLayout>(R.id.mCheckLayout).visibility =
            if (videoUpdated) View.VISIBLE else View.GONE
        requireView().findViewById<SpecifiedTextView>(R.id.mSuperIntroduction).visibility =
            if (!videoUpdated) View.VISIBLE else View.GONE
    }

    /**
     * 下载状态
     */
    private fun showDownloadState() {
        // The download panel replaces both the reward guide and the premium button.
        requireView().findViewById<SuperDownloadView>(R.id.mSuperDownloadView).visibility =
            View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.rewardGuide).visibility = View.INVISIBLE
        requireView().findViewById<ZoomLinearLayout>(R.id.premiumBtn).visibility = View.INVISIBLE
        // The crowns and the premium background of the download view follow isPurchaseRequired.
        if (isPurchaseRequired()) {
            requireView().findViewById<ImageView>(R.id.captureCrown).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.downloadCrown).visibility = View.VISIBLE
            requireView().findViewById<SuperDownloadView>(R.id.mSuperDownloadView)
                .setDownLoadBg(true)
        } else {
            requireView().findViewById<ImageView>(R.id.captureCrown).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.downloadCrown).visibility = View.GONE
            requireView().findViewById<SuperDownloadView>(R.id.mSuperDownloadView)
                .setDownLoadBg(false)
        }
    }

    /**
     * 需要支付订阅
     */
    private fun isPurchaseRequired(): Boolean {
        val subscribed = SubscribeProductIds.premiumProductIds.contains(
            superPowerBean?.id.toString()
        )
        // A premium id plus any purchase state other than Free, compared by identity. For example,
        // a premium id with state Purchased returns true, so the crowns are shown.
        return subscribed && PayFacade.getPurchaseQuery().purchaseState !== PurchaseState.Free
    }

    /**
     * 触发广告解锁
     */
    private fun showRewardUnlockGuide() {
        // The reward guide replaces the download panel and premium button. Tapping bg_ad_unlock
        // starts the ad flow, and the invitation is reported with the same 1006 id used for the
        // click report.
        requireView().findViewById<SuperDownloadView>(R.id.mSuperDownloadView).visibility =
            View.INVISIBLE
        requireView().findViewById<ZoomLinearLayout>(R.id.premiumBtn).visibility = View.INVISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.rewardGuide).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.bg_ad_unlock).setOnClickListener { v: View ->
            openSuperPowerStore(v)
        }
        RewardAdStat.reportMotivateInvited(1006)
    }

    private fun openSuperPowerStore(v: View) {
        // The host must be a SuperPowerStoreActivity: a null activity throws NullPointerException,
        // and another activity type fails the cast.
        val superPowerStoreActivity: SuperPowerStoreActivity? =
            lifecycleActivity as SuperPowerStoreActivity?
        if (superPowerStoreActivity == null) {
            throw NullPointerException("null cannot be cast to non-null type com.video.master.function.superpower.SuperPowerStoreActivity")
        } else {
            // Shows the activity's ad-loading mask before the click is reported.
            superPowerStoreActivity.adMaskHelper.showAdLoading()
        }
        RewardAdStat.reportMotivateVideoClick(1006)
    }

    /**
     * Created with no looper argument in onCreateView, so it runs on the thread that created it.
     * It holds the fragment weakly, so a pending delayed message does not keep the fragment alive
     * and is dropped once the fragment is collected.
     */
    class MessageHandler(fragmentRef: WeakReference<SuperPowerDetailFragment>) :
        Handler() {
        private val fragmentRef: WeakReference<SuperPowerDetailFragment> = fragmentRef
        override fun handleMessage(msg: Message) {
            if (fragmentRef.get() == null) {
                return
            }
            when (msg.what) {
                // SHOW_COVER ends the cover phase by switching to video playback.
                SHOW_COVER -> {
                    val superPowerDetailFragment = fragmentRef.get()
                    superPowerDetailFragment!!.applyPlayerState(true)
                }
            }
        }

        companion object {
            const val SHOW_COVER = 10000
        }
    }

    /**
     * 视频资源加载成功，状态监听器
     *
     * @param coverUrl 封面 Url
     */
    fun logCoverLoaded(
        position: Int,
        coverUrl: String
    ) {
        // Only logs the position and cover URL.
        DebugLog.debug(TAG, position.toString() + ", " + coverUrl)
    }

    /**
     * 视频下载成功
     *
     * @param videoUrl 视频 Url
     */
    fun onVideoDownloaded(size: Long, videoUrl: String) {
        DebugLog.debug(
            TAG,
            "视频下载成功，下载的视频链接是：$videoUrl"
        )
        // The download size is recorded as a float statistic before the URL is checked, so
        // downloads for previously bound items are counted too.
        SuperPowerStatistics.trackProgressEvent(
            "a000_super_dlvideo_suc",
            superPowerBean!!.name,
            superPowerBean!!.id,
            size.toFloat()
        )
        // Only a download whose URL equals the current item's URL resumes playback; an item with
        // an empty URL is ignored.
        superPowerBean?.let { bean ->
            if (TextUtils.isEmpty(bean.videoUrl)) {
                return
            }
            if (TextUtils.equals(bean.videoUrl, videoUrl)) {
                // 下载的是当前视频时，在主线程加载并播放
                ThreadUtils.runOnMain(Runnable { this.resumePlaybackAfterDownload() })
            }
        }
    }

    /**
     * Nothing happens when no item is bound, because bindSuperPower returns on null.
     */
    fun refreshDetail() {
        // 刷新详情
        bindSuperPower(superPowerPosition, superPowerBean)
    }

    /**
     * 给 view 填充数据
     */
    fun bindSuperPower(
        position: Int,
        mSuperPowerRaw: SuperPowerBean?
    ) {
        // A null item or a missing activity leaves the previous binding untouched.
        if (mSuperPowerRaw == null) {
            return
        }

        // Fragment has been destroyed 情况避免该崩溃
        if (lifecycleActivity == null) {
            return
        }

        // Stored before resolveDisplayState, which reads superPowerBean.
        superPowerPosition = position
        superPowerBean = mSuperPowerRaw
        resolveDisplayState()

        requireView().findViewById<SuperDownloadView>(R.id.mSuperDownloadView).bind(
            position,
            mSuperPowerRaw
        )
        // The same cover URL fills both mCoverImage and mLayoutImage, each with its own
        // placeholder color.
        SuperPowerImageLoader.load(
            lifecycleActivity,
            mSuperPowerRaw.coverUrl,
            R.color.super_power_detail_img_bg_color,
            requireView().findViewById<View>(R.id.mCoverImage) as ImageView
        )
        SuperPowerImageLoader.load(
            lifecycleActivity,
            mSuperPowerRaw.coverUrl,
            R.color.super_power_detail_layout_bg_color,
            requireView().findViewById<View>(R.id.mLayoutImage) as ImageView
        )
        // The introduction is shown only when it has text; applyPlayerState may change this
        // visibility later.
        if (!TextUtils.isEmpty(mSuperPowerRaw.introduction)) {
            requireView().findViewById<SpecifiedTextView>(R.id.mSuperIntroduction).visibility =
                View.VISIBLE
            (requireView().findViewById<View>(R.id.mSuperIntroduction) as SpecifiedTextView).text =
                mSuperPowerRaw.introduction
        } else {
            requireView().findViewById<SpecifiedTextView>(R.id.mSuperIntroduction).visibility =
                View.GONE
        }
        (requireView().findViewById<View>(R.id.mSuperName) as SpecifiedTextView).text =
            mSuperPowerRaw.name

        // 移除延时播放消息并显示封面
        handler?.let {
            // Cancels a SHOW_COVER timer left from the previous binding and shows the cover, so
            // the new item starts in the cover phase.
            it.removeMessages(MessageHandler.SHOW_COVER)
            requireView().findViewById<ImageView>(R.id.mCoverImage).visibility = View.VISIBLE
        }
        // 加载或下载视频
        loadOrDownloadVideo()
    }

    /**
     * 重新设置视频区域的宽高比为 16:9
     */
    fun adjustAspectRatio() {
        // Skipped when the fragment has no activity or view, since requireView would throw.
        if (lifecycleActivity == null || view == null) {
            return
        }
        requireView().findViewById<AspectFrameLayout>(R.id.mAspectFrameLayout).setAutoFit(true)
        DebugLog.debug(
            TAG,
            "video reSetVideoRatio  w/h=" + requireView().findViewById<AspectFrameLayout>(R.id.mAspectFrameLayout).width + '/' + requireView().findViewById<AspectFrameLayout>(
                R.id.mAspectFrameLayout
            ).height
        )
        requireView().findViewById<AspectFrameLayout>(R.id.mAspectFrameLayout)
            .setAspectRatio((16f / 9f).toDouble())
        // The listener marks the player ready after the next layout and removes itself only when a
        // player exists; with a null player it stays registered and runs on each layout pass.
        requireView().findViewById<AspectFrameLayout>(R.id.mAspectFrameLayout).viewTreeObserver
            .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    DebugLog.debug(
                        TAG, "video reSetVideoRatio onGlobalLayout w/h=" +
                                requireView().findViewById<AspectFrameLayout>(R.id.mAspectFrameLayout).width + '/' + requireView().findViewById<AspectFrameLayout>(
                            R.id.mAspectFrameLayout
                        ).height
                    )
                    if (player != null) {
                        player!!.setReady(true)
                        requireView().findViewById<AspectFrameLayout>(R.id.mAspectFrameLayout)
                            .viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }
                }
            })
    }

    /**
     * mSuperDownloadView 的回调
     */
    override fun onDownloadStarted(mSuperPowerRaw: SuperPowerBean?) {
        // Forwards to the host only while attached; without a listening host, the call does
        // nothing.
        if (isDetached || lifecycleActivity == null) {
            return
        }
        if (downloadListener != null) {
            downloadListener!!.onDownloadStarted(mSuperPowerRaw)
        }
    }

    /**
     * 下载失败并且显示错误
     *
     * @param superPowerName item's name
     */
    override fun onDownloadFailed(superPowerName: String?) {
        DebugLog.error(
            TAG, "onDownloadFailed superPowerName=$superPowerName"
        )
        // The failure is always logged, but the toast appears only while attached.
        if (isDetached || lifecycleActivity == null) {
            return
        }
        Toast.makeText(
            lifecycleActivity, "download failed!", Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * 下载点击失败时提示
     */
    override fun onDownloadClickFailed(mSuperPowerRaw: SuperPowerBean?) {
        DebugLog.error(
            TAG, "onDownloadClickFailed superPowerBean.getName="
                    + mSuperPowerRaw?.name
        )
        // Same guard as onDownloadFailed: the failure is logged first, and the toast appears only
        // while attached.
        if (isDetached || lifecycleActivity == null) {
            return
        }
        Toast.makeText(
            lifecycleActivity, "download failed!", Toast.LENGTH_SHORT
        ).show()
    }

    override fun onDownloadClicked(mSuperPowerRaw: SuperPowerBean?) {
        // Forwards the click to the host only while attached and only if the host implements the
        // listener.
        if (isDetached || lifecycleActivity == null) {
            return
        }
        if (downloadListener != null) {
            downloadListener!!.onDownloadClicked(mSuperPowerRaw)
        }
    }

    /**
     * 点击事件
     */
    override fun onClick(v: View?) {
        // A checked box means muted. Each click inverts the current checked state, applies it to
        // the player, stores it in isMuted and persists it under
        // key_super_power_material_is_voice_mute. If setMuted throws MPlayerException, the
        // checkbox, field and preference stay unchanged.
        when (v?.id) {
            R.id.mCheckLayout -> {
                val isMute = !requireView().findViewById<CheckBox>(R.id.mCheckVoiceBox).isChecked
                try {
                    // 统计静音操作
                    SuperPowerStatistics.trackBooleanEvent("c000_super_mute", isMute)
                    // 设置是否静音
                    player?.setMuted(isMute)
                    requireView().findViewById<CheckBox>(R.id.mCheckVoiceBox).isChecked = isMute
                    isMuted = isMute
                    AppCore.getInstance().prefs
                        .putBoolean("key_super_power_material_is_voice_mute", isMuted)
                } catch (e: MPlayerException) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // The activity gets download callbacks only if it implements the listener. Event
        // registration here is paired with unregisterIfRegistered in onDetach.
        if (activity is SuperDownloadView.SuperDownloadListener) {
            downloadListener = activity
        }
        EventBusHelper.register(eventListener)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        DebugLog.error(TAG, "onCreateView~~~~~~~~")
        val view =
            inflater.inflate(R.layout.fragment_super_detail, container, false)
        // Restores the persisted mute state, defaulting to the current value (false on first
        // creation).
        isMuted = AppCore.getInstance().prefs.getBoolean(
            "key_super_power_material_is_voice_mute", isMuted
        )
        view.findViewById<CheckBox>(R.id.mCheckVoiceBox).isChecked = isMuted
        view.findViewById<AspectFrameLayout>(R.id.mAspectFrameLayout).setAutoFit(true)

        // 固定为 16:9 的宽高比
        view.findViewById<AspectFrameLayout>(R.id.mAspectFrameLayout)
            .setAspectRatio((16f / 9f).toDouble())
        // The handler is created before initPlayer because the surface callbacks and
        // applyPlayerState use it.
        handler = MessageHandler(WeakReference(this))
        initPlayer(view)
        view.findViewById<SuperDownloadView>(R.id.mSuperDownloadView)
            .setOnSuperClickListener(this)
        view.findViewById<RelativeLayout>(R.id.mCheckLayout).setOnClickListener(this)
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any pending cover timer; after release, player is null, so later applyPlayerState
        // calls skip playback.
        handler?.removeMessages(MessageHandler.SHOW_COVER)
        if (player != null) {
            player?.release()
            player = null
        }
    }

    override fun onDetach() {
        super.onDetach()
        EventBusHelper.unregisterIfRegistered(eventListener)
    }

    override fun onPause() {
        super.onPause()
        // Pauses playback while the fragment is not in the foreground.
        player?.pause()
    }

    override fun onResume() {
        super.onResume()
        if (player != null) {
            // Resumes the player when the fragment returns to the foreground.
            player!!.onResume()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only logs; no state is written to the bundle.
        DebugLog.error(TAG, "onSaveInstanceState~~~~~~~~")
    }
}
