/*
 * Removes the preview watermark once the user earns it through a reward ad or a subscription. A
 * click checks the reward status through RewardGate and shows a reward guide, opens the
 * subscription page or unlocks at once. Purchase and reward-unlock events arrive through EventBus,
 * which is registered while the watermark view is attached to the window. Unlocking turns off the
 * global ad switch that the exporter reads for its watermark flag and plays an explosion animation
 * over the watermark.
 */
package com.video.master.function.magicvideo.video;

import android.view.View;
import android.widget.ImageView;

import com.library.gppay.bean.PurchaseState;
import com.video.adsdk.util.AdKit;
import com.video.master.R;
import com.video.master.ad.data.RewardItem2;
import com.video.master.application.EventBusHelper;
import com.video.master.base.adapter.animation.ExplosionField;
import com.video.master.reward.unlock.RewardGate;
import com.video.master.function.WowFunction;
import com.video.master.function.WowFunctionManager;
import com.video.master.function.edit.watermark.WatermarkView;
import com.video.master.function.magicvideo.base.MagicFragmentHost;
import com.video.master.reward.RewardAdRegistry;
import com.video.master.statistics.StatisticsTools;
import com.video.master.subscribe.data.SubscribeEntrance;
import com.video.master.subscribe.model.RewardHolder;
import com.video.master.subscribe.model.SubscribeRequest;
import com.video.master.subscribe.ui.SubscribeActivity;
import com.video.master.ui.FeatureSwitches;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 水印控制器<br>
 * 点击水印时按激励广告或订阅状态解锁，解锁后去除水印并播放爆炸动画。
 */
public class WatermarkController
    implements View.OnAttachStateChangeListener, View.OnClickListener {

    /**
     * 水印解锁对应的激励项
     */
    public static final RewardItem2 REWARD_ITEM = RewardAdRegistry.FUNNY_MAGIC_VIDEO_WATERMARK_AD;
    private ExplosionField explosionField;
    private MagicFragmentHost host;

    /**
     * 去除水印View
     */
    private WatermarkView watermarkView;

    /**
     * 爆炸动画View
     */
    private ImageView explosionView;

    public WatermarkController(MagicFragmentHost host) {
        super();
        this.host = host;
        View view = host.getHost().findViewById(R.id.view_watermarkview);
        watermarkView = (WatermarkView) view;
        explosionView = (ImageView) host.getHost().findViewById(R.id.water_explosion);
        // EventBus registration follows window attachment, so events are received only while the
        // watermark is on screen.
        watermarkView.addOnAttachStateChangeListener(this);
        view.setOnClickListener(this);
    }

    private void unlockWatermark() {
        // Clearing this global flag makes the next export build its config without a watermark.
        FeatureSwitches.isAdEnabled = false;
        watermarkView.setVipUser(true);
        WowFunctionManager.recordVipFunction(WowFunction.Water);
        explosionView.setVisibility(View.VISIBLE);
        // The explosion is posted so it runs after the newly visible view has been laid out.
        explosionView.post(() -> {
            explosionField = ExplosionField.attachTo(host.getHost());
            explosionField.explode(explosionView, true, animator -> {
            });
        });
    }

    @Override public void onClick(final View v) {
        // Status 1 shows the reward guide, 0 pauses the preview and opens the subscription page, 2
        // reports the click and unlocks, and any other value does nothing.
        switch (RewardGate.INSTANCE.checkRewardStatus(REWARD_ITEM, true, true)) {
            case 1:
                RewardGate.INSTANCE.showRewardGuide(host.getHost(),
                    REWARD_ITEM,
                    SubscribeEntrance.VIDEO_WATER_MARK,
                    1);
                break;
            case 0:
                // 跳订阅
                host.getVideoHost().pause();
                SubscribeActivity.start(host.getHost(), SubscribeEntrance.VIDEO_WATER_MARK);
                break;
            case 2:
                StatisticsTools.uploadEventDetail("c000_edit_stamp_cli", "2");
                unlockWatermark();
                break;
            default:
                break;
        }
    }

    /**
     * Delivered on the main thread; only purchases started from the watermark entrance, in any
     * state other than NotPurchase, unlock it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPurchaseSuccess(SubscribeRequest request) {
        // 移除水印
        if (request.getEntrance() == SubscribeEntrance.VIDEO_WATER_MARK
            && request.getPurchaseState() != PurchaseState.NotPurchase) {
            unlockWatermark();
        }
    }

    @Subscribe
    public void onRewardAdUnlockEvent(RewardHolder s) {
        // Matches on the reward type string rather than on REWARD_ITEM.
        if (s.getReward().getRewardType().equals("funny_magic_video_watermark")) {
            AdKit.INSTANCE.logDebug("魔法水印接收到解锁事件:" + s.getReward());
            unlockWatermark();
        }
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        EventBusHelper.registerIfNeeded(this);
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        // The attach listener is removed here, so after a detach a later re-attach does not
        // register with EventBus again.
        watermarkView.removeOnAttachStateChangeListener(this);
        EventBusHelper.unregisterIfRegistered(this);
    }
}
