/*
 * Runs a camera screen that either takes a photo or picks one from an album and passes it to a
 * crop activity, while also recording segmented video through a shot button and a progress bar
 * that marks pause points. onCreateView inflates the layout, then bindViews builds a
 * CameraController whose CameraDispatcher routes shot control back to this fragment, initCamera
 * resets filters and registers a screen-on receiver, and bindListeners wires the button and
 * progress callbacks. onStart and onStop pair preview start/stop with EventBus registration, and
 * bus events drive filter, age-filter, theme and undo changes. Theme selection arrives on a
 * background thread, reads the theme's cfg.json to locate a filter file, and posts every filter
 * and view change back to the main thread. themeItem, themeFilter and FilterManager's static
 * selection are the state shared by these paths.
 */
package com.video.master.function.shot;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.cs.bd.utils.ToastUtils;
import com.library.gppay.bean.PurchaseState;
import com.video.master.R;
import com.video.master.application.EventBusHelper;
import com.video.master.application.ThreadUtils;
import com.video.master.application.WowApplication;
import com.video.master.base.fragment.BaseFragment;
import com.video.master.camera.CameraController;
import com.video.master.camera.CameraDispatcher;
import com.video.master.camera.CameraSettings;
import com.video.master.camera.LabeledItem;
import com.video.master.function.edit.animbackground.AnimBgImageView;
import com.video.master.function.edit.data2.ClipTimeManager;
import com.video.master.function.edit.data2.EditTimeline;
import com.video.master.function.edit.event.EditProgressEvent;
import com.video.master.function.edit.event.ThemeItemEvent;
import com.video.master.function.edit.event.ThemeItemHolder;
import com.video.master.function.edit.event.TimestampEvent;
import com.video.master.function.edit.music.MusicManager;
import com.video.master.function.edit.theme.ThemeManager;
import com.video.master.function.edit.render.ScreenWakeLock;
import com.video.master.function.edit.text.view.LoadingView;
import com.video.master.function.edit.theme.bean.VideoThemeItemBean;
import com.video.master.function.edit.theme.fragment.VideoThemeFragment;
import com.video.master.function.home.SelfPoseActivity;
import com.video.master.function.home.permission.PermissionRequester;
import com.video.master.function.joke.crop.FaceJokeCropActivity;
import com.video.master.function.joke.entity.FaceJokeHelper;
import com.video.master.function.joke.entity.FaceJokeResource;
import com.video.master.function.joke.model.FaceJokeRepository;
import com.video.master.function.shot.state.ShotFlag;
import com.video.master.function.shot.state.ShotOption;
import com.video.master.function.shot.state.ShotToggle;
import com.video.master.function.shot.state.TextTag;
import com.video.master.function.shot.view.ShotButton;
import com.video.master.function.shot.view.ShotProgressBar;
import com.video.master.function.videolist.VideoListFragmentActivity;
import com.video.master.gpuimage.filter.older.AgeFilter;
import com.video.master.gpuimage.filter.older.FilterSelectEvent;
import com.video.master.gpuimage.filter.older.OldFilterChooseFragment;
import com.video.master.face.FaceHelper;
import com.video.master.common.ui.dialog.CommonConfirmDialog;
import com.video.master.image.filter.FilterBean;
import com.video.master.image.filter.FilterManager;
import com.video.master.permission.PermissionUtils;
import com.video.master.statistics.StatisticsTools;
import com.video.master.utils.ClickUtils;
import com.video.master.utils.file.FileUtils2;
import com.video.master.utils.log.DebugLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

// this class is the main UI of self-pose
public class SelfPoseCameraFragment extends BaseFragment implements View.OnClickListener,
        ShootView, CameraController.CameraCallback {

    private ViewGroup rootView;
    private ShotButton shotButton;
    private CameraPreViewLayout previewLayout;
    private GLSurfaceView previewSurface;
    private CameraController cameraController;
    private ShotProgressBar progressBar;
    private TextView noFaceTip;

    private ImageView backButton;
    private ImageView cameraSwitchButton;
    private ImageView filterSwitchButton;
    private AnimBgImageView animBgView;

    private TextView filterToast;
    private SelfPoseActivity hostActivity;
    private FilterBean themeFilter;
    /**
     * Recomputed in onShotStop: false for the first segment, then true once the controller's clip
     * count differs from initialCameraValue; applyMenuState passes it to updateShotState.
     */
    private boolean shotChanged = false;
    private boolean shotFinished;
    /**
     * Controller clip count captured when a stop arrives with no segments yet, used as the
     * baseline for shotChanged.
     */
    private int initialCameraValue;
    private ImageView demoPic;
    /**
     * Acquired in onShotStop and released in onShotDone and onPause.
     */
    private ScreenWakeLock soundController;
    private OpenScreenBroadcastReceiver screenReceiver;
    private PermissionRequester permissionHelper;
    private VideoThemeItemBean themeItem;

    /**
     * Saved in onSaveInstanceState and read back in onCreate; used for the album intent extra and
     * the repository lookup in openJokeCrop.
     */
    private int jokeResourceId;

    /**
     * Reported as-is by isFrontCamera.
     */
    private boolean isBlocked = false;
    /**
     * When true and armedThemeId equals the current theme's non-zero id, the first segment reports
     * a push-shoot statistic and clears this flag; onPause also clears it.
     */
    private boolean jokeTimeArmed = false;
    private int armedThemeId = -1;

    /**
     * Starts at -1; markCameraReady sets 0 and the next onResume moves 0 to 1, so 1 means a resume
     * happened after the ready mark.
     */
    private int cameraReadyState = -1;

    /**
     * Fades the filter name label out over 500 ms. Applied 600 ms after applyFilter or
     * applyOldFilter shows the label, so it is visible for about 1.1 s in total.
     */
    private Runnable hideToastTask = new Runnable() {
        @Override
        public void run() {
            if (filterToast != null) {
                filterToast.animate().setDuration(500).alpha(0).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        // The shadow color 0 is fully transparent, so the shadow does not stay
                        // solid while the text fades.
                        filterToast.setShadowLayer(1, 0, 0, 0);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);

                        // Both cancel and end put the label back to hidden, fully opaque and
                        // black-shadowed, so the next show starts from a clean state even if a
                        // fade was interrupted by a new filter change.
                        filterToast.setVisibility(View.GONE);
                        filterToast.setAlpha(1.0f);
                        filterToast.setShadowLayer(1, 0, 0, Color.BLACK);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        filterToast.setVisibility(View.GONE);
                        filterToast.setAlpha(1.0f);
                        filterToast.setShadowLayer(1, 0, 0, Color.BLACK);
                    }
                }).start();
            }
        }
    };

    /**
     * Scheduled 3 s after the no-face tip appears and removed when it hides again, so the no-face
     * statistic is reported only when the tip stays up for 3 s.
     */
    private Runnable hideHintTask = new Runnable() {
        @Override
        public void run() {
            ShootStatistics.reportNoFace();
        }
    };
    /**
     * True until the first call to setProgressVisible with false; lastHintHidden holds the
     * previous call's visible argument.
     */
    private volatile boolean firstHintPending = true;
    private volatile boolean lastHintHidden = false;

    /**
     * Many ShootView callbacks from here down have empty bodies or fixed return values, so calls
     * to them have no effect on this screen.
     */
    @Override
    public void setCameraStatusNotifyTime() {

    }

    @Override
    public void setCameraCapture() {

    }

    @Override
    public void setCameraPreview() {

    }

    @Override
    public boolean isCapturing() {
        return false;
    }

    @Override
    public boolean isRecording() {
        // Recording state comes only from the shot button, not from the camera controller.
        return shotButton.isShooting();
    }

    @Override
    public void resetCountdown() {

    }

    @Override
    public void startCapture() {
        // Still capture goes straight to the controller; onPhotoCaptured handles a finished photo.
        cameraController.takePhoto();
    }

    @Override
    public void resetZoom() {
        // Zoom value 0 is passed as the reset level.
        cameraController.setZoomValue(0);
    }

    @Override
    public void showGuide() {

    }

    @Override
    public void hideControls() {

    }

    @Override
    public void switchCamera() {

    }

    @Override
    public void openGallery() {

    }

    @Override
    public Handler getMainHandler() {
        return null;
    }

    @Override
    public void showFilterPanel() {

    }

    @Override
    public boolean isFilterShowing() {
        return false;
    }

    @Override
    public boolean isCountingDown() {
        return false;
    }

    @Override
    public void cancelCountdown() {

    }

    @Override
    public void setFilterIndex(int filterId) {

    }

    @Override
    public void setGridVisible(boolean visible) {

    }

    @Override
    public void updateThemeView() {

    }

    @Override
    public void savePhoto() {

    }

    @Override
    public void setFaceDetect(boolean detect) {

    }

    @Override
    public void clearSelection() {

    }

    @Override
    public void hideMenu() {

    }

    @Override
    public void refreshPreview() {

    }

    @Override
    public void showCapturedBitmap(Bitmap bitmap, int sensorRotation) {

    }

    @Override
    public Location getLocation() {
        return null;
    }

    @Override
    public void setShutterEnabled(boolean enable) {

    }

    @Override
    public boolean isFaceDetected() {
        // Fixed true: this screen never reports the absence of a face through this callback.
        return true;
    }

    @Override
    public void setZoom(float zoom) {

    }

    @Override
    public boolean isPreviewing() {
        return false;
    }

    @Override
    public void playShutterSound() {

    }

    @Override
    public void onCaptureDone() {

    }

    /**
     * The first back press with the demo picture shown only hides it; otherwise the host finishes
     * with result code 172 and a back statistic is reported.
     */
    private void handleBackPress() {
        if (demoPic.getVisibility() == View.VISIBLE) {
            demoPic.setVisibility(View.INVISIBLE);
        } else {
            hostActivity.setResult(172);
            hostActivity.finish();
            ShootStatistics.reportBack();
        }
    }

    /**
     * Ends the whole recording, from the shot button or from a timeout in onShotStop.
     * ShotToggle(false) is posted and the button cancelled before saving; a failed capture
     * re-posts ShotToggle(true) and resets the UI instead.
     */
    private void finishShooting() {
        EventBus.getDefault().post(new ShotToggle(false));
        cancelShot();

        // Age level 1, 2 and 3 map to "20", "40" and "60"; any other non-zero level reports "0".
        // The same mapping appears in the FilterSelectEvent handler.
        if (AgeFilter.INSTANCE.getLevel() != 0) {
            String level;
            switch (AgeFilter.INSTANCE.getLevel()) {
                case 1:
                    level = "20";
                    break;
                case 2:
                    level = "40";
                    break;
                case 3:
                    level = "60";
                    break;
                default:
                    level = "0";
                    break;
            }
            SelfPoseActivity context = (SelfPoseActivity) getLifecycleActivity();
            // The cast result may be null once the fragment is detached, so purchase status then
            // counts as not purchased.
            boolean purchased = context != null && context.getPurchaseState() == PurchaseState.Purchased;
            ShootStatistics.reportOldSave(level, purchased);
        }

        // On success the loading view stays up while finishRecording runs; the statistic divides
        // milliseconds by 1000f, so 12500 ms is reported as "12.5s" together with the segment
        // count.
        if (!cameraController.isCaptureFailed()) {
            LoadingView.getInstance(getContext().getApplicationContext()).show(rootView, null);
            cameraController.finishRecording();
            ShootStatistics.reportShootFinish(shotButton.getRecordTime() / 1000f + "s", progressBar.getClipSize() + "");
        } else {
            EventBus.getDefault().post(new ShotToggle(true));
            ToastUtils.makeEventToast(getLifecycleActivity(), getString(R.string.open_file_error), false);
            resetShotUi();
        }

        // Preview stops and a visible animated background stops on both the success and failure
        // paths.
        cameraController.stopPreview();
        if (animBgView.getVisibility() == View.VISIBLE) {
            animBgView.stop();
        }
    }

    private void switchCamera2() {
        // The direction is reported before switching, so "1" means leaving the back camera and "2"
        // means leaving the front one.
        if (cameraController.isBackCamera()) {
            ShootStatistics.reportFrontBack("1");
        } else {
            ShootStatistics.reportFrontBack("2");
        }
        cameraController.switchCamera();
    }

    private void openAlbum() {
        // Started with request code 168; the extras carry an entrance value and the current
        // resource id for the list screen.
        Intent intent = VideoListFragmentActivity.buildDefaultIntent(getLifecycleActivity(),
                getLifecycleActivity().getClass().getName());
        intent.putExtra("go_through_entrance", 15);
        intent.putExtra("key_current_joke_resource_id", jokeResourceId);
        startActivityForResult(intent, 168);
    }

    private void openJokeCrop(String photoPath, boolean fromCamera) {
        // Uses the LiveData's current value only, without observing; a missing resource finishes
        // the host activity instead of opening the crop screen.
        FaceJokeResource resource = FaceJokeRepository.getInstance().getResourceLiveData(jokeResourceId).getValue();
        if (resource == null) {
            hostActivity.finish();
            return;
        }
        FaceJokeCropActivity.start(hostActivity, resource, photoPath, fromCamera);
    }

    /**
     * Must run after bindViews, because applyFilter and the screen-on receiver both use
     * cameraController. Filters start at the original with no label shown; the receiver registered
     * here is unregistered in onDestroy.
     */
    private void initCamera() {
        hostActivity = (SelfPoseActivity) getLifecycleActivity();
        soundController = new ScreenWakeLock(hostActivity);
        permissionHelper = new PermissionRequester(hostActivity);
        FilterManager.clearUserFilters();
        FilterManager.selectOriginal();
        applyFilter(FilterManager.getSelectedIndex(), false);
        screenReceiver = new OpenScreenBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        hostActivity.registerReceiver(screenReceiver, filter);
        shotButton.setSendProgressDelay((short) 500);
    }

    /**
     * Builds the controller before any listener is attached; the dispatcher is told this fragment
     * is its shot controller, so the controller's shot-related calls come back to the ShootView
     * methods above.
     */
    private void bindViews(Bundle savedInstanceState) {
        previewLayout = (CameraPreViewLayout) rootView.findViewById(R.id.main_shot_preview_layout);
        previewSurface = (GLSurfaceView) rootView.findViewById(R.id.main_shot_previewGLSurfaceView);
        CameraDispatcher dispatcher = new CameraDispatcher();
        dispatcher.setShotController(this);
        cameraController = new CameraController(dispatcher, savedInstanceState, previewSurface, 1);
        cameraController.setCallback(this);
        cameraController.setPreviewMode(1);
        progressBar = (ShotProgressBar) rootView.findViewById(R.id.main_shot_progress);
        shotButton = (ShotButton) rootView.findViewById(R.id.main_shot_btn);
        shotButton.setShotEnabled(true);
        cameraSwitchButton = (ImageView) rootView.findViewById(R.id.camera_switch);
        filterSwitchButton = (ImageView) rootView.findViewById(R.id.shot_filter_switch);
        backButton = (ImageView) rootView.findViewById(R.id.main_shot_back_img);
        filterToast = (TextView) rootView.findViewById(R.id.main_shot_filter_toast);
        animBgView = (AnimBgImageView) rootView.findViewById(R.id.anim_Bg);
        noFaceTip = (TextView) rootView.findViewById(R.id.main_no_face_detect_tip);

        demoPic = (ImageView) rootView.findViewById(R.id.demo_pic);
        // Reported every time the view is created, not once per activity.
        StatisticsTools.uploadEvent("f000_funny_face_camera");
    }

    private boolean isEmptyTheme(VideoThemeItemBean item) {
        // True only when all four resource paths are null; the theme event handler uses it to
        // choose between clearing the selection and forcing filter index 0.
        return null == item.getFilterPath()
                && null == item.getMusicPath()
                && null == item.getAnimBgPath()
                && null == item.getFaceStickerPath();
    }

    /**
     * Clears the button, all pause points and the capture together so the three stay in step, then
     * shows the filter switch again.
     */
    private void resetShotUi() {
        shotButton.clearShot();
        shotButton.reset();
        progressBar.deleteAllPausePoints();
        cameraController.cancelCapture();
        filterSwitchButton.setVisibility(View.VISIBLE);
    }

    private void bindListeners() {
        cameraSwitchButton.setOnClickListener(this);
        filterSwitchButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        shotButton.setOnClickListener(this);

        // Root layout changes pass the new height (bottom - top, e.g. 0 to 1920 gives 1920) to the
        // preview layout on the main thread.
        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                ThreadUtils.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        previewLayout.setScreenHeight(bottom - top);
                    }
                });
            }
        });

        shotButton.setOnShotListener(new ShotButton.ShotListener() {
            @Override
            public void onShotStop(boolean timeout) {
                // The wake lock is held from a stop until onShotDone or onPause releases it.
                soundController.acquire();

                // A timeout ends the recording outright; otherwise the segment bookkeeping below
                // runs.
                if (timeout) {
                    finishShooting();
                    DebugLog.warn("CameraFragment", "on time out continue to click");
                } else {
                    int clipSize = progressBar.getClipSize();

                    // With no segments yet this is the first one: shotChanged resets and the
                    // baseline clip count is captured; later stops compare the live count against
                    // that baseline.
                    if (clipSize == 0) {
                        shotChanged = false;
                        initialCameraValue = cameraController.getCurrentClipCount();
                        if (jokeTimeArmed && null != themeItem && themeItem.getId() != 0
                                && armedThemeId == themeItem.getId()) {
                            ShootStatistics.reportPushShoot();
                            jokeTimeArmed = false;
                        }
                    } else {
                        shotChanged = initialCameraValue
                                != cameraController.getCurrentClipCount();
                    }

                    shotButton.resetPressState();
                    applyMenuState();
                }

                // Theme statistics fire only while no segment is recorded, and the theme filter
                // change is reported only when no user filter is selected.
                if (progressBar.getClipSize() == 0 && null != themeItem && themeItem.getName() != null) {
                    ShootStatistics.reportThemeShoot(themeItem.getId(), themeItem.getName());

                    // theme filter use
                    if (!FilterManager.isUserFilterSelected()) {
                        ShootStatistics.reportThemeFilterChange(themeItem.getId(), FilterManager.getSelectedFilterName(),
                                FilterManager.getSelectedFilter().getFilterType(), FilterManager.getSelectedFilter().getFilterId());
                    }
                }
            }

            @Override
            public void onShotDone(long lastInterval, boolean timeout) {
                // Releases the wake lock from onShotStop, stops the shot and records lastInterval
                // as a pause point, then shows the camera switch and back buttons that
                // applyMenuState hid.
                soundController.release();
                cameraController.stopShot();
                progressBar.addPausePoint(lastInterval);
                cameraSwitchButton.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
                shotButton.stopPress();

                // A timeout finalizes here: preview stops, shotFinished is set, the button goes
                // idle, the loading view appears and ShotToggle(false) is posted.
                if (timeout) {
                    cameraController.stopPreview();
                    shotFinished = true;
                    shotButton.setIdle();
                    LoadingView.getInstance(getContext().getApplicationContext())
                            .show(rootView, null);
                    EventBus.getDefault().post(new ShotToggle(false));
                    ShootStatistics.reportFullTime(shotButton.getTotalShotTime(), progressBar.getClipSize());
                }
                animBgView.pauseAnim();
            }

            @Override
            public void onShotProgress(float progress, String time) {
                progressBar.setProgress(progress);
            }

        });

        progressBar.setOnShotProgressListener(new ShotProgressBar.OnShotProgressListener() {

            // ShotFlag(true) is posted whenever a pause point exists after adding, and
            // ShotFlag(false) once all are cleared, so subscribers can track whether any segment
            // remains.
            @Override
            public void onPausePointAdded() {
                progressBar.resetTick();
                EventBus.getDefault().post(new ShotFlag(true));
            }

            @Override
            public void onPausePointsCleared() {
                progressBar.resetTick();
                shotButton.stopPress();
                EventBus.getDefault().post(new ShotFlag(false));
                if (animBgView.getVisibility() == View.VISIBLE) {
                    animBgView.fadeOut(false);
                }
            }
        });
    }

    /**
     * Runs on each non-timeout stop: the controller is told the changed flag, and the camera
     * switch and back buttons are hidden until onShotDone shows them again.
     */
    private void applyMenuState() {
        cameraController.updateShotState(false, shotChanged);
        progressBar.resetTick();
        cameraSwitchButton.setVisibility(View.INVISIBLE);
        backButton.setVisibility(View.INVISIBLE);

        ShootStatistics.reportTapShoot();
        if (AgeFilter.INSTANCE.getLevel() != 0) {
            ShootStatistics.reportFilterUsedLevel(AgeFilter.INSTANCE.getLevel());
        }
        // Returns early on the "Original" filter, so filter usage is reported only for a real
        // filter.
        if (FilterManager.getSelectedFilterName().equals("Original")) {
            return;
        }
        ShootStatistics.reportFilterUsed(FilterManager.getFilterName(FilterManager.getSelectedIndex()),
                FilterManager.getSelectedFilter().getIntensity(), FilterManager.getSelectedFilter().getFilterType(),
                FilterManager.getSelectedFilter().getNameResId());
    }

    /**
     * The controller filter is always set; with showToast the label shows the filter name.
     * Cancelling the running fade and removing the pending hide restarts the 600 ms timer, so two
     * changes 300 ms apart keep the label up until 600 ms after the second.
     */
    private void applyFilter(int filterIndex, boolean showToast) {
        cameraController.setFilter(filterIndex);

        if (showToast) {
            filterToast.animate().cancel();
            filterToast.setVisibility(View.VISIBLE);
            filterToast.setText(FilterManager.getFilterName(filterIndex));
            ThreadUtils.removeFromMain(hideToastTask);
            ThreadUtils.runOnMainDelayed(hideToastTask, 600);
        }
    }

    /**
     * Index 0 turns face detection off; a non-zero index turns it on only when unpaid, and a paid
     * user keeps the current setting. The label always shows the age filter's name, even when the
     * index is 0.
     */
    private void applyOldFilter(int oldFilterIndex) {
        cameraController.setOldFilter(oldFilterIndex);
        boolean isPaid = FaceHelper.isPaid();
        DebugLog.debug("FaceDetect", "切换滤镜，检测当前是否已付费：" + isPaid);
        if (oldFilterIndex == 0) {
            shotButton.setFaceDetectEnabled(false);
        } else if (!isPaid) {
            shotButton.setFaceDetectEnabled(true);
        }

        filterToast.animate().cancel();
        filterToast.setVisibility(View.VISIBLE);
        filterToast.setText(getResources().getString(AgeFilter.INSTANCE.getNameResId()));
        ThreadUtils.removeFromMain(hideToastTask);
        ThreadUtils.runOnMainDelayed(hideToastTask, 600);
    }

    /**
     * A zero delay disables pausing. Otherwise, while not shooting, a running animated background
     * fades out if no segment exists, or a stopped visible one restarts if segments exist, and
     * pausing is enabled.
     */
    @Override
    public void setTimerDelay(long delay) {
        if (delay == 0) {
            shotButton.setPauseEnabled(false);
        } else {

            if (!shotButton.isShooting()) {
                if (progressBar.getClipSize() == 0) {
                    if (animBgView.getVisibility() == View.VISIBLE && animBgView.isRunning()) {
                        animBgView.fadeOut(false);
                    }
                } else {
                    if (animBgView.getVisibility() == View.VISIBLE && !animBgView.isRunning()) {
                        animBgView.start();
                    }
                }
            }
            shotButton.setPauseEnabled(true);
        }
    }

    @Override
    public boolean isFrontCamera() {
        return isBlocked;
    }

    @Override
    public FragmentActivity getHostActivity() {
        return getLifecycleActivity();
    }

    @Override
    public void onPhotoCaptured(Bitmap photo, final String photoPath) {
        // Reported when the photo arrives, before the crop screen opens.
        StatisticsTools.uploadEvent("c000_funny_face_shoot");

        // The crop screen opens 100 ms later through the button's message queue; guideShown is
        // true on this camera path and false on the album path in onActivityResult.
        shotButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                FaceJokeHelper.guideShown = true;
                openJokeCrop(photoPath, true);
            }
        }, 100);
    }

    /**
     * Clears the controller filter and face detection, then hides the chooser's banner only if
     * that fragment is attached under its class-name tag.
     */
    public void hideFilterBanner() {
        cameraController.clearFilter();
        shotButton.setFaceDetectEnabled(false);
        OldFilterChooseFragment oldFilterChooseFragment = (OldFilterChooseFragment) getFragmentManager().findFragmentByTag(OldFilterChooseFragment.class.getName());
        if (oldFilterChooseFragment != null) {
            DebugLog.debug("Aging", "已付费，隐藏Banner");
            oldFilterChooseFragment.hideBannerImmediately();
        }
    }

    /**
     * Reports whether the progress tick was on an even step before resetting it; the tick is reset
     * either way, and onClick relies on this reset at the start of every click.
     */
    public boolean stopProgressIfRunning() {
        if (progressBar.isEvenTick()) {
            progressBar.resetTick();
            return true;
        }
        progressBar.resetTick();
        return false;
    }

    /**
     * 获取camera控制
     */
    public CameraController getCameraController() {
        return cameraController;
    }

    /**
     * 重置主题
     */
    public void resetTheme() {
        // Same shot reset as resetShotUi, plus clearing and releasing the animated background
        // before the theme itself is reset.
        shotButton.clearShot();
        shotButton.reset();
        progressBar.deleteAllPausePoints();
        cameraController.cancelCapture();
        animBgView.setVisibility(View.GONE);
        animBgView.pauseAnim();
        animBgView.setImageDrawable(null);
        animBgView.release();
        filterSwitchButton.setVisibility(View.VISIBLE);
        ThemeManager.getInstance().resetCurrentTheme();
        VideoThemeFragment f = (VideoThemeFragment) getFragmentManager()
                .findFragmentByTag(VideoThemeFragment.class.getName());
        if (null != f) {
            f.refreshThemes();
        }
        // With themeItem null, the next theme event saves the current filter as last used, and
        // onResume takes its restore-default branch.
        themeItem = null;
        FilterManager.clearUserFilters();
        FilterManager.selectOriginal();
        FilterManager.getVisibleFilters();
        // The selection is restated through selectFilter before applying, so FilterManager and the
        // controller agree on the original filter.
        FilterManager.selectFilter(FilterManager.getSelectedFilterIndex());
        applyFilter(FilterManager.getSelectedIndex(), false);
        MusicManager.getInstance().reset();
    }

    public boolean isCameraBusy() {
        return cameraController.isBusy();
    }

    /**
     * 取消拍摄
     */
    public void cancelShot() {
        shotButton.cancel();
    }

    /**
     * 重置相机状态为准备就绪
     */
    public void markCameraReady() {
        cameraReadyState = 0;
    }

    @Override
    public Context getContext() {
        // Returns the host's Application rather than the activity; before initCamera sets
        // hostActivity it falls back to the app-wide context. The loading views and toasts in this
        // class use this context.
        Activity activity = hostActivity;
        if (activity != null) {
            return activity.getApplication();
        }
        return WowApplication.getAppContext();
    }

    /**
     * 设置动画水印
     */
    public void setAnimBg(ArrayList<Integer> indexs, String path) {
        // A null or empty path is ignored. With a non-empty index list the indexes are restored,
        // then the animation is paused and restarted so playback begins from the restored state.
        if (path == null || path.equals("")) {
            return;
        }
        animBgView.loadAnim(path, false, false, 0, true);
        if (indexs.size() != 0) {
            animBgView.setIndexs(indexs);
            animBgView.pauseAnim();
            animBgView.start();
        }
    }

    public void setShotVisible(boolean isEnable) {
        // Hiding the shot button leaves the filter switch unchanged; showing it shows the filter
        // switch as well.
        if (!isEnable) {
            shotButton.setVisibility(View.INVISIBLE);
        } else {
            shotButton.setVisibility(View.VISIBLE);
            filterSwitchButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void notifyFileSaved(String filePath, boolean lowStorage) {
        // hideControls has an empty body here, so a saved file causes no visible change.
        hideControls();
    }

    public void setJokeResourceId(int resourceId) {
        jokeResourceId = resourceId;
    }

    @Override
    public void setProgressVisible(boolean visible) {
        // The argument is true when a face is present. The first no-face call schedules the 3 s
        // report, later ones schedule it only on a face-to-no-face change, and a face cancels it;
        // the sequence false, false, true, false schedules, skips, cancels, then schedules again.
        if (firstHintPending && !visible) {
            ThreadUtils.runOnMainDelayed(hideHintTask, 3000);
            firstHintPending = false;
        } else if (lastHintHidden && !visible) {
            ThreadUtils.runOnMainDelayed(hideHintTask, 3000);
        } else if (visible) {
            ThreadUtils.removeFromMain(hideHintTask);
        }
        lastHintHidden = visible;

        // The tip is inverted from the argument: shown when no face is present, hidden otherwise.
        ThreadUtils.runOnMain(() -> noFaceTip.setVisibility(visible ? View.INVISIBLE : View.VISIBLE));
    }

    @Override
    public void onPreviewStarted() {
        animBgView.refreshFrame();
    }

    @Override
    public void setCameraParams(LabeledItem cameraMode) {
        // The preview size's width and height set the preview layout's ratio on the main thread,
        // because this callback may arrive elsewhere.
        ThreadUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                CameraSettings.PreviewSize size = cameraMode.mode;
                previewLayout.applyCameraRatio(size.width, size.height);
            }
        });
    }

    /**
     * Registered for screen-on in initCamera; each screen-on hands the controller a surfaceCreated
     * call with a null argument.
     */
    public class OpenScreenBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            cameraController.surfaceCreated(null);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checks the result code against 168 and requires data; the returned photo path goes to
        // the crop screen with guideShown false.
        if (resultCode == 168 && null != data) {
            String path = data.getStringExtra("key_take_photo_save_path");
            FaceJokeHelper.guideShown = false;
            openJokeCrop(path, false);
        }
    }

    @Override
    public void onClick(View view) {
        // The tick reset happens on every click, before any permission gate.
        stopProgressIfRunning();
        if (view.equals(backButton)) {
            handleBackPress();
        } else {
            // While the permission flag is set, any click other than back is replaced by a camera
            // permission request: the system request on API 23 and above, or a dialog below it.
            if (PermissionUtils.permissionRequested) {
                if (null != hostActivity) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        DebugLog.info("CamPerm ", " ---申请相机权限---- ");
                        ActivityCompat.requestPermissions(hostActivity, new String[]{Manifest.permission.CAMERA}, PermissionUtils.cameraRequestCode);
                    } else {
                        PermissionUtils.showPermissionDialog(hostActivity, new CommonConfirmDialog.DismissCallback() {
                            @Override
                            public void onResult(boolean agree) {
                                // Declining keeps the flag set so the next click asks again;
                                // agreeing opens app settings and clears the flag.
                                if (!agree) {
                                    DebugLog.info("CamPerm ", " ---用户点击取消，回到主页面---- ");
                                    PermissionUtils.permissionRequested = true;
                                } else {
                                    DebugLog.info("CamPerm ", " ---用户点击设置，跳转到设置页---- ");
                                    PermissionUtils.openAppSettings(hostActivity, PermissionUtils.cameraRequestCode);
                                    PermissionUtils.permissionRequested = false;
                                }
                            }
                        }, PermissionUtils.cameraRequestCode);
                    }

                    return;
                }

            }
        }

        if (view.equals(cameraSwitchButton)) {
            switchCamera2();
            StatisticsTools.uploadEvent("c000_funny_face_turn");
        } else if (view.equals(filterSwitchButton)) {
            StatisticsTools.uploadEvent("c000_funny_face_album");
            // The album opens only when the request helper reports the permission is already
            // granted; otherwise this click ends here.
            if (!permissionHelper.startRequest(1, filterSwitchButton)) {
                return;
            }
            openAlbum();
        } else if (view.getId() == R.id.shot_theme_new_notification_img
                || view.getId() == R.id.shot_theme_renderings_view
                || view.getId() == R.id.shot_theme_img) {
            // The three throttle checks short-circuit in order, so a later id is not checked once
            // an earlier one fails; when all pass within the 200 window the shot button is hidden.
            if (ClickUtils.isClickAllowed(R.id.shot_theme_new_notification_img, 200)
                    && ClickUtils.isClickAllowed(R.id.shot_theme_renderings_view, 200)
                    && ClickUtils.isClickAllowed(R.id.shot_theme_img, 200)) {
                setShotVisible(false);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a saved bundle, any id set through setJokeResourceId stays in place.
        if (savedInstanceState == null) {
            return;
        }
        jokeResourceId = savedInstanceState.getInt("key_current_joke_resource_id");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The order matters: bindViews creates the views and controller that initCamera and
        // bindListeners then use.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_self_camera, container, false);
        bindViews(savedInstanceState);
        this.initCamera();
        this.bindListeners();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.debug("CameraFragment", "on Destroy");
        // Releases the controller first, then unregisters the receiver added in initCamera and
        // frees the views and the shared age and theme singletons.
        cameraController.release();

        hostActivity.unregisterReceiver(screenReceiver);
        animBgView.setVisibility(View.GONE);
        animBgView.setImageDrawable(null);
        animBgView.release();
        shotButton.release();
        progressBar.release();
        AgeFilter.INSTANCE.release();

        ThemeManager.getInstance().release();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShotOption which) {
        if (which.getEnabled()) {
            performUndo();
        }
    }

    /** Undoes the last clip: button, last pause point and capture are rolled back together. */
    public void performUndo() {
        // Button, last pause point and capture are rolled back together so the segment count and
        // progress marks stay matched.
        shotButton.restoreButton();
        progressBar.deleteLastPausePoint();
        cameraController.restoreCapture();
    }

    @Override
    public void onPause() {
        // Releases the wake lock and clears the arm flag so neither carries over, pauses preview,
        // then cancels any shot in progress.
        super.onPause();
        soundController.release();
        jokeTimeArmed = false;
        cameraController.pausePreview();

        shotButton.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        cameraController.resumePreview();

        // Moves a ready mark of 0 to 1; states -1 and 1 are left as they are.
        if (cameraReadyState == 0) {
            cameraReadyState = 1;
        }

        //If select theme and it's having filter
        if (themeItem != null && themeItem.getId() != 0 && themeItem.getFilterPath() != null && themeItem.isHasFilter()) {

            //Check if should download something
            if (FilterManager.isUserFilterSelected() && !FileUtils2.isFileExists(FilterManager.getVisibleFilters().get(FilterManager.getSelectedIndex()).getPath())) {
                DebugLog.warn("ContentValues", "滤镜不存在，通知主题包");
                EventBusHelper.postEvent(new ThemeItemHolder(themeItem));
                DebugLog.warn("ContentValues", "清空主题滤镜配置");
                FilterManager.clearUserFilters();
                FilterManager.selectOriginal();

            }


            // The theme filter is re-added only when the list is empty, as after the clearing
            // above, so it is not added twice; the original is then selected and applied.
            if (FilterManager.getUserFilters().size() == 0) {
                FilterManager.addUserFilter(themeFilter);
            }
            FilterManager.selectOriginal();
            applyFilter(FilterManager.getSelectedIndex(), false);

        } else if (themeItem != null && (themeItem.getId() != 0 && (themeItem.getFilterPath() == null && !themeItem.isHasFilter()))) {
            //当前配置没有滤镜
            applyFilter(FilterManager.getSelectedIndex(), false);

        } else {
            //restore default

            FilterManager.selectOriginal();
            applyFilter(FilterManager.getSelectedIndex(), false);
        }


        // The edit timeline and clip timing are reset on every resume, whichever filter branch
        // ran.
        EditTimeline.getInstance().reset();
        ClipTimeManager.getInstance().clear();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The resource id is read back in onCreate; the animated background path and indexes are
        // stored under their own keys.
        outState.putInt("key_current_joke_resource_id", jokeResourceId);
        outState.putString("anim_bg_PATH", animBgView.getAnimPath());
        outState.putIntegerArrayList("anim_bg_indexs", animBgView.getIndexs());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Preview and bus registration start here and stop in onStop, so events arrive only while
        // the fragment is started.
        cameraController.startPreview();
        EventBusHelper.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        cameraController.stopPreview();
        EventBusHelper.unregisterIfRegistered(this);
    }

    /**
     * Runs on a background thread, so the file reading below stays off the main thread and every
     * filter or view change is posted to it.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onThemeItemSelectedEvent(final ThemeItemEvent event) {

        // The filter is saved as last used only when moving away from no theme or theme id 0, so
        // switching between two themes keeps the pre-theme filter.
        if (themeItem == null || themeItem.getId() == 0) {
            FilterManager.saveLastUsedFilter();
        }
        themeItem = event.getThemeItem();
        ThreadUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                // No theme or id 0 puts the button and progress bar into shot-time mode; any other
                // theme turns that mode off.
                if (null == themeItem || themeItem.getId() == 0) {
                    shotButton.setShotTimeMode(true);
                    progressBar.setShotTime(true);
                } else {
                    shotButton.setShotTimeMode(false);
                    progressBar.setShotTime(false);
                }
            }
        });

        // A theme with a filter needs a cfg.json in its filter folder; a missing file posts the
        // theme for re-download.
        if (themeItem.getFilterPath() != null && themeItem.isHasFilter()) {
            final String fileRoot = themeItem.getFilterPath();
            final String fileName = "cfg.json";
            String jsonPath = fileRoot + File.separator + fileName;
            File file = new File(jsonPath);
            if (file.exists()) {
                String filterName = "";
                StringBuilder fileContents = new StringBuilder();

                try {
                    BufferedReader reader = new BufferedReader(new FileReader(file));
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        fileContents.append(line).append('\n');
                    }
                    reader.close();
                    JSONObject js = new JSONObject(fileContents.toString());
                    // optString returns an empty string when the key is absent, and the directory
                    // scan below matches against this value.
                    filterName = js.optString("filter_name");


                    themeFilter = new FilterBean();
                    themeFilter.setSelected(true);
                    themeFilter.setLocal(false);
                    themeFilter.setName(themeItem.getName());
                    themeFilter.setIconPath(themeItem.getIcon());

                    File filterRoot = new File(themeItem.getFilterPath());
                    // The first folder entry whose lower-cased name contains the lower-cased
                    // filter name becomes the path, e.g. name "Warm" matches "warm_v2.png"; with
                    // no match the path stays unset.
                    for (String name : filterRoot.list()) {
                        if (name.toLowerCase().contains(filterName.toLowerCase())) {
                            String path = themeItem.getFilterPath() + File.separator + new File(name).getPath();
                            themeFilter.setPath(path);
                            break;
                        }
                    }
                    DebugLog.debug("ContentValues", "服务器下发的主题滤镜地址为：" + themeFilter.getPath());
                    // The file must exist before the theme filter replaces the user filters; if it
                    // is missing, the theme is posted for re-download.
                    if (FileUtils2.isFileExists(themeFilter.getPath())) {
                        FilterManager.clearUserFilters();
                        FilterManager.addUserFilter(themeFilter);

                        int newSelectionIndex = FilterManager.indexOfFilter(themeFilter.getName());
                        // Looking the filter up by name decides the outcome: a hit selects and
                        // applies it on the main thread, and -1 reverts to the original and posts
                        // a TimestampEvent with the theme id.
                        if (newSelectionIndex != -1) {
                            ThreadUtils.runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    final int index = newSelectionIndex;
                                    FilterManager.selectFilter(index);
                                    applyFilter(index, false);
                                }
                            });


                        } else {
                            DebugLog.debug("ContentValues", "wrong filter setting, handle as no filter");

                            ThreadUtils.runOnMain(() -> {
                                FilterManager.clearUserFilters();
                                FilterManager.selectOriginal();
                                applyFilter(FilterManager.getSelectedIndex(), false);
                            });

                            DebugLog.warn("ContentValues", "该滤镜名在本地和服务器滤镜列表都找不到！");
                            DebugLog.warn("ContentValues", "主题包有问题，通知主题处理模块");
                            EventBusHelper.postEvent(new TimestampEvent(themeItem.getId()));

                        }
                    } else {
                        DebugLog.warn("ContentValues", "服务器已经配置了滤镜，但是文件夹下滤镜不存在，重新下载主题");
                        EventBusHelper.postEvent(new ThemeItemHolder(themeItem));

                    }
                } catch (Exception e) {
                    // Any read, parse or listing failure posts the theme for re-download and
                    // reverts to the original filter on the main thread.
                    e.printStackTrace();
                    DebugLog.warn("ContentValues", "主题包有问题，通知主题处理模块");
                    EventBusHelper.postEvent(new ThemeItemHolder(themeItem));
                    ThreadUtils.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            DebugLog.warn("ContentValues", "主题包有问题，清空主题滤镜，恢复成原图（不添加滤镜）");

                            FilterManager.clearUserFilters();
                            FilterManager.selectOriginal();
                            applyFilter(FilterManager.getSelectedIndex(), false);
                        }
                    });
                }


            } else {
                DebugLog.warn("ContentValues", "逻辑配置文件不存在,通知管理模块重新下载");
                EventBusHelper.postEvent(new ThemeItemHolder(themeItem));

            }
        } else {
            //主题没有滤镜
            ThreadUtils.runOnMain(new Runnable() {
                @Override
                public void run() {
                    // An empty theme clears the user filters and selects the original; a theme
                    // with other resources also selects index 0, and both then apply the selection
                    // without a label.
                    if (isEmptyTheme(themeItem)) {
                        DebugLog.warn("ContentValues", "取消滤镜选中");

                        FilterManager.clearUserFilters();
                        DebugLog.warn("ContentValues", "恢复成未选择主题之前的滤镜，滤镜名为：" + FilterManager.getLastUsedFilterName());

                        FilterManager.selectOriginal();
                    } else {
                        DebugLog.warn("ContentValues", "当前主题没有滤镜。清空主题滤镜，恢复成原图（不添加滤镜）");
                        FilterManager.clearUserFilters();
                        FilterManager.selectOriginal();
                        FilterManager.selectFilter(0);

                    }
                    applyFilter(FilterManager.getSelectedIndex(), false);

                }
            });

        }

        if (hostActivity != null) {

            // A background path loads the animation, passing whether the theme was downloaded
            // recently; otherwise the view is paused, cleared and hidden.
            if (event.getThemeItem().getAnimBgPath() != null) {
                //load it
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        animBgView.loadAnim(event.getThemeItem().getAnimBgPath(), false,
                                event.getThemeItem().isDownloadRecently(), 0, true);
                    }
                });


            } else {
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        animBgView.pauseAnim();
                        animBgView.setImageDrawable(null);
                        animBgView.setVisibility(View.GONE);
                        animBgView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Release happens 3 s later only if the view is still empty and
                                // hidden, so a background loaded in that time is not released.
                                if (animBgView.getDrawable() == null
                                        && animBgView.getVisibility() != View.VISIBLE) {
                                    animBgView.release();
                                }
                            }
                        }, 3000);
                    }
                });


            }
        }
    }


    public void setZoom2(float cur) {
        // The zoom value goes to the controller unchanged.
        cameraController.setZoomValue(cur);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final TextTag event) {
        // Reports a shoot failure with code 1 and the event's label, then shows a short failure
        // toast.
        ShootStatistics.reportShootFail(1, event.getLabel());
        Toast.makeText(getContext(), R.string.video_edit_open_failed, Toast.LENGTH_SHORT).show();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final EditProgressEvent event) {
        // The progress value is used as the filter index, and the filter is applied with its name
        // label; it is saved as last used only outside a theme.
        FilterManager.selectFilter(event.getProgress());
        applyFilter(event.getProgress(), true);
        if (themeItem == null || themeItem.getId() == 0) {
            FilterManager.saveLastUsedFilter();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final FilterSelectEvent event) {
        // The age filter is applied first, then the position is reported with the same
        // "20"/"40"/"60" mapping as finishShooting; other positions, including 0, report "0".
        applyOldFilter(event.getPosition());
        String level;
        switch (event.getPosition()) {
            case 1:
                level = "20";
                break;
            case 2:
                level = "40";
                break;
            case 3:
                level = "60";
                break;
            default:
                level = "0";
                break;
        }
        SelfPoseActivity context = (SelfPoseActivity) getLifecycleActivity();
        boolean purchased = context != null && context.getPurchaseState() == PurchaseState.Purchased;
        ShootStatistics.reportOldDegree(level, purchased);
    }
}
