/*
 * Binds the watermark controls on the joke video screen. It shows a VIP flag when the selected
 * joke needs payment and has been neither purchased nor unlocked by a reward. A tap on the
 * watermark is routed by reward status to the reward-ad guide, to the subscription screen (after
 * pausing playback), or to removal at once. Purchase and reward-unlock events arrive through
 * EventBus while the watermark view is attached. Removal marks the watermark as VIP and plays an
 * explosion animation.
 */
package com.video.master.function.joke.helper;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import com.library.gppay.bean.PurchaseState;
import com.video.adsdk.util.AdKit;
import com.video.master.R;
import com.video.master.application.EventBusHelper;
import com.video.master.base.adapter.animation.ExplosionField;
import com.video.master.function.WowFunction;
import com.video.master.function.WowFunctionManager;
import com.video.master.function.edit.watermark.WatermarkView;
import com.video.master.function.joke.entity.FaceJokeListData;
import com.video.master.function.joke.model.FaceJokeRepository;
import com.video.master.function.joke.model.JokeVideoControlViewModel;
import com.video.master.reward.RewardAdRegistry;
import com.video.master.reward.unlock.RewardGate;
import com.video.master.reward.unlock.RewardUnlockManager;
import com.video.master.statistics.StatisticsTools;
import com.video.master.subscribe.PayManager;
import com.video.master.subscribe.data.SubscribeEntrance;
import com.video.master.subscribe.model.RewardHolder;
import com.video.master.subscribe.model.SubscribeRequest;
import com.video.master.subscribe.ui.SubscribeActivity;
import com.video.master.ui.FeatureSwitches;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WatermarkController implements View.OnAttachStateChangeListener, View.OnClickListener {
    private ImageView explosionImage;
    private View vipFlagView;
    private WatermarkView watermarkView;
    private ExplosionField explosionField;
    private AppCompatActivity activity;
    private JokeVideoControlViewModel viewModel;
    /**
     * Index passed to FaceJokeRepository.getData to find the current joke.
     */
    private int jokeIndex;

    public WatermarkController(AppCompatActivity activity, int index) {
        this.activity = activity;
        jokeIndex = index;
        vipFlagView = activity.findViewById(R.id.view_vip_flag);
        watermarkView = activity.findViewById(R.id.view_watermarkview);
        explosionImage = activity.findViewById(R.id.water_explosion);

        // EventBus registration follows the view's attach state, so the controller subscribes in
        // onViewAttachedToWindow and unsubscribes on detach.
        watermarkView.addOnAttachStateChangeListener(this);
        watermarkView.setOnClickListener(this);

        updateVipFlag(activity);
    }

    private void updateVipFlag(AppCompatActivity activity) {
        // The view model is scoped to the activity and kept in a field so onClick can pause
        // playback through the same instance the activity's other components use.
        viewModel = ViewModelProviders.of(activity)
                .get(JokeVideoControlViewModel.class);

        FaceJokeListData data = FaceJokeRepository.getInstance().getData(jokeIndex);
        // The flag shows only when all three hold: nothing has been purchased, the joke needs
        // payment, and the reward manager has not unlocked it.
        boolean showVip = PayManager.isNotPurchased()
                                  && data.isNeedPay()
                                  && !RewardUnlockManager.INSTANCE.isUnlocked(data);

        vipFlagView.setVisibility(showVip ? View.VISIBLE : View.GONE);
    }

    private void playUnlockAnimation() {
        // This turns off a global subscribe switch and marks the view as VIP before the animation.
        FeatureSwitches.isSubscribeEnabled = false;
        watermarkView.setVipUser(true);
        WowFunctionManager.recordVipFunction(WowFunction.Water);
        explosionImage.setVisibility(View.VISIBLE);

        // Posting waits for the next layout pass, so the image that has just been made visible has
        // a size when ExplosionField measures it.
        explosionImage.post(() -> {
            explosionField = ExplosionField.attachTo(activity);
            explosionField.explode(explosionImage, true, animation -> {
            });
        });
    }

    public void hideVipFlag() {
        vipFlagView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Status 1 opens the reward guide, 0 opens the subscription page, and 2 unlocks at once;
        // any other value does nothing.
        int status = RewardGate.INSTANCE.checkRewardStatus(RewardAdRegistry.FUNNY_FACE_JOKE_WATERMARK_AD, true, true);
        if (status == 1) {
            RewardGate.INSTANCE.showRewardGuide(activity, RewardAdRegistry.FUNNY_FACE_JOKE_WATERMARK_AD, SubscribeEntrance.VIDEO_WATER_MARK, 1);
        }else if (status == 0) {
            // Playback is paused before the subscription activity starts.
            viewModel.getPlayingLiveData().setValue(false);
            SubscribeActivity.start(activity, SubscribeEntrance.VIDEO_WATER_MARK);
            StatisticsTools.uploadEventFields("c000_sub_stamp_cli", "1", "2");
        }else if (status == 2) {
            StatisticsTools.uploadEventField("c000_edit_stamp_cli", "2");
            playUnlockAnimation();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPurchaseSuccess(SubscribeRequest request) {
        // The unlock animation plays for this entrance on any state other than NotPurchase, while
        // the flag is hidden only on Purchased, whatever the entrance.
        if (request.getEntrance() == SubscribeEntrance.VIDEO_WATER_MARK
                    && request.getPurchaseState() != PurchaseState.NotPurchase) {
            playUnlockAnimation();
        }

        if (request.getPurchaseState() == PurchaseState.Purchased) {
            vipFlagView.setVisibility(View.GONE);
        }
    }

    /**
     * With no thread mode given, EventBus delivers this on the posting thread.
     */
    @Subscribe
    public void onRewardAdUnlockEvent(RewardHolder holder) {
        // Only a reward whose type string matches the watermark reward triggers the unlock.
        if (holder.getReward().getRewardType().equals("funny_face_joke_watermark")) {
            AdKit.INSTANCE.logDebug("恶搞水印接收到解锁事件:" + holder.getReward());
            playUnlockAnimation();
        }
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        EventBusHelper.registerIfNeeded(this);
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        // The listener is removed on the first detach, so a later reattach does not register with
        // EventBus again.
        watermarkView.removeOnAttachStateChangeListener(this);
        EventBusHelper.unregisterIfRegistered(this);
    }
}
