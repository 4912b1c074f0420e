/*
 * Blurred overlay over the edit page's bottom bar that offers unlocking a theme by watching a
 * reward ad. The first prepareMask adds the mask to bottomLayout hidden and shows it in a posted
 * call; later calls show it directly. showMask blurs a capture of bottomLayout as the backdrop,
 * fades in and turns on reward-result handling in the activity's AdLoadMaskControlHelper; hideMask
 * fades out, frees the bitmap and turns it off. The unlock button pauses playback, records the
 * current theme as the pending reward preset and calls showAdLoading.
 */
package com.video.master.ad.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.cs.bd.utils.DrawUtils;
import com.video.adsdk.config.AdPosition;
import com.video.master.R;
import com.video.master.function.edit.GlobalRewardInnerAdManager;
import com.video.master.function.edit.VideoEditActivity;
import com.video.master.function.edit.fragment.center.VideoEditPlayerFragment;
import com.video.master.function.edit.keytheme.resource.KeyThemeManager;
import com.video.master.reward.RewardAdStat;
import com.video.master.statistics.StatisticsHelper;
import com.video.master.utils.ViewAnimator;
import com.video.master.utils.blur.BitmapBlurrer;

/**
 * 皮肤奖励蒙层处理
 */
public class ThemeRewardMask implements View.OnClickListener {

    /**
     * Static, so it reflects the last show or hide call across all instances, not just this one.
     */
    private static boolean maskShowing;
    private boolean rewardable;//关闭蒙层时是否上报关闭统计
    private VideoEditActivity editActivity;//所在的Activity
    private VideoEditPlayerFragment playerFragment;
    private View maskView;
    private boolean requested;//蒙层是否已添加到底部布局上
    private ImageView blurImage;
    private View bottomLayout;

    public ThemeRewardMask(Fragment fragment, VideoEditPlayerFragment playerFragment, boolean rewardable) {
        this.rewardable = rewardable;
        this.playerFragment = playerFragment;
        // The fragment's activity must be a VideoEditActivity or this cast throws.
        this.editActivity = (VideoEditActivity) fragment.getActivity();
        // The fragment's view must already exist, since the bottom bar is looked up in it.
        initMask(fragment.getView());
    }

    private void initMask(View view) {
        maskView = View.inflate(view.getContext(), R.layout.view_video_theme_reward_mask, null);
        // Must be a ViewGroup, because prepareMask adds the mask into it.
        bottomLayout = view.findViewById(R.id.layout_video_edit_bottom);
        blurImage = maskView.findViewById(R.id.iv_blur_mask);
        maskView.findViewById(R.id.view_close).setOnClickListener(this);
        maskView.findViewById(R.id.bg_ad_unlock).setOnClickListener(this);
    }

    public static boolean isMaskShowing() {
        return maskShowing;
    }

    private void showMask() {
        maskShowing = true;
        // On the first show the mask is still GONE, so the capture holds the bar content without
        // the mask.
        Bitmap captureBitmap = BitmapBlurrer.captureView(bottomLayout);
        Bitmap blurBitmap = BitmapBlurrer.blur(captureBitmap, 22, 4);
        blurImage.setImageBitmap(blurBitmap);
        maskView.setVisibility(View.VISIBLE);
        // Alpha reset to 0 so each fade starts from transparent, even when the mask was left
        // visible.
        maskView.setAlpha(0.0f);
        ViewCompat.animate(maskView).alpha(1.0f).setDuration(200).start();
        // With this set, the helper's LOADED or FAILED handling dismisses the dialog and shows the
        // ad.
        editActivity.getAdHelper().setRewardRequested(true);
    }

    public void hideMask() {
        maskShowing = false;
        ViewAnimator.animateOut(maskView, 200, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The blurred bitmap is released only after the fade-out, so it stays visible
                // while fading.
                blurImage.setImageBitmap(null);
                maskView.setVisibility(View.GONE);
            }
        });
        editActivity.getAdHelper().setRewardRequested(false);
    }

    public boolean isRewardable() {
        return rewardable;
    }

    public boolean isMaskVisible() {
        // requested guards against an inflated mask that is not yet attached counting as visible.
        return requested && maskView.getVisibility() == View.VISIBLE;
    }

    private void bindMaskViews() {
        View unlockView = maskView.findViewById(R.id.view_play);
        View freeUnlockView = maskView.findViewById(R.id.tv_free_unlock);
        TextView freeUnlockDesView = maskView.findViewById(R.id.tv_free_unlock_des);
        unlockView.setBackgroundResource(R.drawable.ic_play);
        freeUnlockDesView.setText(R.string.unlock_theme_content);
        ((ConstraintLayout.LayoutParams) unlockView.getLayoutParams()).setMarginStart(DrawUtils.dip2px(15f));
        ((ConstraintLayout.LayoutParams) freeUnlockView.getLayoutParams()).setMarginStart(DrawUtils.dip2px(8f));
    }

    public void prepareMask() {
        // Uploaded on every call, including reshows.
        StatisticsHelper.uploadEvent("f000_incentive_unlock", "1");
        if (requested) {
            showMask();
        } else {
            requested = true;
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            maskView.setVisibility(View.GONE);
            ((ViewGroup) bottomLayout).addView(maskView, lp);
            // Deferred to a later main-thread message instead of running inside addView.
            bottomLayout.post(this::showMask);
        }
    }

    /**
     * Updates rewardable and rebinds texts, then shows the mask only if it is not already visible,
     * so a visible mask is not faded in again.
     */
    public void refreshMask(boolean rewardable) {
        this.rewardable = rewardable;
        bindMaskViews();
        if (!isMaskVisible()) {
            prepareMask();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bg_ad_unlock:
                if (playerFragment != null) {
                    playerFragment.pausePlayer();//暂停播放
                }
                RewardAdStat.INSTANCE.reportMotivateVideoClick(AdPosition.REWARD_INNER);
                // Recorded before showAdLoading, which can show a cached ad at once.
                GlobalRewardInnerAdManager.INSTANCE.setPendingRewardPreset(KeyThemeManager.getInstance().getCurrentTheme());
                editActivity.getAdHelper().showAdLoading();
                break;
            case R.id.view_close:
                // Posts none_theme and a non-user RewardState; the mask is not hidden here, and
                // the close is reported only when rewardable.
                AdRewardHelper.notifyThemeChanged(false);
                if (rewardable) {
                    RewardAdStat.INSTANCE.reportMotivateClose(AdPosition.REWARD_INNER);
                }
                break;
        }
    }
}
