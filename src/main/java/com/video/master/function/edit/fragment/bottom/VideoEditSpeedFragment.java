/*
 * Lets the user change the playback speed of the selected edit clip with a scaled slider,
 * previewing each change and then applying it to one clip, to every video clip, or reverting it.
 * On open, the speeds of all clips are backed up and the selected track clip's speed is loaded
 * into the slider. Each slider move sets that clip's speed, refreshes the track and reseeks the
 * player. Confirming while any clip has a non-normal speed goes through a reward/subscription gate
 * before the panel closes. A top popup advertises subscribing while speed is locked; it listens on
 * EventBus for reward and purchase events and is unregistered and dismissed in onDestroy.
 */
package com.video.master.function.edit.fragment.bottom;

import android.annotation.SuppressLint;
import com.video.master.function.edit.event.ClipSpeedChangeEvent;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cs.bd.utils.DrawUtils;
import com.library.gppay.bean.PurchaseState;
import com.video.adsdk.util.AdKit;
import com.video.master.R;
import com.video.master.ad.data.RewardItem2;
import com.video.master.ad.data.RewardUnlockType;
import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.reward.unlock.RewardGate;
import com.video.master.function.WowFunction;
import com.video.master.function.WowFunctionManager;
import com.video.master.function.edit.GlobalRewardInnerAdManager;
import com.video.master.function.edit.data.MediaClip;
import com.video.master.function.edit.fragment.VideoEditBaseFragment;
import com.video.master.function.edit.trim.TrimTimeMapper;
import com.video.master.function.track.base.TrackClip;
import com.video.master.function.track.base.TrackClipItem;
import com.video.master.function.track.listener.TrackEditListener;
import com.video.master.function.track.listener.TrackEventAdapter;
import com.video.master.function.track.widget.TrackVideoPreviewSlider;
import com.video.master.application.EventBusHelper;
import com.video.master.statistics.StatisticsTools;
import com.video.master.statistics.bean.StatisticsEvent;
import com.video.master.subscribe.PayManager;
import com.video.master.subscribe.data.SubscribeEntrance;
import com.video.master.subscribe.model.RewardHolder;
import com.video.master.subscribe.model.SubscribeRequest;
import com.video.master.subscribe.opp.SubscribeOppManager;
import com.video.master.subscribe.ui.SubscribeActivity;
import com.video.master.ui.ScaledSeekView;
import com.video.master.utils.ToastUtils2;
import com.video.master.utils.LogUtils2;
import com.video.master.utils.log.DebugLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.jessyan.autosize.AutoSizeCompat;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoEditSpeedFragment extends VideoEditBaseFragment implements View.OnClickListener {
    /**
     * Speed shown on the slider for the focused clip; 1 is normal speed.
     */
    private float currentSpeed = 1;
    private ScaledSeekView seekView;
    /**
     * Set by any slider callback, even one that reports the same speed; confirmSpeed only gates or
     * reverts when it is true.
     */
    private boolean speedChanged;
    private MediaClip currentClip;
    private float originalSpeed = 1;
    /**
     * Speeds of all edit clips captured when the panel opens, restored by confirmSpeed when the
     * user backs out.
     */
    private final Map<MediaClip, Float> speedBackup = new HashMap<>();

    private @Nullable TopLimitPopup topLimitPopup;
    private View rootView;

    private final TrackEditListener trackListener = new TrackEventAdapter() {
        // Only TrackClipItem states are handled; the clip is read through TrackVideoPreviewSlider
        // to get its MediaClip, whose speed is then pushed onto the slider.
        @Override public void onTrackStateChanged(TrackClip clip, boolean active) {if (clip instanceof TrackClipItem) {
            currentClip = ((TrackVideoPreviewSlider)clip).getVideoEditInfo();
            showCurrentSpeed();
        }}
    };

    @Override public @Nullable View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        speedChanged = false;
        // Density is converted before inflating so the layout is measured with it.
        AutoSizeCompat.autoConvertDensityOfGlobal(inflater.getContext().getResources());
        rootView = inflater.inflate(R.layout.fragment_video_edit_speed, container, false);
        // initViews must run first, because loadCurrentSpeed ends in showCurrentSpeed, which moves
        // the seekView thumb.
        initViews();
        loadCurrentSpeed();
        return rootView;
    }

    /**
     * Returns true when any edit clip is not at normal speed. The Speed entry in
     * WowFunctionManager is cleared first and recorded again only in that case, so each call
     * reflects the current clips.
     */
    private boolean hasUnsupportedClip() {
        WowFunctionManager.removeFunction(WowFunction.Speed);
        for (MediaClip clip : VideoEditDataManager.getInstance().getClips())
            if (!clip.getTrim().isNormalSpeed()) {
                WowFunctionManager.recordVipFunction(WowFunction.Speed);
                return true;
            }
        return false;
    }

    /**
     * cherished is true for the two confirm buttons and false for back; applyToAll is true only
     * for the apply-to-all button.
     */
    private void confirmSpeed(boolean cherished, boolean applyToAll) {
        // 仅修改了速率才做处理
        if (hasUnsupportedClip() && speedChanged) {
            if (cherished) {
                // Status 0 opens the subscription page and 1 shows the reward guide; both return
                // with the panel still open, so the speed is kept only after an unlock. Any other
                // status lets the confirm go through.
                int status = RewardGate.INSTANCE.getRewardStatus(SpeedUnlockRule.INSTANCE);
                if (status == 0) {
                    topLimitPopup.openSubscribe();
                    return;
                } else if (status == 1) {
                    RewardGate.INSTANCE.showRewardGuide(getEditActivity(), SpeedUnlockRule.INSTANCE, SubscribeEntrance.SPEED, 0);
                    return;
                } else if (currentClip != null && !currentClip.isImage()) {
                    // Only video clips are changed. The single-clip case needs no work here
                    // because previewSpeed already gave the focused clip its speed.
                    if (applyToAll) {// 全区域应用, 则对所有片段进行变速
                        for (MediaClip clip : getEditMediaList()) {
                            if (clip.isImage()) continue;
                            clip.getTrim().setSpeed(currentSpeed);
                        }
                        previewSpeed(false);
                        LogUtils2.debug("VideoSpeedAdjust", "勾选了应用所有片段, 修改所有视频片段");
                    }
                }
            } else {// 回退至修改前的速度
                // Clips with no entry in the backup keep their current speed.
                topLimitPopup.showOrDismiss(false);
                for (MediaClip clip : getEditMediaList()) {
                    Float orSpeed = speedBackup.get(clip);
                    if (orSpeed == null) continue;
                    clip.getTrim().setSpeed(orSpeed);
                }
                previewSpeed(false);
                LogUtils2.debug("VideoSpeedAdjust", "回退所有片段编辑前的速度...");
            }
            getEditFragmentController().pausePlayerAndNotify();
            popTopBackStack();
            if (currentClip != null && cherished) {
                // Statistics for a confirmed speed: content is the speed, type is "2" for all
                // clips and "1" for one clip, and extra is the focused clip's duration.
                StatisticsEvent statistics = new StatisticsEvent("c000_edit_fast_sure");
                statistics.content = String.valueOf(currentSpeed);
                statistics.type = applyToAll ? "2" : "1";
                statistics.extra = String.valueOf(currentClip.getTrim().getDuration());
                StatisticsTools.upload(statistics);
            }
        } else {
            // Either no clip is off normal speed or the slider never reported, so the panel just
            // closes without gating or reverting.
            getEditFragmentController().pausePlayerAndNotify();
            popTopBackStack();
            LogUtils2.debug("VideoSpeedAdjust", "没改动任何东西, 直接退出...");
        }
    }

    private void onSpeedChanged() {
        LogUtils2.debug("VideoSpeedAdjust", "速度发生变化, 改变片段速度:" + currentSpeed);
        TrimTimeMapper.setPassThrough(false);
        previewSpeed(true);
        // The music bar maps the timeline through the clips' speeds, so it rebuilds.
        EventBusHelper.postEvent(new ClipSpeedChangeEvent());
        // Posted so the check runs after the track relayout. If any clip's speed differs from
        // exactly 1.0, the unlock state is requested; otherwise the popup is hidden.
        rootView.post(()->{
            for (MediaClip clip : getEditMediaList()) {
                if (Float.compare(1.0F, clip.getTrim().getSpeed()) != 0) {
                    updateTopLimit();
                    return;
                }
            }
            topLimitPopup.showOrDismiss(false);
        });
    }

    /**
     * 变速默认使用当前焦点片段
     */
    private void loadCurrentSpeed() {
        // A track fragment must exist; requireNonNull throws otherwise.
        VideoTrackFragment tracker = Objects.requireNonNull(getTrackFragment());
        tracker.addTrackListener(trackListener);
        TrackClip clip = tracker.getTrackItemState().getSelectedClip();
        // With no selected clip there is nothing to adjust, so the panel closes at once.
        if (clip == null) popTopBackStack();
        else {
            // The backup is taken before the listener loads the selected clip, so it holds the
            // speeds from before any slider change.
            speedBackup.clear();
            for (MediaClip c : getEditMediaList())
                speedBackup.put(c, c.getTrim().getSpeed());
            // Calling the listener directly loads the selected clip into currentClip and the
            // slider, the same as a track state change.
            trackListener.onTrackStateChanged(clip, true);
            // 记录当前为变速奖励广告
            GlobalRewardInnerAdManager.INSTANCE.setPendingRewardPreset(SpeedUnlockRule.INSTANCE);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        seekView = rootView.findViewById(R.id.speed_seek_view);
        rootView.findViewById(R.id.view_use_all).setOnClickListener(this);
        rootView.findViewById(R.id.view_use_single).setOnClickListener(this);
        seekView.setOnSeekListener(new SpeedSeekListener() {
            @Override public void onSpeedChange(float speed) {
                speedChanged = true;
                // onSpeedChanged runs only when the mapped speed differs, so repeated callbacks at
                // one progress step don't re-preview.
                if (Float.compare(currentSpeed, speed) != 0) {
                    currentSpeed = speed;
                    onSpeedChanged();
                } else currentSpeed = speed;
            }
        });
        // Image clips have no speed, so every touch is consumed and the slider can't move. The
        // toast shows only on ACTION_DOWN, so a drag doesn't repeat it.
        seekView.setOnTouchListener((v, event)->{
            if (currentClip != null && currentClip.isImage()) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
                    ToastUtils2.show(requireContext(), R.string.can_not_adjust);
                return true;
            }
            return false;
        });
        // The popup uses rootView as its anchor and is registered on EventBus to hear reward and
        // purchase events.
        EventBusHelper.registerIfNeeded(topLimitPopup = new TopLimitPopup(rootView, getContext(), getActivityOrNull()));
    }

    /**
     * 视频变速 seek 进度 0-10 映射至速度 0.5-1 (间隔 0.05), 10-20 映射至速度 1-2 (间隔 0.1)
     */
    private static abstract class SpeedSeekListener implements ScaledSeekView.OnSeekListener {
        @Override public void onProgressChanged(int progress) {
            onSpeedChange(progressToSpeed(progress));
        }
        /**
         * Inverse of progressToSpeed: 0.5 gives 20*0.5-10 = 0, 0.75 gives 5, 1 gives 10 and 1.5
         * gives 15; the result is truncated to int.
         */
        private static int speedToProgress(float speed) {
            return (int)(speed <= 1 ? 20 * speed - 10 : 10 * speed);
        }
        /**
         * Below 10, each step adds 0.05 to 0.5 (progress 4 gives 0.7); from 10 up the speed is
         * progress/10 (15 gives 1.5, 20 gives 2).
         */
        private static float progressToSpeed(int time) {
            if (time < 10) return 0.5f + time * 0.05f;
            else return time / 10f;
        }

        public abstract void onSpeedChange(float speed);
    }

    private void showCurrentSpeed() {
        // Both the current and the original speed start at the clip's stored speed.
        originalSpeed = currentSpeed = currentClip.getTrim().getSpeed();
        int pos = SpeedSeekListener.speedToProgress(currentSpeed);
        seekView.setThumbLocation(pos);
        LogUtils2.debug("VideoSpeedAdjust", "初始化当前片段速度:" + originalSpeed);
    }

    private void updateTopLimit() {
        // Status 0 shows the popup and 2 hides it; other values leave it as it is.
        int status = RewardGate.INSTANCE.requestRewardUnlock(getEditActivity(), SubscribeEntrance.SPEED);
        if (status == 0) topLimitPopup.showOrDismiss(true);
        else if (status == 2) topLimitPopup.showOrDismiss(false);
    }

    private void previewSpeed(boolean seek) {
        getEditFragmentController().pause();
        // Playhead position as a fraction of the focused clip's duration before the speed changes,
        // capped at 1: clip start 2000, playhead 3000 and duration 4000 give 0.25.
        float percent = Math.min(1, (float)(getEditFragmentController().getCurrentTime() - VideoEditDataManager.getInstance().getClipStartTime(currentClip)) / currentClip.getTrim().getDuration());
        if (seek) {
            // Only the focused clip is changed here; confirmSpeed handles the other clips.
            currentClip.getTrim().setSpeed(currentSpeed);
        }
        VideoTrackFragment trackFragment = getTrackFragment();
        if (trackFragment != null) {
            // Marks the video track data as changed and relayouts the track so it follows the new
            // speed.
            trackFragment.getTrackDataManager().getVideoProxy().setChanged(true);
            // 刷新数据状态
            trackFragment.getTrackItemState().getTrackController().getTrackParent().requestLayout();
        }
        getEditFragmentController().pausePlayerAndNotify();
        if (seek) {
            // 计算播放时间
            long seekDurationTo = Math.min(VideoEditDataManager.getInstance().sumTrimmedLength(),
                (long)(VideoEditDataManager.getInstance().getClipStartTime(currentClip) + currentClip.getTrim().getDuration() * percent));
            DebugLog.logClass(this, "seek percent:" + percent + ", after time:" + seekDurationTo);
            // Posted so the seek runs after the layout pass; it is skipped if the player fragment
            // is gone.
            rootView.post(()->{
                if (getPlayerFragment() != null) {
                    getEditFragmentController().seekTo(seekDurationTo);
                    getPlayerFragment().refreshPreview(false);
                }
            });
        }
    }

    /**
     * While visible, back acts as cancel and reverts changed speeds.
     */
    @Override protected boolean dispatchBackPressed() {
        if (isVisible()) {
            confirmSpeed(false, false);
            return true;
        } else return super.dispatchBackPressed();
    }

    @Override public void onClick(View v) {
        if (v.getId() == R.id.view_use_all) confirmSpeed(true, true);
        else if (v.getId() == R.id.view_use_single) confirmSpeed(true, false);
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // The popup is unregistered from EventBus and its window dismissed so neither outlives the
        // fragment.
        if (topLimitPopup != null) {
            EventBusHelper.unregister(topLimitPopup);
            PopupWindow window = topLimitPopup.popupWindow;
            if (window != null && window.isShowing()) window.dismiss();
        }
        // Removing the listener stops the track fragment from calling into this fragment.
        if (getTrackFragment() != null)
            getTrackFragment().removeTrackListener(trackListener);
    }

    /**
     * Reward item that unlocks speed for a whole day; its reward type "edit_speed" is the one
     * TopLimitPopup.onRewardAdUnlockEvent accepts.
     */
    private static class SpeedUnlockRule implements RewardItem2 {
        private static SpeedUnlockRule INSTANCE = new SpeedUnlockRule();

        @Override public RewardUnlockType getUnlockType() {return RewardUnlockType.UNLOCK_WHOLE_DAY;                                  }
        @Nullable @Override public String convertUnlockKey() {                 return "edit_video_speed";                                 }
        @Override  public String getRewardType() {                                return "edit_speed";                                 }
    }

    // 未解锁变速时在顶部提示订阅的弹窗
    private static class TopLimitPopup {
        private PopupWindow popupWindow;
        private Context context;
        private View rootView;
        private Activity activity;

        /**
         * True only when the subscribe style is off and nothing is purchased, decided once in the
         * constructor; reward and purchase events set it false.
         */
        private boolean limited;
        private boolean isLocked() {return !limited;}

        private TopLimitPopup(View root, Context context, Activity activity) {
            this.context = context;
            this.rootView = root;
            this.activity = activity;
            setupPopup();
            limited = !SubscribeOppManager.isSubscribeStyleEnabled() && PayManager.isNotPurchased();
        }

        private void setupPopup() {
            // 加载布局
            View select = LayoutInflater.from(context).inflate(R.layout.video_edit_top_limit, null);
            TextView message = select.findViewById(R.id.tv_message);
            // 改造内容
            String text = context.getString(R.string.subscribe_remove_limit);
            // The message is split around the remove-limit phrase, and group 2, that phrase, gets
            // a bold span; text that doesn't match is shown plain.
            String match = "(.*)(" + context.getString(R.string.remove_limit_for_free) + ")(.*)";
            Pattern pattern = Pattern.compile(match);
            Matcher matcher = pattern.matcher(text);
            if (matcher.matches()) {
                int start = matcher.start(2);
                int end = matcher.end(2);
                SpannableString string = new SpannableString(text);
                StyleSpan span = new StyleSpan(Typeface.BOLD);
                string.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                message.setText(string);
            } else message.setText(text);

            // 构建 popup
            popupWindow = new PopupWindow(select, ViewGroup.LayoutParams.MATCH_PARENT, DrawUtils.dip2px(70));
            popupWindow.setAnimationStyle(R.style.top_window_animation);
            select.setOnClickListener(v->{
                StatisticsTools.uploadEvent("c000_edit_fast_sub");
                // 处理页面跳转
                openSubscribe();
            });
        }

        /**
         * Does nothing unless limited is true (isLocked is its negation), so the popup never shows
         * once a reward or purchase has cleared it. Showing or dismissing a window already in that
         * state is skipped.
         */
        private void showOrDismiss(boolean show) {
            if (popupWindow == null || isLocked()) return;
            if (show) {
                if (!popupWindow.isShowing())
                    popupWindow.showAtLocation(rootView, Gravity.TOP, 0, 0);
            } else {
                if (popupWindow.isShowing()) popupWindow.dismiss();
            }
        }

        private void openSubscribe() {SubscribeActivity.start(context, SubscribeEntrance.SPEED);}

        @Subscribe public void onRewardAdUnlockEvent(RewardHolder event) {
            // Only rewards of type "edit_speed" lift the limit.
            if (!event.getReward().getRewardType().equals("edit_speed")) return;
            limited = false;
            AdKit.INSTANCE.logDebug("变速页面接收到解锁事件:" + event.getReward());
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onSubscribeSuccess(SubscribeRequest event) {
            if (event.getPurchaseState() == PurchaseState.Purchased) {
                // Dismissed before limited is cleared, since showOrDismiss does nothing once
                // limited is false.
                showOrDismiss(false);
                limited = false;
            }
        }
    }
}
