/*
 * Sits between a finished video save and the next screen. In onCreate, if the edit data is
 * unlocked and has a sticker path, it records a paid art filter's use and opens the Christmas
 * subscribe page, the OPP page or the share page, in that order of preference. It then stops
 * SaveVideoService and unlocks the data. Whichever way it goes, it clears the data's visible flag,
 * reports the save state from the intent and finishes itself.
 */
package com.video.master.function.edit

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.video.master.R
import com.video.master.base.activity.BaseActivity
import com.video.master.function.WowFunction
import com.video.master.function.WowFunctionManager
import com.video.master.function.edit.artfilter.ArtFilterConfigManager
import com.video.master.function.edit.fragment.data.VideoEditData
import com.video.master.function.edit.service.SaveVideoService
import com.video.master.function.edit.share.VideoEditShareActivity
import com.video.master.subscribe.PayManager
import com.video.master.subscribe.festival.christmas.ChristmasManager
import com.video.master.subscribe.opp.SubscribeOppManager
import com.video.master.subscribe.opp.ui.SubscribeOppActivity
import com.video.master.subscribe.opp.ui.christmas.SubscribeChristmasActivity

import org.greenrobot.eventbus.EventBus

/**
 * 视频保存成功后服务中转至此页面，之后跳转到订阅页(订阅框/OPP)或者分享页
 */
class VideoSaveSuccessTransferActivity : BaseActivity() {
    private var shouldFinish = false

    companion object {
        /**
         * handleSaveState reads this extra: 1 reports "saving", 2 reports "saved", and any other
         * value, including a missing one (0), reports nothing.
         */
        fun createIntent(context: Context, state: Int): Intent {
            return Intent(context, VideoSaveSuccessTransferActivity::class.java).putExtra(
                    "video_save_state", state)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_save_transfer)
        // 跳转到订阅页或者分享页
        val data = VideoEditData.getInstance()
        // Jumps on only once a save has written its output path and no save is running:
        // SaveVideoService locks the data while it reports progress and unlocks it when done.
        if (!data.isLocked && null != data.stickerPath) {
            // All four conditions must hold, and this is checked before the OPP check, so the
            // Christmas page wins when both would apply.
            val showChristmasSubscribePage =
                    SubscribeOppManager.isSubscribeStyleEnabled() &&
                            PayManager.isNotPurchased() &&
                            ChristmasManager.isEnabled() &&
                            WowFunctionManager.isFunctionUsed(WowFunction.ThemeChristmas)
            // Runs before the branch, so a paid art filter's usage is recorded whichever page
            // opens next.
            applyArtFilterPay()
            if (showChristmasSubscribePage) {
                // 跳转到圣诞订阅页
                SubscribeChristmasActivity.start(
                        this@VideoSaveSuccessTransferActivity, data.bgPath!!,
                        data.fontPath?: "")
            } else if (SubscribeOppManager.shouldShowFunctionOpp()) {
                // 跳转到OPP
                SubscribeOppActivity.launch(this@VideoSaveSuccessTransferActivity,
                        data.bgPath!!, data.fontPath?:"")
            } else {
                onTransferIdle()
                if (!shouldFinish)
                startActivity(VideoEditShareActivity.newIntent(this@VideoSaveSuccessTransferActivity,
                        data.bgPath, false, data.fontPath?:""))
            }
            // Stops the save service and unlocks the data only after the next page has been
            // started, so a second start of this activity while the data is still locked skips the
            // routing.
            stopService(Intent(
                    this@VideoSaveSuccessTransferActivity, SaveVideoService::class.java))
            data.isLocked = false
        }
        // Cleared whether or not routing took place.
        data.isVisible = false
        handleSaveState()
        if (!shouldFinish)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            handleSaveState()
        }
    }

    private fun handleSaveState() {
        // Reads the activity's current intent; onNewIntent does not call setIntent, so a later
        // delivery reports the state carried by the intent that first started the activity.
        when (intent.getIntExtra("video_save_state", 0)) {
            1 -> {
                EditStatistics.reportSavePushSaving()
            }
            2 -> {
                EditStatistics.reportSavePushSaved()
            }
        }
    }

    /**
     * Records VIP usage only when a filter is selected and its config is marked as needing
     * payment; otherwise it does nothing.
     */
    private fun applyArtFilterPay() {
        val config = ArtFilterConfigManager.getInstance().selectedConfig
        if (config != null && config.isNeedPay) {
            WowFunctionManager.recordVipUsage(
                    WowFunction.create(config.filterId, config.filterName, WowFunction.ArtFilter)
            )
        }
    }

    private fun onTransferIdle() {
    }
}
