/*
 * Runs a camera screen that records video in clips and turns them into one edited video. A
 * CameraRecorder created in onAttach draws the preview, records each clip and merges the clips.
 * The ShotButton's ShotListener starts and pauses clips. The ShotProgressBar keeps one pause point
 * per clip, and the confirm button finishes recording and starts the final merge, whose result
 * arrives in onMergeEvent and opens VideoEditActivity. Filters and stickers share filterIndex,
 * currentSticker and filterRenderer: plain filters come from FilterManager, while dual-mode
 * stickers go through a ShotRenderer installed on the recorder. Lifecycle order matters: onAttach
 * creates the recorder, onCreateView builds the views and listeners, and onActivityCreated binds
 * the preview.
 */
package com.video.master.function.shot;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import camera.filter.app.record.CameraRecorder;
import com.bumptech.glide.Glide;
import com.cgfay.media.camera.core.CameraParam;
import com.cgfay.media.recorder.OnRecordListener;
import com.cgfay.media.recorder.RecordResult;
import com.cs.bd.utils.ToastUtils;
import com.video.master.R;
import com.video.master.application.EventBusHelper;
import com.video.master.application.ThreadUtils;
import com.video.master.application.WowApplication;
import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.base.fragment.BaseFragment;
import com.video.master.camera.view.RedDotView;
import com.video.master.common.ui.dialog.CommonConfirmDialog;
import com.video.master.common.ui.dialog.Confirm1Dialog;
import com.video.master.function.edit.VideoEditActivity;
import com.video.master.function.edit.event.EditProgressEvent;
import com.video.master.function.edit.filter.CameraFilterFragment;
import com.video.master.function.edit.theme.ThemeManager;
import com.video.master.function.edit.render.ScreenWakeLock;
import com.video.master.function.edit.text.view.LoadingView;
import com.video.master.function.edit.view.CountDownOverlay;
import com.video.master.function.share.ClickScaleImageView;
import com.video.master.function.shot.render.ShotRenderer;
import com.video.master.function.shot.effect.config.DualModeFilterStrategy;
import com.video.master.function.shot.effect.config.EffectFilterStrategy;
import com.video.master.function.shot.effect.config.StickerFilterStrategy;
import com.video.master.function.shot.state.ShotFlag;
import com.video.master.function.shot.state.ShotToggle;
import com.video.master.function.shot.view.ShotButton;
import com.video.master.function.shot.view.ShotProgressBar;
import com.video.master.function.shot.view.SwipeTouchListener;
import com.video.master.function.sticker.CameraStickerFragment;
import com.video.master.function.sticker.StickerResourceManager;
import com.video.master.function.template.repo.TemplateFetcherRegistry;
import com.video.master.gpuimage.filter.FilterGroup;
import com.video.master.gpuimage.filter.ImageFilter;
import com.video.master.image.filter.FilterManager;
import com.video.master.permission.AudioPermission;
import com.video.master.permission.PermissionUtils;
import com.video.master.statistics.StatisticsTools;
import com.video.master.utils.ClickUtils;
import com.video.master.utils.ContextUtils;
import com.video.master.utils.ToastUtils2;
import com.video.master.utils.ClickFilter;
import com.video.master.utils.log.DebugLog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 视频录制页
 */
public class CainCameraFragment extends BaseFragment implements OnRecordListener, View.OnClickListener {

    // 视频录制时候的回调
    private CameraRecorder recorder;
    /**
     * Created in onCreateView; acquire() runs when a shot starts, refresh() on each pause and
     * release() in onPause, so it must exist before the shot button can fire.
     */
    private ScreenWakeLock recordingHelper;
    /**
     * Built in onCreateView; nearly every method dereferences it, so they may only run once the
     * fragment view exists.
     */
    private CainCameraViews views;
    /**
     * Set true by the full (non-swipe) path of stopShot and false by onShotStarted; onRecordStart
     * reads it so a late start callback does not turn the time indicator back on after a stop.
     */
    private boolean isStopping = false;

    /**
     * Last time reported by onShotPause; stopShot hands it to the progress bar as the new pause
     * point, so it must be stored before stopShot runs.
     */
    private long pauseTime;
    /**
     * Host activity cast in onAttach; a host that is not a FragmentActivity throws
     * ClassCastException there.
     */
    private FragmentActivity activity;
    
    /**
     * Becomes true when audio permission is granted and the countdown starts, and false when the
     * countdown finishes or restoreUi runs; while true, swipes are ignored and onPause calls
     * restoreUi.
     */
    private boolean hasRecordPermission = false;

    /**
     * Starts at -1 and holds the last index passed to applyFilter; onResume reapplies it and
     * sticker strategies receive it when they build their filter.
     */
    private int filterIndex = -1;
    /**
     * Public flag, true after a dual-mode sticker was rejected because the recorder lacks
     * dual-mode support, and reset once a regular sticker filter is applied.
     */
    public boolean effectUnsupported = false;
    /**
     * Last sticker passed to applySticker; async results for any other sticker are dropped, and
     * applyFilter routes through it when set.
     */
    private StickerResourceManager currentSticker;
    /**
     * Created lazily for the first dual-mode sticker and registered on the recorder;
     * resetFilterAndSticker releases it and sets it back to null.
     */
    private ShotRenderer filterRenderer;
    /**
     * Only set by the plain-filter path of applyFilter, so setFilterIntensity does not reach
     * sticker filters.
     */
    private ImageFilter currentFilter;
    /**
     * Debounces the confirm button so a quick double tap cannot start two final merges.
     */
    private ClickFilter clickGuard;

    /**
     * Holds every view from one inflation of the layout, plus the visibility presets used by the
     * countdown, recording resume and failed-merge paths.
     */
    private static class CainCameraViews {

        public ViewGroup rootView;
        public FrameLayout previewLayout;
        public ConstraintLayout previewContainer;
        public ShotProgressBar progressBar;
        public RedDotView timeView;
        public ClickScaleImageView confirmButton;
        public ImageView countdownImage;
        public ShotButton shotButton;
        public CountDownOverlay effectView;
        public ImageView switchCameraImage;
        public ImageView filterSwitchImage;
        public FrameLayout textureSwitchLayout;
        public ImageView textureSwitchImage;
        public ImageView backImage;
        public ImageView deleteImage;
        public ClickScaleImageView flashButton;
        public TextView filterToast;
        public View swipeLayer;

        /**
         * The return type is inferred from the assignment target, so an id bound to a view of
         * another type throws ClassCastException at the assignment.
         */
        private <T extends View> T findView(int id) {
            return rootView.findViewById(id);
        }

        private CainCameraViews(LayoutInflater inflater, @Nullable ViewGroup container) {

            // Inflated without attaching because the fragment returns this root from onCreateView
            // and the framework adds it to the container.
            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_cain_camera, container, false);
            previewLayout = findView(R.id.main_shot_preview_layout);
            previewContainer = findView(R.id.preview_layout_cl);
            progressBar = findView(R.id.main_shot_progress);
            timeView = findView(R.id.main_shot_record_time_view);
            confirmButton = findView(R.id.main_shot_confirm_button);
            countdownImage = findView(R.id.iv_record_count_down);
            shotButton = findView(R.id.main_shot_btn);
            switchCameraImage = findView(R.id.main_shot_switch_img);
            filterSwitchImage = findView(R.id.shot_filter_switch);
            textureSwitchLayout = findView(R.id.switch_texture_fl);
            textureSwitchImage = findView(R.id.switch_texture_iv);
            backImage = findView(R.id.main_shot_back_img);
            deleteImage = findView(R.id.main_shot_delete_img);
            flashButton = findView(R.id.main_shot_flash);
            flashButton.setBackgroundColor(Color.TRANSPARENT);
            filterToast = findView(R.id.main_shot_filter_toast);
            swipeLayer = findView(R.id.swipe_layer);
        }

        /**
         * effectView exists only after this call; hideAllControls, dismiss and the countdown ticks
         * all dereference it.
         */
        public void initEffectView(Activity activity) {
            effectView = new CountDownOverlay(activity);
        }

        /**
         * Attaches the countdown overlay to the root and hides every control, so nothing can be
         * tapped while the countdown runs; countDownTimer.onFinish or restoreUi makes them visible
         * again.
         */
        public void hideAllControls() {
            effectView.createView(rootView);
            effectView.attach();
            shotButton.setVisibility(View.INVISIBLE);
            timeView.setVisibility(View.INVISIBLE);
            flashButton.setVisibility(View.INVISIBLE);
            switchCameraImage.setVisibility(View.INVISIBLE);
            filterSwitchImage.setVisibility(View.INVISIBLE);
            textureSwitchLayout.setVisibility(View.INVISIBLE);
            countdownImage.setVisibility(View.INVISIBLE);
            backImage.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            deleteImage.setVisibility(View.INVISIBLE);
            confirmButton.setVisibility(View.INVISIBLE);
        }

        /**
         * Moves the UI into the recording state when the recorder reports a start: button
         * shooting, time view resumed, progress tick reset, side controls hidden and the delete
         * icon reset to its normal image.
         */
        public void prepareResume() {
            shotButton.setShooting(true);
            timeView.onResume();
            progressBar.resetTick();
            switchCameraImage.setVisibility(View.INVISIBLE);
            filterSwitchImage.setVisibility(View.INVISIBLE);
            textureSwitchLayout.setVisibility(View.INVISIBLE);
            if (countdownImage.getVisibility() != View.INVISIBLE) {
                countdownImage.setVisibility(View.INVISIBLE);
            }
            backImage.setVisibility(View.INVISIBLE);
            flashButton.setVisibility(View.INVISIBLE);
            deleteImage.setImageResource(R.drawable.ic_delete_new);
            deleteImage.setVisibility(View.INVISIBLE);
        }

        /**
         * Clears recorded time and pause points and re-enables the filter and countdown controls
         * after a failed final merge; unlike the discard dialog it does not delete the recorder's
         * clips.
         */
        public void resetRecordViews() {
            shotButton.clearRecordTime();
            shotButton.resetButton();
            progressBar.deleteAllPausePoints();
            timeView.setVisibility(View.INVISIBLE);
            confirmButton.setClickable(false);
            confirmButton.setImageResource(R.drawable.shot_next_new_notcli);
            filterSwitchImage.setVisibility(View.VISIBLE);
            textureSwitchLayout.setVisibility(View.VISIBLE);
            countdownImage.setClickable(true);
            countdownImage.setAlpha(1f);
        }
    }


    /**
     * Remembers the last time string so each distinct value is logged once instead of on every
     * progress tick.
     */
    private String lastProgressText;

    /**
     * Countdown created with 3000 and 1000 that runs before an automatic shot; each tick puts the
     * tick value on the overlay as-is and plays its scale animation.
     */
    private RepeatingCountdown countDownTimer = new RepeatingCountdown(3000, 1000) {
        @Override
        public void onFinish() {
            views.effectView.dismiss();
            // Clearing the flag here means a later onPause no longer treats the screen as
            // mid-countdown and calls restoreUi.
            hasRecordPermission = false;
            views.shotButton.setVisibility(View.VISIBLE);
            views.timeView.setVisibility(View.VISIBLE);
            views.progressBar.setVisibility(View.VISIBLE);
            views.confirmButton.setVisibility(View.VISIBLE);
            ShootStatistics.reportCountdownOne();
            // Restores only the controls needed while recording, then starts the shot from the
            // button itself; the switch, flash and back controls stay hidden.
            views.shotButton.performShot();
        }

        @Override
        public void onTick(int millisUntilFinished) {
            views.effectView.setCountText(millisUntilFinished + "");
            views.effectView.playScaleAnimation();
        }
    };

    /**
     * ratio uses the ConstraintLayout dimension-ratio format, such as "9:16". The set is cloned
     * from the container first because applyTo replaces the constraints of every child with those
     * in the set.
     */
    public void setPreviewRatio(String ratio) {
        // 设置preview尺寸
        ConstraintSet set = new ConstraintSet();
        set.clone(this.views.previewContainer);
        set.setDimensionRatio(R.id.main_shot_preview_layout, ratio);
        set.applyTo(this.views.previewContainer);
    }

    /**
     * 添加录制监听
     */
    public void initListeners() {
        // Needs views and activity already set; the effect view and both dialogs are created here,
        // so the dialog methods and countdown depend on this having run.
        this.views.initEffectView(activity);
        clipDeleteDialog = new Confirm1Dialog(getLifecycleActivity(), true);
        shotDeleteDialog = new Confirm1Dialog(getLifecycleActivity(), true);
        views.confirmButton.setOnClickListener(this);
        // The confirm button starts disabled and becomes clickable only once the recorded time
        // passes 3000 in onShotProgress.
        views.confirmButton.setClickable(false);
        views.switchCameraImage.setOnClickListener(this);
        views.filterSwitchImage.setOnClickListener(this);
        views.textureSwitchLayout.setOnClickListener(this);
        views.backImage.setOnClickListener(this);
        views.deleteImage.setOnClickListener(this);
        views.flashButton.setOnClickListener(this);
        views.countdownImage.setOnClickListener(this);
        views.shotButton.setOnClickListener(this);

        views.shotButton.setOnShotListener(new ShotButton.ShotListener() {

            @Override
            public void onShotStart(boolean isTimeOut) {
                recordingHelper.acquire();
                views.confirmButton.setVisibility(View.VISIBLE);
                if (isTimeOut) {
                    DebugLog.debug("CainCameraFragment", "时间超时, -> 点击确认合成");
                    finishRecording(true);
                } else {
                    DebugLog.debug("CainCameraFragment", "调用开始录制...");
                    views.shotButton.startShot();
                    onShotStarted();
                }
            }

            @Override
            public void onShotPause(long currentTime, boolean isTimeOut) {
                pauseTime = currentTime;
                DebugLog.debug("CainCameraFragment", "ShotButton onPause invoke, current time:" + currentTime + ", isTimeOut:" + isTimeOut);
                recordingHelper.refresh();
                // Passing false for fromSwipe takes the full pause path: pause point, restored
                // controls and loading view.
                stopShot(false, isTimeOut);
            }

            @Override
            public void onShotProgress(float progress, String time) {
                if (!TextUtils.equals(lastProgressText, time)) {
                    DebugLog.debug("CainCameraFragment", "onShotProgress:" + time);
                    lastProgressText = time;
                }
                views.timeView.setText(time);
                views.progressBar.setProgress(progress);
                // The recorded time is in milliseconds (finishRecording divides it by 1000 for
                // seconds). At 3001 the confirm button is enabled; at 2999 it is not. The
                // isClickable check makes the image and alpha update happen once, not on every
                // tick.
                if (views.shotButton.getRecordTime() > 3000) {
                    if (!views.confirmButton.isClickable()) {
                        views.confirmButton.setClickable(true);
                        views.confirmButton.setImageResource(R.drawable.shot_next_new_cli);
                        views.confirmButton.setAlpha(1f);
                    }
                } else {
                    // Below the threshold only clickability is dropped; the image is left as it
                    // is.
                    views.confirmButton.setClickable(false);
                }
            }
        });

        views.progressBar.setOnShotProgressListener(new ShotProgressBar.OnShotProgressListener() {
            @Override
            public void onPausePointAdded() {
                views.progressBar.resetTick();
                EventBus.getDefault().post(new ShotFlag(true));
                views.deleteImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPausePointsCleared() {
                views.timeView.setVisibility(View.INVISIBLE);
                views.timeView.setAnimating(false);
                views.deleteImage.setVisibility(View.INVISIBLE);
                views.progressBar.resetTick();
                views.shotButton.updateState();
                EventBus.getDefault().post(new ShotFlag(false));
                views.confirmButton.setVisibility(View.INVISIBLE);
            }
        });

        views.confirmButton.setTouchListener(new ClickScaleImageView.TouchListener() {
            @Override
            public void onTouchDown() {
                // Touching the still-disabled confirm button shows a tip, but only when the
                // loading view is idle so the tip does not appear over a merge.
                if (!views.confirmButton.isClickable()) {
                    if (LoadingView.getInstance(WowApplication.getApplication()).isIdle()) {
                        ToastUtils2.showToast(activity, R.string.confirm_click_tips);
                    }
                }
            }

            @Override
            public void onTouchUp() {

            }
        });

        shotDeleteDialog.setConfirmListener(new CommonConfirmDialog.ConfirmListener() {
            @Override
            public void onBack() {
                // Backing out or cancelling only resets the tick state; no clip is touched.
                views.progressBar.resetTick();
            }

            @Override
            public void onCancel() {
                views.progressBar.resetTick();
            }

            @Override
            public void onConfirm() {
                // Deletes the last clip from the recorder, the button's recorded time and the
                // progress bar in that order, so all three keep the same clip count.
                views.deleteImage.setImageResource(R.drawable.ic_delete_new);
                recorder.deleteLastClip();
                views.shotButton.removeLastRecord();
                views.shotButton.updateState();
                views.progressBar.deleteLastPausePoint();
                // For example, clips of 2000 and 1500 give 3500; after deleting the last one the
                // total is 2000, below 3000, so confirm is locked again.
                if (views.shotButton.getRecordTime() < 3000) {
                    views.confirmButton.setClickable(false);
                    views.confirmButton.setImageResource(R.drawable.shot_next_new_notcli);
                }
                views.timeView.setText(views.shotButton.formatTime(views.shotButton.getRecordTime()));
                views.countdownImage.setAlpha(1f);
                views.countdownImage.setClickable(true);
                // The filter and sticker entries come back only when no recorded time remains,
                // because they are hidden once recording has started.
                if (views.shotButton.getRecordTime() == 0) {
                    views.filterSwitchImage.setVisibility(View.VISIBLE);
                    views.textureSwitchLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        // Confirming discards every clip, resets the recording UI and closes the activity with
        // result code 172; declining only reports the choice.
        clipDeleteDialog.setDismissCallback(confirmed -> {
            if (confirmed) {
                ShootStatistics.reportBackPopup("1");
                views.shotButton.clearRecordTime();
                views.shotButton.resetButton();
                views.progressBar.deleteAllPausePoints();
                recorder.deleteAllClips();
                views.timeView.setVisibility(View.INVISIBLE);
                views.confirmButton.setClickable(false);
                views.confirmButton.setImageResource(R.drawable.shot_next_new_notcli);
                views.countdownImage.setClickable(true);
                views.countdownImage.setAlpha(1f);
                views.filterSwitchImage.setVisibility(View.VISIBLE);
                views.textureSwitchLayout.setVisibility(View.VISIBLE);

                // Same result code as the no-clip branch of handleBack.
                activity.setResult(172);
                activity.finish();
            } else {
                ShootStatistics.reportBackPopup("2");
            }
        });

        //左右滑动手势处理
        this.views.swipeLayer.setOnTouchListener(new SwipeTouchListener(getContext()) {
            @Override
            public void onSwipeLeft() {
                if (views.shotButton.getRecordTime() == 0 && !hasRecordPermission
                        && views.confirmButton.getVisibility() != View.VISIBLE ) {
                    FilterManager.selectNextFilter();
                    applyFilter(FilterManager.getSelectedIndex(), true);
                }
            }

            @Override
            public void onSwipeRight() {
                if (views.shotButton.getRecordTime() == 0 && !hasRecordPermission
                        && views.confirmButton.getVisibility() != View.VISIBLE ) {
                    FilterManager.selectPreviousFilter();
                    applyFilter(FilterManager.getSelectedIndex(), true);
                }
            }

            @Override
            public void onTap(int x, int y) {

            }

            @Override
            public void onPress(int x, int y) {

            }
        });

        // Tells the shot button how long to wait between progress reports.
        views.shotButton.setSendProgressDelay((short) 500);

        // Observed with the activity as lifecycle owner; the first template's icon fills the
        // sticker entry button, and an empty list leaves the current image in place.
        TemplateFetcherRegistry.INSTANCE.getListFetcherFour().getLiveData(false).observe(activity, templates -> {
            if (!templates.isEmpty()) {
                Glide.with(this)
                        .load(templates.get(0).getTemplateIconUrl())
                        .placeholder(R.drawable.ic_art_filter_loading)
                        .centerCrop()
                        .into(views.textureSwitchImage);
            }
        });
    }

    /**
     * Unlocks the shot button and makes the countdown button tappable again.
     */
    public void resetShotButton() {
        views.shotButton.setLocked(false);
        views.countdownImage.setClickable(true);
    }

    /**
     * Always reports that preview is disabled.
     */
    public boolean isPreviewEnabled() { return false; }

    /**
     * Builds the sticker's filter on an IO thread and applies it on the main thread. Dual-mode
     * results go to the ShotRenderer; other results remove dual mode from the recorder and set the
     * filter directly. Errors are only logged.
     */
    public void applySticker(StickerResourceManager sticker) {
        currentSticker = sticker;
        EffectFilterStrategy strategy = createFilterStrategy(sticker);
        // filterIndex is read when the callable runs on the IO thread, so it uses the index at
        // that moment.
        io.reactivex.Single.fromCallable(() -> strategy.makeFilter(sticker, filterIndex)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(filter -> {
            // Identity check: if applySticker was called again or resetFilterAndSticker cleared
            // the sticker while this filter was being built, the stale result is dropped.
            if (currentSticker != sticker) {
                return;
            }
            if (sticker.isDualMode()) {
                applyGpuFilter((FilterGroup) filter);
                return;
            }

            // Leaving dual mode: the renderer is detached from the recorder and switched off, but
            // it stays allocated for later dual-mode stickers.
            if (filterRenderer != null) {
                recorder.clearRenderer();
                filterRenderer.setDualMode(false);
            }
            effectUnsupported = false;
            recorder.setFilter(GpuFilterAdapter.wrap(filter));
        }, throwable -> DebugLog.debug("CainCameraFragment", "applySticker failed: " + throwable.getMessage()));
    }

    /**
     * Returns whether the progress bar's tick was even before resetting it; both branches then
     * reset the tick and restore the delete icon.
     */
    public boolean resetProgressState() {
        if (views.progressBar.isEvenTick()) {
            views.progressBar.resetTick();
            views.deleteImage.setImageResource(R.drawable.ic_delete_new);
            return true;
        }
        views.progressBar.resetTick();
        views.deleteImage.setImageResource(R.drawable.ic_delete_new);
        return false;
    }

    /**
     * For dual-mode stickers the renderer is created and registered on the main thread first,
     * because the strategy is sized from its output width and height.
     */
    private EffectFilterStrategy createFilterStrategy(StickerResourceManager sticker) {
        if (sticker.isDualMode()) {
            if (filterRenderer == null) {
                filterRenderer = new ShotRenderer();
                recorder.setRenderer(filterRenderer);
            }
            return new DualModeFilterStrategy(filterRenderer.outputWidth, filterRenderer.outputHeight);
        }
        return new StickerFilterStrategy(requireContext());
    }

    /**
     * Relies on filterRenderer being set, which createFilterStrategy guarantees for dual-mode
     * stickers; resetFilterAndSticker nulls it only after clearing currentSticker, so the stale
     * check in applySticker drops any pending result first.
     */
    private void applyGpuFilter(FilterGroup filter) {
        if (recorder.isDualModeSupported()) {
            filterRenderer.setDualMode(true);
            filterRenderer.setFilterGroup(filter);
        } else {
            effectUnsupported = true;
            Toast.makeText(WowApplication.getApplication(), getString(R.string.sorry_your_device_does_not_support_this_effect), Toast.LENGTH_LONG).show();
        }
    }

    //==================================tool start===============================//

    private void showFilterToast(int selectedIndex) {
        // 取消切换动画
        views.filterToast.animate().cancel();
        views.filterToast.setVisibility(View.VISIBLE);
        views.filterToast.setText(FilterManager.getFilterName(selectedIndex));
        // Removing the pending hide first makes rapid swipes restart the 600 delay instead of
        // hiding the toast early.
        ThreadUtils.removeFromMain(hideFilterToastTask);
        ThreadUtils.runOnMainDelayed(hideFilterToastTask, 600);
    }

    /**
     * The index is stored first so onResume and later sticker builds use it. A dual-mode sticker
     * ignores filter changes. A regular sticker is rebuilt with the index and always shows the
     * toast, whatever showToast says. With no sticker a bitmap filter is created, and a null
     * result leaves the current filter in place.
     */
    private void applyFilter(int index, boolean showToast) {
        filterIndex = index;
        if (currentSticker != null) {
            if (currentSticker.isDualMode()) {
                return;
            }
            applySticker(currentSticker);
            showFilterToast(index);
            return;
        }

        ImageFilter bitmapFilter = FilterManager.createBitmapFilter(requireContext(), index);
        if (bitmapFilter == null) {
            return;
        }
        currentFilter = bitmapFilter;
        recorder.setFilter(GpuFilterAdapter.wrap(bitmapFilter));
        if (showToast) {
            showFilterToast(index);
        }
    }

    /**
     * Fades the filter name out over 500. Both the end and cancel handlers hide it and restore
     * full alpha and a black shadow, so the next showFilterToast starts from a visible state; the
     * shadow is made transparent during the fade.
     */
    private Runnable hideFilterToastTask = new Runnable() {
        @Override
        public void run() {
            // The view holder is read at run time, so a delayed run after the view is gone returns
            // here.
            if (CainCameraFragment.this.views.filterToast == null) {
                return;
            }
            CainCameraFragment.this.views.filterToast.animate()
                    .setDuration(500)
                    .alpha(0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationCancel(Animator animation) {
                            super.onAnimationCancel(animation);
                            CainCameraFragment.this.views.filterToast.setVisibility(View.GONE);
                            CainCameraFragment.this.views.filterToast.setAlpha(1f);
                            CainCameraFragment.this.views.filterToast.setShadowLayer(1, 0, 0, Color.BLACK);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            CainCameraFragment.this.views.filterToast.setVisibility(View.GONE);
                            CainCameraFragment.this.views.filterToast.setAlpha(1f);
                            CainCameraFragment.this.views.filterToast.setShadowLayer(1, 0, 0, Color.BLACK);
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            CainCameraFragment.this.views.filterToast.setShadowLayer(1, 0, 0, Color.TRANSPARENT);
                        }
                    })
                    .start();
        }
    };

    /**
     * Flash is toggled only on the back camera; the new state is read before toggling so the icon
     * matches the state after the call.
     */
    private void toggleFlash() {
        if (CameraParam.getInstance().isBackCamera()) {
            boolean newState = !recorder.isFlashOn();
            recorder.toggleFlash();
            updateFlashIcon(newState);
        }
    }

    public void updateFlashIcon(boolean flash) {
        if (flash) {
            views.flashButton.setAlpha(1.0f);
            views.flashButton.setImageResource(R.drawable.main_top_flash_on);
        } else {
            views.flashButton.setAlpha(0.5f);
            views.flashButton.setImageResource(R.drawable.main_top_flash_off);
        }
    }

    /**
     * Outside dual mode, the statistic records the camera before the switch: "1" when leaving the
     * front camera, "2" when leaving the back one.
     */
    private void switchCamera() {
        // In dual mode the renderer swaps its two layers and the camera is not switched.
        if (filterRenderer != null && filterRenderer.isDualMode()) {
            filterRenderer.swapTextures();
        } else {
            // 切换相机
            if (!CameraParam.getInstance().isBackCamera()) {
                ShootStatistics.reportFrontBack("1");
            } else {
                ShootStatistics.reportFrontBack("2");
            }
            recorder.switchCamera();

            // After switching to the front camera the flash icon is forced to its off look, since
            // toggleFlash ignores the front camera.
            if (!CameraParam.getInstance().isBackCamera()) {
                views.flashButton.setAlpha(0.5f);
                views.flashButton.setImageResource(R.drawable.main_top_flash_off);
            }
        }
    }

    /**
     * Granted: hides the controls and starts the countdown. Always denied: shows a dialog that can
     * open app settings. Otherwise asks the system for the permission; that result goes to the
     * activity, not to this method.
     */
    public void requestRecordPermission() {
        AudioPermission audioPermission = new AudioPermission(activity) {
            @Override
            public void onPermissionGranted() {
                DebugLog.info("QLN ", " ---获取录音权限成功---- ");
                hasRecordPermission = true;
                views.hideAllControls();
                countDownTimer.start();
            }

            @Override
            public void onPermissionDenied(boolean alwaysDenied, String permissionName) {
                DebugLog.info("QLN ", " ---获取录音权限失败---- ");
                if (alwaysDenied) {
                    DebugLog.info("QLN ", " ---用户拒绝权限申请，弹出提示框---- ");
                    PermissionUtils.showPermissionDialog(activity, b -> {
                        if (!b) {
                            DebugLog.info("QLN ", " ---用户点击取消，不操作---- ");
                        } else {
                            DebugLog.info("QLN ", " ---用户点击设置，跳转到设置页---- ");
                            PermissionUtils.openAppSettings(activity, PermissionUtils.audioRequestCode);
                        }
                    }, PermissionUtils.audioRequestCode);
                } else {
                    DebugLog.info("QLN ", " ---申请录音权限---- ");
                    ActivityCompat.requestPermissions(activity, new String[]{permissionName}, PermissionUtils.audioRequestCode);
                }
            }
        };
        audioPermission.request();
    }

    //==================================tool end===============================//

    //==================================life cycle===============================//

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The preview layout comes from onCreateView, which the fragment lifecycle runs before
        // onActivityCreated.
        recorder.bindPreview(this.views.previewLayout);
    }

    public CameraRecorder getRecorder() {
        return recorder;
    }

    /**
     * The recorder is created at attach, the earliest callback, so it exists before onCreateView
     * registers listeners on it.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.activity = (FragmentActivity) context;
        this.recorder = new CameraRecorder(this);
        this.recorder.setActivity(getLifecycleActivity());
    }

    //==================================life cycle===============================//

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are built before the listeners, which dereference them; initListeners also needs
        // the activity set in onAttach.
        this.views = new CainCameraViews(inflater, container);
        this.initListeners();
        clickGuard = new ClickFilter();

        //工具加载
        this.recordingHelper = new ScreenWakeLock(requireActivity());

        recorder.setOnRecordListener(this);

        // Registration is what lets onFilterSelectChange receive EditProgressEvent posts.
        EventBusHelper.register(this);

        return views.rootView;
    }

    @Override
    public void onDestroy() {
        // Recorder teardown and view releases run on the main thread; the final recorder release
        // runs on a worker thread with the application context.
        super.onDestroy();
        recorder.onDestroy();
        views.shotButton.release();
        views.progressBar.release();
        ThemeManager.getInstance().clear();
        EventBusHelper.unregisterIfRegistered(this);

        ThreadUtils.runOnWorker(new Runnable() {
            @Override
            public void run() {
                recorder.release(WowApplication.getApplication());
            }
        });
    }

    @Override
    public void onDetach() {
        // The recorder is detached before the framework detaches the fragment.
        recorder.onDetach();
        super.onDetach();
    }

    /**
     * The event's progress value is used directly as the filter index, applied without a toast.
     */
    @Subscribe
    public void onFilterSelectChange(EditProgressEvent event) {
        this.applyFilter(event.getProgress(), false);
    }

    @Override
    public void onPause() {
        super.onPause();
        recorder.onPause();

        // Releasing here balances the acquire from onShotStart when the screen leaves the
        // foreground mid-recording.
        recordingHelper.release();

        views.shotButton.pauseShot();

        // A countdown in progress is cancelled and the controls restored, so returning to the
        // screen never auto-starts a shot.
        if (hasRecordPermission) {
            restoreUi();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the stored index; with a regular sticker active this rebuilds the sticker
        // filter too.
        applyFilter(filterIndex, false);
        recorder.onResume();
        if (views.shotButton.getRecordTime() != 0) {
            views.timeView.setVisibility(View.VISIBLE);
        }
        // With clips recorded, the delete and confirm buttons come back and filter and sticker
        // changes stay hidden.
        if (views.progressBar.getClipSize() > 0) {
            views.deleteImage.setVisibility(View.VISIBLE);
            views.confirmButton.setVisibility(View.VISIBLE);
            views.filterSwitchImage.setVisibility(View.INVISIBLE);
            views.textureSwitchLayout.setVisibility(View.INVISIBLE);
        }
        // Countdown is allowed only below 15000: at 14999 it stays clickable; at 15000 it is
        // disabled and dimmed to 0.5.
        if (views.shotButton.getRecordTime() < 15000) {
            views.countdownImage.setClickable(true);
            views.countdownImage.setAlpha(1f);
        } else {
            views.countdownImage.setClickable(false);
            views.countdownImage.setAlpha(0.5f);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restores confirm clickability from the recorded time: at 3000 or more it is clickable.
        if (views.shotButton.getRecordTime() < 3000) {
            views.confirmButton.setClickable(false);
        } else {
            views.confirmButton.setClickable(true);
        }
        recorder.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        recorder.onStop();
    }

    /**
     * Both dialogs are created in initListeners and reused; show methods only reset their texts.
     */
    private Confirm1Dialog clipDeleteDialog;
    private Confirm1Dialog shotDeleteDialog;

    // 先提示是否放弃所有片段，退出拍摄页
    public void showDiscardDialog() {
        clipDeleteDialog.setMessageGravity(Gravity.CENTER);
        clipDeleteDialog.setConfirmText(R.string.discard);
        clipDeleteDialog.setCancelText(R.string.cancel);
        clipDeleteDialog.setTitleText(R.string.delete_clip_dialog_title);
        clipDeleteDialog.setMessageText(R.string.delete_clip_dialog_desc);
        clipDeleteDialog.show();
    }

    // 用于删除单个片段提示
    public void showDeleteDialog() {
        shotDeleteDialog.setMessageGravity(Gravity.CENTER);
        shotDeleteDialog.setConfirmText(R.string.shot_delete_dialog_confirm);
        shotDeleteDialog.setCancelText(R.string.shot_delete_dialog_cancel);
        shotDeleteDialog.setTitleText(R.string.shot_delete_dialog_content);
        shotDeleteDialog.show();
    }


    @Override
    public void onClick(View view) {
        // Any tap except delete clears the progress bar's tick state and restores the delete icon.
        if (!view.equals(views.deleteImage)) {
            resetProgressState();
        }
        if (view.equals(views.backImage)) {
            handleBack();
        } else {
            // While this flag is set, every control except back asks for camera permission and
            // does nothing else; back goes through handleBack first.
            if (PermissionUtils.permissionRequested) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    DebugLog.debug("CainCameraFragment", " ---申请相机权限---- ");
                    // 未获取到相机权限, 先申请相机权限
                    ActivityCompat.requestPermissions(
                            activity, new String[]{Manifest.permission.CAMERA},
                            PermissionUtils.cameraRequestCode);
                } else {
                    PermissionUtils.showPermissionDialog(activity, b -> {
                        if (!b) {
                            DebugLog.debug("CainCameraFragment", " ---用户点击取消，回到主页面---- ");
                            // Cancelling leaves the flag set, so the next tap asks again.
                            PermissionUtils.permissionRequested = true;
                        } else {
                            DebugLog.debug("CainCameraFragment", " ---用户点击设置，跳转到设置页---- ");
                            PermissionUtils.openAppSettings(activity, PermissionUtils.cameraRequestCode);
                            // Opening settings clears the flag, so later taps act normally.
                            PermissionUtils.permissionRequested = false;
                        }
                    }, PermissionUtils.cameraRequestCode);
                }
                return;
            }
        }
        if (view.equals(views.switchCameraImage)) {
            if(ContextUtils.isFastDoubleClick()) {
                return;
            }
            switchCamera();
        } else if (view.equals(views.confirmButton)) {
            // Ignored when the guard sees a repeated tap, so only one finish-and-merge starts.
            if (clickGuard.isRepeatedClick(views.confirmButton)) {
                return;
            }

            DebugLog.debug("CainCameraFragment", "点击录制完成按钮");
            finishRecording(false);
        } else if (view.equals(views.deleteImage)) {
            showDeleteDialog();
        } else if (view.equals(views.flashButton)) {
            toggleFlash();
        } else if (view.equals(views.countdownImage)) {
            requestRecordPermission();
        } else if (view.equals(views.filterSwitchImage)) {
            if(ContextUtils.isFastDoubleClick()) {
                return;
            }
            ShootStatistics.reportFilterEnter();
            // Hides the shot, filter and sticker controls before opening the filter page on top.
            setControlsVisible(false);
            openFragment(CameraFilterFragment.class, null);
        } else if (view.equals(views.textureSwitchLayout)) {
            if(ContextUtils.isFastDoubleClick()) {
                return;
            }
            setControlsVisible(false);
            openFragment(CameraStickerFragment.class, null);
            StatisticsTools.uploadEvent("shoot_lense_click");
        } else if (view.getId() == R.id.shot_theme_new_notification_img ||
                view.getId() == R.id.shot_theme_renderings_view ||
                view.getId() == R.id.shot_theme_img) {
            // Controls are hidden only when all three canClick calls return true; because of
            // short-circuiting, a false result skips the remaining calls.
            if (ClickUtils.canClick(R.id.shot_theme_new_notification_img, 200) && ClickUtils.canClick(R.id.shot_theme_renderings_view, 200) && ClickUtils.canClick(R.id.shot_theme_img, 200)) {
                setControlsVisible(false);
            }
        }
    }

    /**
     * fromSwipe true only stops the recorder and clears the shooting flag. Otherwise it adds a
     * pause point at pauseTime, restores the controls and shows the loading view.
     */
    public void stopShot(boolean fromSwipe, boolean isTimeOut) {
        views.shotButton.setShooting(false);

        DebugLog.debug("CainCameraFragment", "调用停止录制...");
        if (recorder != null) {
            recorder.stopRecord();
        }

        if (fromSwipe) return;

        isStopping = true;
        views.progressBar.addPausePoint(pauseTime);
        views.deleteImage.setVisibility(View.VISIBLE);
        views.timeView.setVisibility(View.VISIBLE);
        views.timeView.setAnimating(false);
        views.switchCameraImage.setVisibility(View.VISIBLE);
        views.countdownImage.setVisibility(View.VISIBLE);
        views.backImage.setVisibility(View.VISIBLE);
        views.flashButton.setVisibility(View.VISIBLE);
        views.confirmButton.setVisibility(View.VISIBLE);
        views.shotButton.updateState();
        views.timeView.setText(views.shotButton.formatTime(views.shotButton.getRecordTime()));

        // The loading view stays up until onMergeEvent reports result 2 or 3 and resets it.
        LoadingView.getInstance(WowApplication.getApplication()).showIfIdle(views.rootView);

        // On timeout the countdown is locked and the recording is finished before the merge
        // starts; the merge result arrives through onMergeEvent.
        if (isTimeOut) {
            views.shotButton.markTimeOut();
            EventBus.getDefault().post(new ShotToggle(false));
            views.countdownImage.setClickable(false);
            ShootStatistics.reportFullTime(views.shotButton.getTotalShotTime(), views.progressBar.getClipSize());
            recorder.finishRecord();
            recorder.startMerge();
            DebugLog.debug("CainCameraFragment", "录制超时....");
        } else {
            views.countdownImage.setClickable(true);
        }
    }

    /**
     * Starts the recorder and clears isStopping; filter usage is reported only when the selected
     * filter's name is not "Original".
     */
    public void onShotStarted() {
        recorder.startRecord();

        isStopping = false;
        ShootStatistics.reportTapShoot();

        if (FilterManager.getSelectedFilterName().equals("Original")) {
            return;
        }
        ShootStatistics.reportFilterUsed(FilterManager.getFilterName(FilterManager.getSelectedIndex()), FilterManager.getSelectedFilter().getIntensity(), FilterManager.getSelectedFilter().getFilterType(), FilterManager.getSelectedFilter().getNameResId());
    }

    /**
     * hide true makes the countdown button invisible; false shows it.
     */
    public void setNextButtonVisible(boolean hide) {
        if (hide) {
            views.countdownImage.setVisibility(View.INVISIBLE);
        } else {
            views.countdownImage.setVisibility(View.VISIBLE);
        }
    }


    //=================================== Recorder 回调 =======================================/
    @Override
    public void onRecordProgress(long currentTime) {
    }

    /**
     * Recorder callbacks may arrive off the main thread, so the view changes are posted to the UI
     * thread.
     */
    @Override
    public void onRecordStart() {
        DebugLog.debug("CainCameraFragment", "内部录制开始...");
        activity.runOnUiThread(() -> {
            if (!isStopping) {
                views.timeView.setVisibility(View.VISIBLE);
                views.timeView.setAnimating(true);
            }
            views.prepareResume();
        });
    }

    /**
     * result 1 marks a merge start, 2 success with the output path in msg, and 3 failure. isFinish
     * tells the final merge apart from the per-clip segment stage.
     */
    @Override
    public void onMergeEvent(boolean isFinish, int result, @Nullable String msg) {
        if (result == 1) {
            // start
            if (isFinish) {
                DebugLog.debug("CainCameraFragment", "合成阶段合成开始...");
            } else {
                DebugLog.debug("CainCameraFragment", "分段阶段合成开始...");
            }
            LoadingView.getInstance(WowApplication.getApplication()).showIfIdle(views.rootView);
        } else if (result == 2) {
            // finish
            if (isFinish) {
                DebugLog.debug("CainCameraFragment", "合成阶段合成完成, path:" + msg);
                // After a final merge, the loading view is reset and the editor opened with the
                // merged path 300 later.
                ThreadUtils.runOnMainDelayed(() -> {
                    LoadingView.getInstance(WowApplication.getApplication()).reset();
                    openVideoEdit(msg);
                }, 300);

            } else {
                DebugLog.debug("CainCameraFragment", "分段阶段合成完成, path:" + msg);
                LoadingView.getInstance(WowApplication.getApplication()).reset();
            }

        } else if (result == 3) {
            // error
            if (getLifecycleActivity() == null || getContext() == null) {
                return;
            }
            LoadingView.getInstance(WowApplication.getApplication()).reset();
            ToastUtils.makeEventToast(getLifecycleActivity(), getString(R.string.open_file_error),false);
            // Looks up the fragment on top in the container to see whether the sticker page is
            // showing.
            Fragment fragment = getParentFragmentManager().findFragmentById(R.id.common_activity_fragment_container);
            boolean isStickerFragment = fragment instanceof CameraStickerFragment;

            if (isFinish) {
                DebugLog.debug("CainCameraFragment", "合成阶段合成失败...");
                // With the sticker page showing, the recording views are not reset; in any case a
                // recording still in progress is cancelled.
                if (!isStickerFragment) {
                    views.resetRecordViews();
                }

                if (recorder.isRecording()) {
                    recorder.cancelRecord();
                }
            } else {
                DebugLog.debug("CainCameraFragment", "分段阶段合成失败...");
                // A segment failure while the sticker page is showing undoes that page's last
                // action.
                if (isStickerFragment) {
                    ((CameraStickerFragment) fragment).performUndo();
                }

            }
        }
    }

    /**
     * Cancels the countdown and shows the controls again based on the recorded state: filter and
     * sticker entries only with zero time, confirm and delete only with time recorded, and the
     * time view only when clips exist.
     */
    public void restoreUi() {

        hasRecordPermission = false;
        countDownTimer.cancel();
        views.effectView.dismiss();
        views.countdownImage.setVisibility(View.VISIBLE);
        views.shotButton.setVisibility(View.VISIBLE);
        views.flashButton.setVisibility(View.VISIBLE);
        views.switchCameraImage.setVisibility(View.VISIBLE);
        if (views.shotButton.getRecordTime() == 0) {
            views.filterSwitchImage.setVisibility(View.VISIBLE);
            views.textureSwitchLayout.setVisibility(View.VISIBLE);
        }
        views.progressBar.setVisibility(View.VISIBLE);
        if (views.shotButton.getRecordTime() > 0) {
            views.confirmButton.setVisibility(View.VISIBLE);
            views.deleteImage.setVisibility(View.VISIBLE);
        }
        views.backImage.setVisibility(View.VISIBLE);
        if (views.progressBar.getClipSize() > 0) {
            views.timeView.setVisibility(View.VISIBLE);
        }
        ShootStatistics.reportCountdownTwo();
    }

    /**
     * Resets the flash icon, hands the single merged path to VideoEditDataManager, starts the
     * editor with the clip count in the bundle and posts ShotToggle(true).
     */
    public void openVideoEdit(String path) {
        updateFlashIcon(false);
        ArrayList<String> list = new ArrayList<>();
        list.add(path);
        Bundle bundle = new Bundle();
        bundle.putInt("clip_size", views.progressBar.getClipSize());
        VideoEditDataManager.getInstance().replaceClips(list);
        VideoEditActivity.start(activity, path, "com.video.master.action.MOTION_EDIT_AND_PUBLISH",
                100, 0, "1", bundle);
        EventBus.getDefault().post(new ShotToggle(true));
    }

    /**
     * Order matters: stop the current clip, finish the recording, then merge; the merge result
     * arrives in onMergeEvent. The loading view is posted to the root view's queue rather than
     * shown at once.
     */
    private void finishRecording(boolean isTimeout) {
        EventBus.getDefault().post(new ShotToggle(false));
        views.rootView.post(() ->
                LoadingView.getInstance(WowApplication.getApplication()).showIfIdle(views.rootView)
        );
        views.timeView.stopAnimation();
        views.shotButton.pauseShot();
        recorder.stopRecord();
        recorder.finishRecord();
        views.confirmButton.setClickable(false);
        views.timeView.setAnimating(false);
        recorder.startMerge();

        // The time is reported in seconds as text, for example 4500 becomes "4.5s", together with
        // the clip count.
        ShootStatistics.reportShootFinish(views.shotButton.getRecordTime() / 1000f + "s", views.progressBar.getClipSize() + "");
    }

    @Override
    public void onRecordError(Throwable e) {
        // Skipped when detached; otherwise it shows an error toast and closes the host activity.
        if (getLifecycleActivity() == null) return;
        String tips = WowApplication.getApplication().getString(R.string.video_edit_open_failed);
        ToastUtils2.showToast(getLifecycleActivity(), tips);
        DebugLog.debug("CainCameraFragment", "onRecordError: " + e.getMessage());
        getLifecycleActivity().finish();
    }

    @Override
    public void onRecordFinish(RecordResult result) {
        DebugLog.debug("CainCameraFragment", "录制结束回调...");
    }

    private void handleBack() {
        // With clips recorded, back asks whether to discard them; with none it closes at once with
        // result 172 and the exit animation.
        if (views.progressBar.getClipSize() > 0) {
            showDiscardDialog();
        } else {
            activity.setResult(172);
            activity.finish();
            activity.overridePendingTransition(0, R.anim.video_select_exit);
        }
        ShootStatistics.reportBack();
    }

    /**
     * Shows or hides the shot, filter and sticker controls together.
     */
    public void setControlsVisible(boolean isVisible) {

        if (!isVisible) {
            views.shotButton.setVisibility(View.INVISIBLE);
            views.filterSwitchImage.setVisibility(View.INVISIBLE);
            views.textureSwitchLayout.setVisibility(View.INVISIBLE);
        } else {
            views.shotButton.setVisibility(View.VISIBLE);
            views.filterSwitchImage.setVisibility(View.VISIBLE);
            views.textureSwitchLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * GONE rather than INVISIBLE, so the switch and flash buttons give up their layout space while
     * recording.
     */
    public void showRecordingControls() {
        views.switchCameraImage.setVisibility(View.GONE);
        views.flashButton.setVisibility(View.GONE);
        views.timeView.setVisibility(View.VISIBLE);
        views.timeView.setAnimating(true);
    }

    public void pauseShot() {
        views.timeView.stopAnimation();
        views.shotButton.pauseShot();
    }

    public void setFilterIntensity(float intensity) {
        if (currentFilter != null) {
            currentFilter.setIntensity(intensity);
        }
    }

    public void showControls() {
        views.switchCameraImage.setVisibility(View.VISIBLE);
        views.flashButton.setVisibility(View.VISIBLE);
        views.timeView.setAnimating(false);
        views.backImage.setVisibility(View.VISIBLE);
    }

    /**
     * Cancels only an active recording; otherwise nothing happens.
     */
    public void releaseRecorder() {
        if (recorder.isRecording()) {
            recorder.cancelRecord();
        }
    }

    /**
     * The sticker is cleared before the renderer is released, so any pending applySticker result
     * is dropped by its stale check; the stored filter index is then reapplied as a plain filter.
     */
    public void resetFilterAndSticker() {
        // 清除贴纸和双屏滤镜
        currentSticker = null;
        if (filterRenderer != null) {
            filterRenderer.setDualMode(false);
            filterRenderer.release();
            filterRenderer = null;
        }
        applyFilter(filterIndex, false);
    }

    public void setRecordTimeText(String recordTime) {
        views.timeView.setText(recordTime);
    }

    /**
     * Clears recorded time, pause points and confirm state, then resets FilterManager to its
     * original filter and applies the resulting index without a toast.
     */
    public void resetFilters() {
        views.shotButton.clearRecordTime();
        views.shotButton.resetButton();
        views.confirmButton.setVisibility(View.INVISIBLE);
        views.progressBar.deleteAllPausePoints();
        views.timeView.setVisibility(View.INVISIBLE);
        views.confirmButton.setClickable(false);
        views.confirmButton.setImageResource(R.drawable.shot_next_new_notcli);
        views.filterSwitchImage.setVisibility(View.VISIBLE);
        views.textureSwitchLayout.setVisibility(View.VISIBLE);
        FilterManager.clearUserFilters();
        FilterManager.selectOriginal();
        FilterManager.getVisibleFilters();
        FilterManager.selectFilter(FilterManager.getSelectedFilterIndex());
        this.applyFilter(FilterManager.getSelectedIndex(), false);
    }

    public void hideRedDot() {
        views.timeView.setVisibility(View.GONE);
    }

    /**
     * Reports whether the recorder is active.
     */
    public boolean isRecorderActive() {
        return recorder.isActive();
    }

}
