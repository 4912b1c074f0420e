/*
 * Runs a guided multi-segment shooting session: it loads template segments passed in the intent,
 * records one camera clip per segment while that segment's animation layers play over the preview,
 * then renders each clip with its layers, mixes in its audio, concatenates the results and opens a
 * share screen. Loading starts once the camera preview is ready, runs on the GL thread and reports
 * progress through SegmentProgressListener; setupShooting then shows the first segment. A
 * timed-out recording moves showSegment to the next segment, and after the last one generateVideo
 * starts a chain in which processNextSegment, videoListener and spliceAudio call each other once
 * per segment. ProcessResult events drive progress, failure and the final success step, and
 * updateProgress folds all stages into one fraction using lastProgress, lastSegment and
 * processPart.
 */
package com.video.master.function.shot.supershot;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.cs.bd.utils.ToastUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.video.master.R;
import com.video.master.application.EventBusHelper;
import com.video.master.application.ThreadUtils;
import com.video.master.audio.AudioFactory;
import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.av.picvideo.BaseVideoMaker;
import com.video.master.av.picvideo.ConcatVideoComposer;
import com.video.master.av.picvideo.VideoClipComposer;
import com.video.master.base.activity.BaseActivity;
import com.video.master.camera.CameraController;
import com.video.master.camera.CameraDispatcher;
import com.video.master.camera.FocusOverlay;
import com.video.master.camera.LabeledItem;
import com.video.master.common.ui.dialog.CommonConfirmDialog;
import com.video.master.function.edit.data.MediaClip;
import com.video.master.function.edit.event.ThemeListUpdateEvent;
import com.video.master.function.edit.music.MusicPlayer;
import com.video.master.function.edit.render.ScreenWakeLock;
import com.video.master.function.edit.view.CountDownOverlay;
import com.video.master.function.edit.view.GenerateVideoProgressDialog;
import com.video.master.function.share.ClickScaleImageView;
import com.video.master.function.share.ShareStatistics;
import com.video.master.function.share.event.ExportErrorEvent;
import com.video.master.function.shot.CameraPreViewLayout;
import com.video.master.function.shot.RepeatingCountdown;
import com.video.master.function.shot.state.ShotMarkerFour;
import com.video.master.function.shot.state.ShotMarkerOne;
import com.video.master.function.shot.state.ShotMarkerTwo;
import com.video.master.function.shot.view.ShotButton;
import com.video.master.function.shot.view.ShotProgressBar;
import com.video.master.function.shot.view.SwipeTouchListener;
import com.video.master.gpuimage.GPUImageListener;
import com.video.master.gpuimage.filter.FilterChainGroup;
import com.video.master.gpuimage.filter.FilterGroup;
import com.video.master.gpuimage.filter.PassThroughFilter;
import com.video.master.gpuimage.filter.TimedRenderFilter;
import com.video.master.gpuimage.filter.animation.GpuLayer;
import com.video.master.media2.VideoExportConfig;
import com.video.master.media.task.ProcessResult;
import com.video.master.permission.AudioPermission;
import com.video.master.permission.PermissionUtils;
import com.video.master.statistics.StatisticsTools;
import com.video.master.statistics.bean.StatisticsEvent;
import com.video.master.utils.DensityUtils;
import com.video.master.utils.ListUtils;
import com.video.master.utils.StoragePaths;
import com.video.master.utils.ToastUtils2;
import com.video.master.utils.VideoSize;
import com.video.master.utils.ViewAnimator;
import com.video.master.utils.file.FileUtils2;
import com.video.master.utils.log.DebugLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.internal.CancelAdapt;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class SuperShotActivity extends BaseActivity implements View.OnClickListener, GPUImageListener, ShotButton.ShotListener, CancelAdapt {
    /**
     * Set true in onShotResume and back to false in generateVideo and onDestroy; being static, its
     * value is shared by every instance of this activity.
     */
    public static boolean isShooting = false;
    /**
     * Refreshed from getShootTimeLimit each time recording resumes; a segment whose duration is 5
     * gives 5200.
     */
    public static long shootDeadline = 0;
    /**
     * Package-private because ProgressRunnable writes load progress into it; the same dialog later
     * shows generation progress, and updateProgress reads its current value back as a baseline.
     */
    GenerateVideoProgressDialog progressDialog;
    private RelativeLayout leftCtrlLayout;
    private CameraPreViewLayout previewLayout;
    private GLSurfaceView glSurfaceView;
    private FocusOverlay focusOverlay;
    private SuperShotConfirmDialog confirmDialog;
    private ClickScaleImageView flashButton;
    private ImageView switchImage;
    private ImageView guideImage;
    private TextView tipsText;
    private ImageView backButton;
    private RelativeLayout parentLayout;
    private ShotButton shotButton;
    private ImageView countDownImage;
    private CountDownOverlay countDownTipView;
    private CameraDispatcher cameraController;
    private VideoEditDataManager videoEditor;
    private CameraController cameraPreview;
    private View progressLayout;
    private ShotProgressBar progressBar;
    /**
     * Despite its name this marks that the pre-shot countdown is running: it is set when audio
     * permission is granted and the countdown starts, and cleared when the countdown finishes or
     * stopRecordingUi cancels it. onPause uses it to cancel a running countdown.
     */
    private boolean permissionGranted = false;
    private ScreenWakeLock recordHelper;
    /**
     * Preview size from onPreviewSize, passed to every segment's loadFrames; both stay 0 until
     * that callback has run.
     */
    private int previewWidth;
    private int previewHeight;
    /**
     * One item per template segment in shooting order; filled by loadPathBeans and indexed by
     * currentPosition while shooting and by currentSegment while generating.
     */
    private List<SuperShotItem> segments = new ArrayList<>();
    private Context context;
    /**
     * Passed to startRecording; recomputed in onShotResume for every clip after the first by
     * comparing the camera's record count with savedCameraMode.
     */
    private boolean needsRefocus = false;
    private VideoExportConfig exportConfig;
    /**
     * True from onShotResume until onRecordFinished; while true, back presses are ignored.
     */
    private boolean shotInProgress = false;
    /**
     * Number of segments to render; processNextSegment treats currentSegment reaching it as the
     * signal to concatenate.
     */
    private int segmentCount;
    /**
     * True while the final video is being produced; blocks back presses and is cleared when
     * generation cannot start or the share screen returns code 100.
     */
    private boolean generating = false;
    /**
     * Set when the user leaves through handleBack or the discard dialog; onDestroy then calls
     * clearSegments instead of resetAll.
     */
    private boolean keepSegments = false;
    /**
     * Index of the segment being rendered during generation; advanced only once that segment's
     * output file is ready, by videoListener or by spliceAudio.
     */
    private int currentSegment;
    /**
     * Tracks whether leftCtrlLayout is slid 80 dp up, so resumeRecording does not slide it a
     * second time.
     */
    private boolean leftCtrlHidden = false;
    /**
     * Camera record count captured when the first clip of a segment begins.
     */
    private int savedCameraMode;
    /**
     * Segment duration cast to int, given to the shot button as both its expected and its
     * corrected limit.
     */
    private int timeLimit = 0;
    /**
     * Whether the shot button runs its countdown; resetFlash turns it off and switchCamera sets it
     * by camera facing.
     */
    private boolean countDownEnabled = true;
    private MusicPlayer musicPlayer;

    /**
     * Running sum of load progress values added by SegmentProgressListener, possibly from the GL
     * thread; ProgressRunnable divides it by the segment count. clearSegments resets it to 0
     * before each load.
     */
    float progressSum = 0;


    private String musicPath;


    /**
     * Index of the segment being shot; drives tips, music, time limit and statistics.
     */
    private int currentPosition;

    /**
     * Set when generation starts; openShare reports the time elapsed since then.
     */
    private long startTime;
    /**
     * Path from the successful ProcessResult message, handed to the share screen.
     */
    private String outputPath;

    /**
     * Segment sources from the intent extra, kept so the same list can be reloaded when the share
     * screen returns code 100.
     */
    private List<SuperShotPathBean> pathBeans;

    /**
     * The overlay is made clickable so it takes touches that would otherwise reach the controls
     * beneath while generation runs, and the bar restarts from zero with the generation texts.
     */
    private void showGenerateProgress() {
        progressLayout.setClickable(true);
        progressLayout.setVisibility(View.VISIBLE);

        progressDialog.setVisibility(View.VISIBLE);
        progressDialog.setClickable(true);
        progressDialog.setProgressFraction(0);

        progressDialog.setDialogText(getString(R.string.generate_video_desc));
        progressDialog.setDialogTitle(getString(R.string.generate_video_please_stay));
    }

    /**
     * Any playing music pauses first. The item's audio path is what gets played, and a null path
     * releases the player and clears musicPath together.
     */
    private void applySegmentMusic(int index) {
        if (musicPlayer != null) {
            musicPlayer.pause();
        }
        SuperShotItem item = segments.get(index);
        if (item.getAudioPath() != null) {
            setMusicPath(item.getAudioPath());
        } else {
            releaseMusic();
        }
    }

    /**
     * Builds the camera dispatcher and controller around the GL surface and registers this
     * activity as camera listener before anything uses them. The progress overlay starts visible,
     * so loading progress shows until loadPathBeans hides it. Must run before bindListeners, which
     * attaches listeners to these views.
     */
    private void initViews(Bundle savedInstanceState) {

        leftCtrlLayout = findViewById(R.id.ly_super_shot_left_ctrl);

        previewLayout = (CameraPreViewLayout) findViewById(R.id.super_shot_preview_layout);
        parentLayout = (RelativeLayout) findViewById(R.id.ly_super_shot_parent);
        glSurfaceView = (GLSurfaceView) findViewById(R.id.super_shot_previewGLSurfaceView);
        focusOverlay = (FocusOverlay) findViewById(R.id.super_shot_focusOverLay);
        guideImage = (ImageView) findViewById(R.id.iv_super_shot_guide);
        tipsText = (TextView) findViewById(R.id.tv_super_shot_tips);
        backButton = (ImageView) findViewById(R.id.btn_super_shot_back);

        cameraController = new CameraDispatcher();
        cameraController.setActivity(this);
        cameraPreview = new CameraController(cameraController, savedInstanceState, glSurfaceView, focusOverlay, 0);
        cameraPreview.setCameraListener(this);
        // Tap focus is off in the controller; taps on the focus overlay reach focusAt through the
        // listener set in bindListeners.
        cameraPreview.setFocusEnabled(false);


        focusOverlay.setPreview(cameraPreview);
        flashButton = (ClickScaleImageView) findViewById(R.id.super_shot_flash);
        flashButton.setBackgroundColor(0);

        switchImage = (ImageView) findViewById(R.id.super_shot_switch_img);

        progressLayout = findViewById(R.id.super_shot_progress_layout);
        progressDialog = (GenerateVideoProgressDialog) findViewById(R.id.super_shot_progress_dg);
        progressDialog.setProgressFraction(0);
        progressDialog.setVisibility(View.VISIBLE);
        progressLayout.setClickable(true);
        progressLayout.setVisibility(View.VISIBLE);

        shotButton = (ShotButton) findViewById(R.id.btn_super_shot);
        shotButton.setCountDownFlag(true);
        // Keeps the shot button's surface below the window but above the GL preview surface, so it
        // draws over the camera image.
        shotButton.setZOrderOnTop(false);
        shotButton.setZOrderMediaOverlay(true);
        progressBar = (ShotProgressBar) findViewById(R.id.super_shot_progress);
        countDownImage = (ImageView) findViewById(R.id.iv_super_shot_record_count_down);
        countDownTipView = new CountDownOverlay(this);
        confirmDialog = new SuperShotConfirmDialog(this, true);

        // Starts with flash off and countdown off, overriding the countdown flag set true just
        // above.
        resetFlash();
    }

    /**
     * Shows the guide image and tip text only when the item has them; an empty field leaves that
     * view hidden, since ShotMarkerTwo hides both once shooting starts. Glide loading is skipped
     * once the activity is destroyed.
     */
    private void showSegmentTips(int index) {
        SuperShotItem item = segments.get(index);
        if (!TextUtils.isEmpty(item.getImagePath())) {
            if (!isDestroyed()) {
                Glide.with(context).load(item.getImagePath()).into(guideImage);
            }
            guideImage.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(item.getName())) {
            tipsText.setText(item.getName());
            tipsText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Second step for a segment with a music track: mixes the track into the rendered clip at
     * saveToDir. lastProgress is re-based on the dialog's current value first, so the audio share
     * in updateProgress adds on top of the video share already shown. On completion the unmixed
     * clip is deleted and the mixed path takes its place in outputPaths.
     */
    private void spliceAudio(final String saveToDir) {

        lastProgress = progressDialog.getProgress();
        audioFactory.mixAudio(saveToDir, new AudioFactory.AudioProcessListener() {
            @Override
            public void onComplete(String path) {
                DebugLog.debug("SpliceThread", "\u66ff\u6362\u97f3\u8f68\u6210\u529f\uff0c\u8def\u5f84: " + path);
                if (FileUtils2.exists(saveToDir)) {
                    DebugLog.debug("SpliceThread", "delete temp file: " + saveToDir);
                    FileUtils2.deleteFile(saveToDir);
                } else {
                    DebugLog.error("SpliceThread", "file don't exist: " + saveToDir);
                }
                // The index moves before the next call, so processNextSegment picks up the
                // following segment or, after the last, the concat.
                currentSegment++;
                outputPaths.add(path);
                processNextSegment();
            }

            @Override
            public void onProgress(float progress) {
                // Only switches the stage; this callback's value is not displayed. While the stage
                // is MIX_AUDIO, onEvent(ProcessResult) passes event progress to updateProgress
                // unscaled instead of dividing it by 100.
                processPart = PROCESS_PART_MIX_AUDIO;
            }
        });
    }

    private AudioFactory audioFactory;
    private String audioSourcePath;
    /**
     * Decided per segment in prepareAudioTrack; videoListener uses it to choose between
     * spliceAudio and moving straight to the next segment.
     */
    private boolean hasMusicTrack = false;

    /**
     * Builds an AudioFactory for the current segment only when its audio path is non-empty and the
     * file exists; otherwise hasMusicTrack stays false and audioFactory keeps whatever it held
     * before. The 48000, 2 and 16 values are the same ones processNextSegment passes to the final
     * concat.
     */
    private void prepareAudioTrack() {
        hasMusicTrack = false;
        audioSourcePath = segments.get(currentSegment).getAudioPath();
        float endTime = segments.get(currentSegment).getMedia().getTrim().getStartTime();
        int totalTime = (int) segments.get(currentSegment).getMedia().getTrim().getStartTime();
        if (!TextUtils.isEmpty(audioSourcePath) && FileUtils2.exists(audioSourcePath)) {
            DebugLog.info(TAG, "\u63d2\u5165\u97f3\u9891\u8f68\u9053\u9884\u5904\u7406\uff1a");
            DebugLog.info(TAG, "\u63d2\u5165\u97f3\u9891\u6e90\u6587\u4ef6\uff1a" + audioSourcePath);
            audioFactory = new AudioFactory(context, audioSourcePath, 0, endTime, totalTime, 48000, 2, 16);
            audioFactory.setVolume(1.0f, false);
            hasMusicTrack = true;
        }
    }

    /**
     * Prepares shooting of the segment at the given index: clears the progress bar, gives the shot
     * button that segment's duration as limit and clears its timeout flag, then loads tips and
     * music. An empty segment list ends the activity instead.
     */
    private void showSegment(int currentPosition) {
        if (ListUtils.isEmpty(segments)) {
            finish();
            return;
        }
        this.currentPosition = currentPosition;
        progressBar.setProgress(0);
        SuperShotItem item = segments.get(currentPosition);
        timeLimit = (int) (item.getDuration());

        shotButton.setExpectShotTimeLimit(timeLimit);
        shotButton.setIsTimeOut(false);
        countDownImage.setClickable(true);
        showSegmentTips(currentPosition);
        applySegmentMusic(currentPosition);
        countDownImage.setClickable(true);
        shotButton.setClickable(true);
        shotButton.setVisibility(View.VISIBLE);

    }

    /**
     * Returns the shot button, progress bar and camera to a not-shooting state and hides the
     * progress dialog; generateVideo uses it when recording reported an error.
     */
    private void resetShooting() {
        shotButton.resetShot();
        shotButton.resetCountDown();
        progressBar.deleteAllPausePoints();

        cameraPreview.stopShooting();

        countDownImage.setClickable(true);
        countDownImage.setAlpha(1f);
        progressDialog.setVisibility(View.GONE);
    }

    /**
     * Also called from export callbacks, so the toast is posted to the main thread; the activity
     * finishes right away in every case.
     */
    private void onGenerateFailed() {
        ThreadUtils.runOnMain(() ->
                ToastUtils2.show(this, getString(R.string.generate_video_fail)));
        finish();
    }

    /**
     * Torch and on both show the open icon; auto leaves the icon as it is; any other mode,
     * including null, shows the closed icon.
     */
    private void updateFlashIcon(String mode) {
        flashButton.setAlpha(1f);
        if ("flash_torch".equals(mode)) {
            flashButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_super_shot_flash_open));
        } else if ("flash_on".equals(mode)) {
            flashButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_super_shot_flash_open));
        } else if (!"flash_auto".equals(mode)) {
            flashButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_super_shot_flash_close));
        }
    }

    /**
     * Only requests finishing and does not stop the caller; a null list is left alone.
     */
    private void finishIfEmpty() {
        if (segments != null && segments.isEmpty()) {
            finish();
        }
    }

    private void resetFlash() {
        cameraPreview.setFlashMode(0);
        countDownEnabled = false;
        countDownImage.setImageResource(R.drawable.ic_super_shot_count_down_closed);
        shotButton.setCountDownFlag(false);
        flashButton.setAlpha(1f);
        flashButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_super_shot_flash_close));
    }

    /**
     * The touch listener on leftCtrlLayout returns true for every event, so touches on the control
     * strip are consumed there and not passed to views behind it.
     */
    private void bindListeners() {
        flashButton.setOnClickListener(this);
        switchImage.setOnClickListener(this);
        countDownImage.setOnClickListener(this);
        backButton.setOnClickListener(this);
        shotButton.setOnShotListener(this);
        // Keeps the preview layout's screen width equal to the parent's actual width after every
        // layout pass.
        parentLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                ThreadUtils.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        previewLayout.setScreenWidth(right - left);
                    }
                });
            }
        });
        leftCtrlLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        progressBar.setOnShotProgressListener(new ShotProgressBar.OnShotProgressListener() {
            @Override
            public void onPausePointAdded() {

            }

            @Override
            public void onPausePointsCleared() {

            }
        });
        // Acts only when the callback reports true: it logs the back event, stops any recording,
        // sets keepSegments and exits with result 172, the same result handleBack uses for a
        // direct exit.
        confirmDialog.setDismissCallback(new CommonConfirmDialog.DismissCallback() {
            @Override
            public void onResult(boolean cancel) {
                if (!cancel) {
                    return;
                }
                StatisticsEvent event = new StatisticsEvent("c000_super_shoot_back");
                event.param1 = currentPosition + 1 + "";
                event.param2 = segments.get(currentPosition).getSubtitle();
                StatisticsTools.upload(event);

                shotButton.resetShot();
                shotButton.resetCountDown();
                progressBar.deleteAllPausePoints();
                cameraPreview.stopShooting();
                countDownImage.setClickable(true);
                countDownImage.setAlpha(1f);
                keepSegments = true;
                setResult(172);
                finish();
            }
        });

        // Only taps do anything here, focusing the camera at the tap point; swipes and presses are
        // ignored.
        focusOverlay.setOnTouchListener(new SwipeTouchListener(context) {
            public void onSwipeRight() {

            }

            public void onSwipeLeft() {

            }

            public void onTap(int x, int y) {
                cameraPreview.focusAt(x, y);
            }

            public void onPress(int x, int y) {

            }
        });

    }

    /**
     * Three cases: with a clip already recorded in this segment, or shooting past the first
     * segment, the discard dialog must confirm; with no segments the activity exits with 172;
     * otherwise it logs the back event and exits with 172 keeping segments. Example: on segment 2
     * with nothing recorded, currentPosition is 1, so the dialog is shown.
     */
    private void handleBack() {
        if (progressBar.getClipSize() > 0 || currentPosition > 0) {
            showDiscardDialog();
        } else if (segments.size() == 0) {
            setResult(172);
            finish();
        } else {
            StatisticsEvent event = new StatisticsEvent("c000_super_shoot_back");
            event.param1 = currentPosition + 1 + "";
            event.param2 = segments.get(currentPosition).getSubtitle();
            StatisticsTools.upload(event);
            keepSegments = true;
            setResult(172);
            finish();
        }
    }

    /**
     * 1f forces full brightness; -1f hands the window back to the system brightness setting.
     */
    private void setScreenBright(boolean bright) {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        if (bright) {
            layoutParams.screenBrightness = 1f;
        } else {
            layoutParams.screenBrightness = -1f;
        }
        getWindow().setAttributes(layoutParams);
    }

    /**
     * The flash toggles only on the rear camera; on the front camera a tap does nothing.
     */
    private void toggleFlash() {
        if (!cameraPreview.isFrontCamera()) {
            cameraPreview.getFlashMode().equals("flash_torch");
            cameraPreview.toggleFlashMode();
        }
    }

    /**
     * The countdown default follows the facing being switched to: leaving the front camera turns
     * it off, leaving the rear camera turns it on. The camera config is reapplied after the
     * switch.
     */
    private void switchCamera() {
        if (cameraPreview.isFrontCamera()) {
            countDownEnabled = false;
            countDownImage.setImageResource(R.drawable.ic_super_shot_count_down_closed);
            shotButton.setCountDownFlag(false);
        } else {
            countDownEnabled = true;
            countDownImage.setImageResource(R.drawable.ic_super_shot_count_down_open);
            shotButton.setCountDownFlag(true);
        }
        cameraPreview.switchCameraFacing();

        cameraPreview.applyCameraConfig(true, true, false);

    }

    /**
     * Starts building the final video after the last segment is shot. Recorded paths are matched
     * to segments by index, and paths beyond the segment count are ignored. The spliceStarted
     * guard keeps a second call from starting a parallel chain; it is released when the chain
     * reaches the concat or an export fails.
     */
    private void generateVideo() {

        startTime = System.currentTimeMillis();
        showGenerateProgress();
        cameraPreview.startShooting();
        generating = true;
        isShooting = false;

        if (musicPlayer != null) {
            musicPlayer.pause();
        }
        if (cameraPreview.hasRecordError() == false) {
            List<String> paths = cameraPreview.getRecordedPaths();

            for (int i = 0; i < paths.size(); i++) {
                if (i < segments.size()) {
                    SuperShotItem item = segments.get(i);
                    item.setMedia(paths.get(i));
                }
            }

            if (!spliceStarted) {
                // The clip manager gets the raw recordings in segment order, so processNextSegment
                // reads clip i for segment i.
                videoEditor.initClips(collectPaths());
                spliceStarted = true;
                segmentCount = segments.size();
                currentSegment = 0;
                exportConfig = videoEditor.getOutputParams();
                // partTotal divides the per-segment progress shares in updateProgress.
                partTotal = segments.size();
                lastProgress = 0;
                lastSegment = currentSegment;
                videoEditor.setStartTime(System.currentTimeMillis());
                processNextSegment();
            }

            StatisticsEvent event = new StatisticsEvent("c000_super_save");
            event.param1 = segments.get(currentPosition).getLabel();
            event.param2 = segments.get(currentPosition).getSubtitle();
            StatisticsTools.upload(event);

            event = new StatisticsEvent("c000_edit_save");
            event.param1 = "2";
            event.param2 = segments.size() + "";
            event.param3 = "3";
            StatisticsTools.upload(event);
        } else {
            // A recording error aborts generation before any file work and returns to the shooting
            // screen with the overlay hidden.
            ToastUtils.makeEventToast(this, getString(R.string.open_file_error), false);
            resetShooting();
            generating = false;
            progressLayout.setClickable(false);
            progressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Countdown and shooting start only in the granted callback, which shows the countdown
     * overlay, starts countDownTimer, hides the shot button and progress bar and slides the left
     * controls 80 dp up. On a permanent denial a dialog can lead to the app settings; otherwise
     * the first denied permission is requested again.
     */
    private void requestAudioPermission() {
        if (context != null) {
            new AudioPermission(this) {
                @Override
                public void onPermissionGranted() {
                    DebugLog.info("XYZ ", " ---获取录音权限成功---- ");
                    permissionGranted = true;
                    countDownTipView.createView(parentLayout);
                    countDownTipView.attach();
                    countDownTimer.start();
                    shotButton.setVisibility(View.INVISIBLE);
                    ViewAnimator.translate(leftCtrlLayout, 0, -DensityUtils.dpToPx(context, 80), 200, 0, null);
                    leftCtrlHidden = true;
                    progressBar.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onPermissionDenied(boolean alwaysDenied, String firstDeniedPermission) {
                    DebugLog.info("XYZ ", " ---获取录音权限失败---- ");
                    if (alwaysDenied) {
                        DebugLog.info("XYZ ", " ---用户拒绝权限申请，弹出提示框---- ");
                        PermissionUtils.showPermissionDialog((Activity) context, new CommonConfirmDialog.DismissCallback() {
                            @Override
                            public void onResult(boolean cancel) {
                                if (!cancel) {
                                    DebugLog.info("XYZ ", " ---用户点击取消，不操作---- ");
                                } else {
                                    DebugLog.info("XYZ ", " ---用户点击设置，跳转到设置页---- ");
                                    PermissionUtils.openAppSettings((Activity) context, PermissionUtils.audioRequestCode);
                                }
                            }
                        }, PermissionUtils.audioRequestCode);
                    } else {
                        DebugLog.info("XYZ ", " ---申请录音权限---- ");
                        ActivityCompat.requestPermissions((Activity) context, new String[]{firstDeniedPermission}, PermissionUtils.audioRequestCode);
                    }
                }
            }.request();
        }
    }

    private boolean spliceStarted = false;
    private static final String TAG = "SuperShot";

    /**
     * Combines stage progress into one 0–1 fraction. When the segment index changes, the dialog's
     * current value becomes the new baseline, so each stage adds its share on top of earlier
     * segments. Per segment the video pass is worth 0.5 and the audio mix 0.3, both divided by
     * partTotal, and the concat adds 0.2, so with every segment mixed the total reaches 1.
     * Example: with 4 segments a video pass at 0.6 adds 0.6 × 0.5 / 4 = 0.075. Sums outside 0..1
     * are dropped, leaving the dialog unchanged.
     */
    private void updateProgress(float progress, ProcessResult result) {

        if (lastSegment != currentSegment) {
            lastSegment = currentSegment;
            lastProgress = progressDialog.getProgress();
        }
        // Each processing stage contributes its own share of the overall progress.
        float http = 0;
        float concat = 0;
        float audio = 0;
        float videoHttp = 0;
        if (processPart.equals(PROCESS_PART_VIDEO_CACHE)) {
            http = (progress * .8f) / partTotal;
        } else if (processPart.equals(PROCESS_PART_SPLICE)) {
            concat = progress * .2f;
        } else if (processPart.equals(PROCESS_PART_VIDEO_MIX_AUDIO)) {
            videoHttp = progress * .5f / partTotal;
        } else if (processPart.equals(PROCESS_PART_SPLICE_MIX_AUDIO)) {
            concat = progress * .2f;
        } else if (processPart.equals(PROCESS_PART_MIX_AUDIO)) {
            audio = progress * .3f / partTotal;
        }
        float sum = lastProgress + http + concat + videoHttp + audio;
        if (sum > 1.0f || sum < 0) {
            return;
        }
        if (progressDialog != null) {
            progressDialog.setProgressFraction(sum);
        }
    }

    /**
     * One step of the generation chain, re-entered when each segment's output is ready. While
     * segments remain it renders clip currentSegment with that segment's animation layers into a
     * temp file, reporting through videoListener. Once currentSegment reaches segmentCount it
     * concatenates all output paths into the final file using the MediaFormat last reported by an
     * export, releases the spliceStarted guard and returns.
     */
    private void processNextSegment() {

        if (currentSegment >= segmentCount) {
            processPart = PROCESS_PART_SPLICE_MIX_AUDIO;
            File tempFile = StoragePaths.getOutputFile();
            videoEditor.initClips(outputPaths);
            ConcatVideoComposer.concat(null, outputPaths,
                    tempFile, 48000, 2, 96000, 16, 1, null, mediaFormat);
            spliceStarted = false;
            return;
        }

        processPart = PROCESS_PART_VIDEO_MIX_AUDIO;
        prepareAudioTrack();
        // Every segment is rendered at the export size from the clip manager's output parameters.
        VideoSize targetSize = new VideoSize(exportConfig.videoWidth, exportConfig.videoHeight);
        File targetFile = StoragePaths.getTempFile(context, 2);
        MediaClip clip = videoEditor.getClips().get(currentSegment);
        int originalOrientation = 0;
        originalOrientation = (originalOrientation + clip.getVideoInfo().getTrimEnd()) % 360;
        int videoOrientation = clip.getVideoInfo().getTrimEnd() % 360;
        FilterGroup localFilterGroup = new FilterGroup();
        localFilterGroup.addFilter(new PassThroughFilter());
        FilterChainGroup layeredFilter = new TimedRenderFilter();
        SuperShotItem item = segments.get(currentSegment);
        // Layers were placed end to end across all segments at load time; subtracting the first
        // layer's start moves this segment's layers to the start of its own clip. Example: layers
        // at 4000–6000 and 6000–9000 become 0–2000 and 2000–5000.
        long base = item.getLayers().get(0).getStartTime();
        for (GpuLayer layer : item.getLayers()) {
            // Replaces the -1 that onRecordFinished left after deleting the preview textures; each
            // layer is sized to the clip's full frame with no offset.
            layer.setTextureId(0);
            layer.setTranslateX(0);
            layer.setTranslateY(0);
            layer.setWidth(clip.getVideoInfo().getWidth());
            layer.setHeight(clip.getVideoInfo().getHeight());
            layer.setStartTime(layer.getStartTime() - base);
            layer.setEndTime(layer.getEndTime() - base);
        }
        layeredFilter.addLayers(item.getLayers());
        localFilterGroup.addFilter(layeredFilter);
        try {
            // A missing temp file takes the same catch path as an export failure: partial output
            // is deleted, ExportErrorEvent is posted, the exception goes to Crashlytics and
            // onGenerateFailed ends the activity.
            if (targetFile == null) {
                throw new Exception("\u521b\u5efa\u76ee\u6807\u6587\u4ef6\u5931\u8d25");
            }
            DebugLog.info("SpliceThread", "srcDegree:" + videoOrientation);
            VideoClipComposer.compose(clip, videoEditor.getOutputParams(), new File(clip.getVideoInfo().getPath()), targetFile,
                    localFilterGroup, targetSize.getWidth(), targetSize.getHeight(),
                    originalOrientation, videoEditor.getOutputParams().cropType, 0f, 0f, 0f,
                    1f, videoListener, new ConcatVideoComposer.FormatListener() {
                        // The format is kept for the concat in the branch that runs once all
                        // segments are done.
                        @Override
                        public void onFormatChanged(MediaFormat mediaFormat) {
                            SuperShotActivity.this.mediaFormat = mediaFormat;
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            if (targetFile != null && targetFile.exists()) {
                FileUtils2.deleteFile(targetFile.getAbsolutePath());
            }
            EventBusHelper.postEvent(new ExportErrorEvent());
            FirebaseCrashlytics.getInstance().recordException(e);
            onGenerateFailed();
        }
    }

    private MediaFormat mediaFormat;
    int clipCounter = 0;

    /**
     * Reads the tip text from the first file in the segment's directory whose name contains json,
     * joining its lines without separators before parsing. Any exception while opening, reading or
     * parsing, including no matching file, is printed and yields null, and loadPathBeans then
     * leaves the item's name unset.
     */
    private String readTips(String path) {
        File[] files = new File(path).listFiles();
        FileReader reader = null;
        StringBuffer stringBuffer = new StringBuffer();
        BufferedReader bufferedReader = null;
        File jsonFile = null;
        for (File file : files) {
            if (file.getName().contains("json")) {
                jsonFile = file;
                break;
            }
        }
        try {
            reader = new FileReader(jsonFile);
            bufferedReader = new BufferedReader(reader);
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuffer.append(line);
            }
            bufferedReader.close();
            JSONObject object = new JSONObject(stringBuffer.toString());
            return object.getString("tips");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Must run after generateVideo has set each item's media from the recorded paths, because it
     * reads the video path from every item's media.
     */
    private List<String> collectPaths() {
        List<String> paths = new ArrayList<>();
        for (SuperShotItem item : segments) {
            paths.add(item.getMedia().getVideoInfo().getPath());
        }
        return paths;
    }


    /**
     * Runs on the UI thread after a successful load: takes the shared clip manager, resets to the
     * first segment and applies that segment's time limit, music and tips.
     */
    private void setupShooting() {
        videoEditor = VideoEditDataManager.getInstance();
        finishIfEmpty();
        resetSegmentIndex();
        timeLimit = (int) (segments.get(currentPosition).getDuration());
        shotButton.setExpectShotTimeLimit(timeLimit);
        shotButton.setSendProgressDelay(((short) 50));
        applySegmentMusic(currentPosition);
        showSegmentTips(currentPosition);
    }

    /**
     * Called when the shot button starts or resumes a clip. It sets the shared deadline and holds
     * the screen wake lock. Unless the call reports a timeout, it marks the shot in progress,
     * records the camera's record count on the first clip or compares against it on later clips to
     * set needsRefocus, and starts recording.
     */
    @Override
    public void onShotResume(boolean isTimeOut) {
        DebugLog.info(TAG, "\u62cd\u6444\u89c6\u9891\uff1aonResume");
        shootDeadline = getShootTimeLimit();
        isShooting = true;
        shotButton.setVisibility(View.GONE);
        shotButton.setClickable(false);
        recordHelper.acquire();
        if (!isTimeOut) {
            shotInProgress = true;

            if (progressBar.getClipSize() == 0) {
                savedCameraMode = cameraPreview.getRecordCount();
            } else {
                needsRefocus = savedCameraMode != cameraPreview.getRecordCount();
            }
            resumeRecording();
        } else {
            DebugLog.info(TAG, "ShotButton\uff1aonResume:isTimeOut");
        }
    }


    /**
     * Loading waits for the preview: post runs the step on the UI thread once the dialog is
     * attached, then queueEvent moves loadPathBeans onto the GL thread, where loadFrames runs.
     */
    @Override
    public void onPreviewReady(SurfaceTexture surfaceTexture) {
        progressDialog.post(new Runnable() {
            @Override
            public void run() {
                glSurfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        loadPathBeans(pathBeans);
                    }
                });
            }
        });
    }

    /**
     * Both values follow the current list size, so this must run after the list changes.
     */
    public void resetSegmentIndex() {
        segmentCount = segments.size();
        currentPosition = 0;
    }

    /**
     * Rebuilds segments on the GL thread. Each item's frames start at the end time of the previous
     * item's last layer, so all layers lie end to end on one timeline; if the previous item's last
     * layer ends at 8000, the next item loads from 8000. The first failed load, like an empty
     * list, sets result 100 and finishes without loading the rest.
     */
    public void loadPathBeans(final List<SuperShotPathBean> pathBeans) {
        clearSegments();
        int totalSegment = pathBeans.size();

        if (pathBeans.isEmpty()) {
            setResult(100);
            finish();
            return;
        }

        boolean succ = true;
        for (int i = 0; i < pathBeans.size(); i++) {
            if (succ == true) {
                SuperShotItem superShotItem = new SuperShotItem();
                SuperShotPathBean item = pathBeans.get(i);
                long lastEndTime = 0;
                if (i != 0 && segments.size() != 0) {
                    final SuperShotItem last = segments.get(segments.size() - 1);
                    final List<GpuLayer> animationLayers = last.getLayers();
                    lastEndTime = animationLayers.get(animationLayers.size() - 1).getEndTime();
                }
                // Each listener carries the total segment count, so summed progress is shown as a
                // fraction of all segments.
                superShotItem.loadFrames(lastEndTime, item.getVideoPath(), previewWidth, previewHeight, new SegmentProgressListener(SuperShotActivity.this, totalSegment));

                if (superShotItem.isLoaded()) {
                    String imgPath = SuperShotItem.findFirstFile(item.getImagePath());
                    superShotItem.setImagePath(imgPath);
                    superShotItem.setAudioPath(SuperShotItem.findFirstFile(item.getAudioPath()));
                    superShotItem.setSubtitle(item.getSubtitle());
                    superShotItem.setLabel(item.getLabel());
                    String tips = readTips(item.getVideoPath());
                    if (!TextUtils.isEmpty(tips)) {
                        superShotItem.setName(tips);
                    }
                    segments.add(superShotItem);
                } else {
                    setResult(100);
                    finish();
                    succ = false;
                }
            } else {
                break;
            }
        }
        // Only a complete load schedules setupShooting on the UI thread and binds one
        // TimedRenderFilter holding every segment's layers to the camera preview.
        if (succ) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setupShooting();
                    if (progressLayout != null) {
                        progressLayout.setClickable(false);
                        progressLayout.setVisibility(View.GONE);
                    }
                }
            });

            segmentTimeline = new TimedRenderFilter();
            for (SuperShotItem item : segments) {
                segmentTimeline.addLayers(item.getLayers());
            }
            cameraPreview.bindClips(segmentTimeline);
        }
    }


    public boolean isPermissionGranted() {
        return permissionGranted;
    }

    /**
     * Undoes the countdown started in requestAudioPermission: cancels the timer, removes the
     * overlay, shows the shot button and slides the left controls back down.
     */
    public void stopRecordingUi() {
        permissionGranted = false;

        countDownTimer.cancel();
        countDownTipView.dismiss();
        shotButton.setVisibility(View.VISIBLE);

        ViewAnimator.translate(leftCtrlLayout, -DensityUtils.dpToPx(context, 80), 0, 200, 0, null);
        leftCtrlHidden = false;
    }

    private int lastSegment = 0;

    /**
     * Unlike clearSegments, keeps the segment items but drops their recorded media, and leaves
     * progressSum untouched; output paths and all generation counters are reset.
     */
    public void resetAll() {
        if (!segments.isEmpty()) {
            for (SuperShotItem media : segments) {
                media.setMedia(null);
            }
        }
        outputPaths.clear();
        currentSegment = 0;
        resetSegmentIndex();
        lastProgress = 0;
        processPart = PROCESS_PART_VIDEO_CACHE;
        partTotal = 0;
        lastSegment = 0;
    }

    /**
     * Fades the flash button in and out over 100 ms when it appears or disappears in its layout;
     * on the front camera the fade peaks at 0.5 alpha, matching the dimmed state refreshFlash sets
     * there.
     */
    public void setupFlashAnimation() {
        ObjectAnimator outAnimator;
        ObjectAnimator inAnimator;
        if (cameraPreview.isFrontCamera()) {
            outAnimator = ObjectAnimator.ofPropertyValuesHolder(flashButton, new PropertyValuesHolder[]{
                    PropertyValuesHolder.ofFloat("alpha", new float[]{0.5f, 0})});
            inAnimator = ObjectAnimator.ofPropertyValuesHolder(flashButton, new PropertyValuesHolder[]{
                    PropertyValuesHolder.ofFloat("alpha", new float[]{0, 0.5f})});
        } else {
            outAnimator = ObjectAnimator.ofPropertyValuesHolder(flashButton, new PropertyValuesHolder[]{
                    PropertyValuesHolder.ofFloat("alpha", new float[]{1f, 0})});
            inAnimator = ObjectAnimator.ofPropertyValuesHolder(flashButton, new PropertyValuesHolder[]{
                    PropertyValuesHolder.ofFloat("alpha", new float[]{0, 1f})});
        }


        outAnimator.setDuration(100);
        outAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        inAnimator.setDuration(100);
        inAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        LayoutTransition transition = new LayoutTransition();
        transition.setAnimator(LayoutTransition.APPEARING, inAnimator);
        transition.setAnimator(LayoutTransition.DISAPPEARING, outAnimator);

        RelativeLayout flashLayout = (RelativeLayout) findViewById(R.id.super_shot_flash_button_layout);
        flashLayout.setLayoutTransition(transition);

    }

    /**
     * Reports the time since generation started, then opens the share screen for a result with
     * request code 0; onActivityResult handles its result codes 100 and 101.
     */
    public void openShare() {
        long delete = System.currentTimeMillis() - startTime;
        ShareStatistics.reportSaveSuccessDetail(delete, "3", "2");
        Intent intent = SuperShotShareActivity.createIntent(context, outputPath, false, "0");
        startActivityForResult(intent, 0);


    }


    /**
     * Empties the segment list and every generation counter, including the load progress sum, so a
     * fresh loadPathBeans starts from zero.
     */
    public void clearSegments() {
        segments.clear();
        outputPaths.clear();
        currentSegment = 0;
        resetSegmentIndex();
        lastProgress = 0;
        processPart = PROCESS_PART_VIDEO_CACHE;
        lastProgress = 0;
        partTotal = 0;
        lastSegment = 0;
        progressSum = 0;
    }

    /**
     * Stops timeline timing and recording whenever a clip ends. Only a timeout moves on: before
     * the last segment it shows the next one; on the last it deletes every layer texture on the GL
     * thread, where GL calls must run, and starts generateVideo. A clip that ends without a
     * timeout keeps the same segment active.
     */
    @Override
    public void onRecordFinished(long timeCost, boolean isTimeOut) {
        segmentTimeline.stopTiming();
        recordHelper.release();
        cameraPreview.stopRecording();
        leftCtrlHidden = false;
        progressBar.setVisibility(View.INVISIBLE);
        shotButton.finishShot();

        if (isTimeOut) {
            DebugLog.info(TAG, "\u62cd\u6444\u65f6\u95f4\u8fbe\u5230\u6700\u5927\u503c");

            // Example: with 3 segments, positions 0 and 1 advance and position 2 starts
            // generation.
            if (currentPosition < segmentCount - 1) {
                ViewAnimator.translate(leftCtrlLayout, -DensityUtils.dpToPx(context, 80), 0, 200, 0, null);
                showSegment(++currentPosition);
            } else {
                glSurfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        for (GpuLayer layer : segmentTimeline.getLayers()) {
                            GLES20.glDeleteTextures(1, new int[]{layer.getTextureId()}, 0);
                            layer.setTextureId(-1);
                        }
                        segmentTimeline.getLayers().clear();
                    }
                });

                DebugLog.info(TAG, "\u5f00\u59cb\u751f\u6210\u89c6\u9891");
                generateVideo();
            }
        }
        shotInProgress = false;
        if (musicPlayer != null) {
            musicPlayer.pause();
        }
    }

    /**
     * Clears the player and musicPath together, so the two stay in step.
     */
    public void releaseMusic() {
        if (musicPlayer != null) {
            musicPlayer.pause();
            musicPlayer.stop();
            musicPlayer = null;
        }
        musicPath = null;
    }

    /**
     * Applies the item's mode width and height as the preview ratio on the main thread.
     */
    public void applyPreviewSize(final LabeledItem item) {
        ThreadUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                previewLayout.applyPreviewRatio(item.mode.width, item.mode.height);
            }
        });

    }

    public void toggleCountDown() {
        if (countDownEnabled) {
            countDownEnabled = false;
            countDownImage.setImageResource(R.drawable.ic_super_shot_count_down_closed);
            shotButton.setCountDownFlag(false);
        } else {
            countDownEnabled = true;
            countDownImage.setImageResource(R.drawable.ic_super_shot_count_down_open);
            shotButton.setCountDownFlag(true);
        }
    }

    /**
     * Stops any existing player and creates a new one for the path; playback itself starts on
     * ShotMarkerTwo.
     */
    public void setMusicPath(String musicPath) {
        this.musicPath = musicPath;
        if (musicPlayer != null) {
            musicPlayer.stop();
        }
        musicPlayer = new MusicPlayer(this.musicPath, false);
    }

    /**
     * What happens after the user answers is decided by the dismiss callback set in bindListeners.
     */
    public void showDiscardDialog() {
        confirmDialog.setTextGravity(Gravity.CENTER);
        confirmDialog.setConfirmText(R.string.discard);
        confirmDialog.setCancelText(R.string.cancel);
        confirmDialog.setTitleText(R.string.delete_clip_dialog_title);
        confirmDialog.setMessageRes(R.string.delete_clip_dialog_desc);
        confirmDialog.show();
    }

    /**
     * Starts a camera recording, resets the progress bar tick and slides the left controls up
     * unless they are already hidden.
     */
    public void resumeRecording() {
        cameraPreview.startRecording(false, needsRefocus);
        progressBar.resetTick();
        progressBar.setVisibility(View.VISIBLE);
        if (!leftCtrlHidden) {
            ViewAnimator.translate(leftCtrlLayout, 0, -DensityUtils.dpToPx(context, 80), 200, 0, null);
            leftCtrlHidden = true;
        }
    }

    /**
     * Reads camera state after a delay of 500, then sets the flash button for the current facing:
     * dimmed and disabled on the front camera; on the rear camera enabled, with its icon from the
     * flash mode, hidden when flash is unsupported or locked, and screen brightness returned to
     * the system value.
     */
    public void refreshFlash() {
        ThreadUtils.runOnMainDelayed(new Runnable() {
            @Override
            public void run() {
                if (cameraPreview.isFrontCamera()) {
                    flashButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_super_shot_flash_close));
                    flashButton.setAlpha(0.5f);
                    flashButton.setClickable(false);
                } else {
                    flashButton.setClickable(true);
                    updateFlashIcon(cameraPreview.getFlashMode());
                    if (cameraPreview.isFlashUnsupported() || cameraPreview.isFlashLocked()) {
                        if (flashButton != null) {
                            flashButton.setVisibility(View.INVISIBLE);
                        }
                    }
                    setScreenBright(false);
                }
            }
        }, 500);

    }

    /**
     * A camera error only refreshes the flash button state.
     */
    public void onCameraError(String err, boolean show) {
        refreshFlash();
    }

    /**
     * A time of 0 marks the timer stopped and pauses music when a music path is set; any other
     * value marks it active.
     */
    public void onTimeChanged(long current) {
        if (current == 0) {
            shotButton.setTimerActive(false);
            if (musicPath != null) {
                musicPlayer.pause();
            }
        } else {
            shotButton.setTimerActive(true);
        }


    }

    /**
     * Result 100 from the share screen restarts the session: it shows the current segment again,
     * clears generating, shows the loading overlay and reloads every segment from pathBeans on the
     * GL thread, as onPreviewReady does. Result 101 closes this activity; other codes change
     * nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 100) {
            ViewAnimator.translate(leftCtrlLayout, -DensityUtils.dpToPx(context, 80), 0, 200, 0, null);
            showSegment(currentPosition);
            generating = false;
            progressDialog.setProgressFraction(0f);
            progressDialog.setVisibility(View.VISIBLE);
            progressLayout.setClickable(true);
            progressLayout.setVisibility(View.VISIBLE);
            progressDialog.post(new Runnable() {
                @Override
                public void run() {
                    glSurfaceView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            loadPathBeans(pathBeans);
                        }
                    });
                }
            });
        } else if (resultCode == 101) {
            finish();
        }
    }

    /**
     * Back is ignored while a clip is recording or the video is being generated.
     */
    @Override
    public void onBackPressed() {
        if (shotInProgress || generating) {
            return;
        }
        handleBack();
    }

    /**
     * Dispatches by view identity among the four controls registered in bindListeners.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(switchImage)) {
            switchCamera();
        } else if (v.equals(countDownImage)) {
            toggleCountDown();
        } else if (v.equals(flashButton)) {
            toggleFlash();
        } else if (v.equals(backButton)) {
            handleBack();
        }
    }


    /**
     * Countdown shown before a shot; each tick updates and animates the overlay number. On finish
     * it clears the countdown flag, shows the button and progress bar and starts the shot with
     * beginShot.
     */
    private RepeatingCountdown countDownTimer = new RepeatingCountdown(3000, 1000) {

        @Override
        public void onTick(int count) {
            countDownTipView.setCountText(count + "");
            countDownTipView.playScaleAnimation();
        }

        @Override
        public void onFinish() {
            countDownTipView.dismiss();
            permissionGranted = false;
            shotButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            shotButton.beginShot();
        }
    };

    /**
     * Views must exist before bindListeners runs; pathBeans is only read here and is loaded later,
     * when onPreviewReady fires.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ly_activity_super_shot);
        EventBusHelper.register(this);
        context = this;

        initViews(savedInstanceState);
        bindListeners();


        Intent intent = getIntent();
        pathBeans = intent.getParcelableArrayListExtra("SuperShotPathBean");

        recordHelper = new ScreenWakeLock(this);

    }

    /**
     * Releases the camera and tries to delete the temp directory; music stops and the shared
     * isShooting flag is cleared.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cameraPreview.releaseCamera();

        deleteTempFile();

        EventBusHelper.unregister(this);

        // keepSegments picks clearSegments, which empties the list, over resetAll, which keeps the
        // items but drops their media.
        if (!keepSegments) {
            resetAll();
        } else {
            clearSegments();
        }
        if (musicPlayer != null) {
            musicPlayer.stop();
        }
        isShooting = false;
    }


    /**
     * Fires when a shot begins: confirms the time limit, starts the layer timeline so the overlay
     * animation runs with the recording, starts music, hides the guide views and logs the segment
     * number, camera facing (1 front, 2 rear) and countdown state (1 on, 2 off).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShotMarkerTwo event) {
        shotButton.setCorrectShotTimeLimit(timeLimit);
        shotButton.resetShotState();
        segmentTimeline.startTiming();
        if (musicPlayer != null) {
            musicPlayer.play();
        }
        guideImage.setVisibility(View.GONE);
        tipsText.setVisibility(View.GONE);
        StatisticsEvent statisticsEvent = new StatisticsEvent("c000_super_shoot");
        statisticsEvent.param1 = (currentPosition + 1) + "";
        statisticsEvent.param2 = segments.get(currentPosition).getSubtitle();
        statisticsEvent.param3 = cameraPreview.isFrontCamera() ? "1" : "2";
        statisticsEvent.param4 = !countDownEnabled ? "2" : "1";
        StatisticsTools.upload(statisticsEvent);
    }

    /**
     * The wake lock is released on every pause.
     */
    @Override
    protected void onPause() {
        super.onPause();
        recordHelper.release();
        // An interrupted shot is stopped and the same segment is shown again from the start; a
        // running countdown is cancelled below.
        if (shotButton.isShotActive()) {
            shotButton.stopShot();
            cameraPreview.pausePreview();
            showSegment(currentPosition);
        }
        if (permissionGranted) {
            stopRecordingUi();
        }
        if (musicPath != null) {
            musicPlayer.pause();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();

        cameraPreview.openCamera();
    }

    /**
     * Stage names held in processPart; updateProgress gives each its own share of the overall bar.
     */
    private static final String PROCESS_PART_VIDEO_CACHE = "PROCESS_PART_VIDEO_CACHE";
    private static final String PROCESS_PART_SPLICE = "PROCESS_PART_SPLICE";
    private static final String PROCESS_PART_VIDEO_MIX_AUDIO = "PROCESS_PART_VIDEO_MIX_AUDIO";
    private static final String PROCESS_PART_SPLICE_MIX_AUDIO = "PROCESS_PART_SPLICE_MIX_AUDIO";
    private static final String PROCESS_PART_MIX_AUDIO = "PROCESS_PART_MIX_AUDIO";


    /**
     * Baseline fraction the current stage adds to; re-based from the dialog when the segment
     * changes and when audio mixing starts.
     */
    private float lastProgress = 0;

    /**
     * Current generation stage: VIDEO_CACHE at start, VIDEO_MIX_AUDIO during each render,
     * MIX_AUDIO during mixing and SPLICE_MIX_AUDIO for the concat.
     */
    private String processPart = PROCESS_PART_VIDEO_CACHE;

    /**
     * Export callbacks for one segment's render. Completion hands the clip to spliceAudio when the
     * segment has music, or queues the path and moves to the next segment. Progress is forwarded
     * to the UI thread for updateProgress.
     */
    private BaseVideoMaker.ClipExportListener videoListener = new BaseVideoMaker.ClipExportListener() {
        @Override
        public void onComplete(File targetFile) {
            if (hasMusicTrack) {
                audioFactory.setVolume(1.0f, false);
                spliceAudio(targetFile.getAbsolutePath());
            } else {
                String path = targetFile.getAbsolutePath();
                currentSegment++;
                outputPaths.add(path);
                processNextSegment();
            }
        }

        @Override
        public void onProgress(final float progress, long totalTime) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateProgress(progress, null);
                }
            });
        }

        // Drops the current segment's temp-file entry, ignoring any failure there, then always
        // releases the spliceStarted guard, posts ThemeListUpdateEvent and ends the activity.
        @Override
        public void onError() {
            try {
                videoEditor.getTempFiles().remove(currentSegment);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                spliceStarted = false;
                EventBusHelper.postEvent(new ThemeListUpdateEvent());
                onGenerateFailed();
            }
        }

    };
    /**
     * Segment count used as divisor in updateProgress; set in generateVideo.
     */
    private int partTotal = 0;
    /**
     * Finished per-segment files in segment order, concatenated once every segment is ready.
     */
    private List<String> outputPaths = new ArrayList<>();
    /**
     * All segments' layers on one timeline, bound to the camera preview; timing starts on
     * ShotMarkerTwo and stops in onRecordFinished.
     */
    private TimedRenderFilter segmentTimeline;

    public void deleteTempFile() {
        File file = new File(StoragePaths.getTempDirPath());
        if (file.exists()) {
            file.delete();
        }
    }

    @Override
    public void onPreviewSize(int previewWidth, int previewHeight) {
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
    }

    /**
     * Counts ticks since the last tick with time 0, which resets the count.
     */
    @Override
    public void onClipTick(long time) {
        clipCounter++;
        if (time == 0) {
            clipCounter = 0;
        }
    }

    @Override
    public void onProgress(float progress, String timeCost) {
        progressBar.setProgress(progress);
    }

    /**
     * The segment duration is multiplied by 1000 with 200 added: duration 5 gives 5 * 1000 + 200 =
     * 5200. With no segments it returns Integer.MAX_VALUE.
     */
    public long getShootTimeLimit() {
        if (segments.size() == 0) {
            return Integer.MAX_VALUE;
        }

        return segments.get(currentPosition).getDuration() * 1000 + 200;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShotMarkerOne event) {
        if (musicPlayer != null) {
            musicPlayer.pause();
        }
    }

    /**
     * This marker starts the pre-shot flow: permission check first, then countdown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShotMarkerFour event) {
        requestAudioPermission();
    }

    /**
     * Running events update the bar: during audio mixing their progress is passed as is, in other
     * stages it is divided by 100, so 40 becomes 0.4. A failed event ends the activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ProcessResult event) {
        if (event.isRunning() && processPart.equals(PROCESS_PART_MIX_AUDIO)) {
            updateProgress(event.getProgress(), event);
        } else if (event.isRunning()) {
            updateProgress(event.getProgress() / 100.0f, event);
        } else if (event.isFailed()) {
            onGenerateFailed();
        } else if (event.isSuccess()) {
            // Success deletes the clip manager's temp files, clears the stored format and copies
            // the result into the album under its own file name; sharing opens only if that copy
            // returns a path, while outputPath keeps the original result path.
            VideoEditDataManager.getInstance().deleteTempFiles();
            mediaFormat = null;
            String targetPath = event.getMessage();
            String name = new File(targetPath).getName();
            targetPath = FileUtils2.saveToAlbum(targetPath, name);
            outputPath = event.getMessage();
            if (targetPath != null) {
                openShare();
            }
        }
    }

    public Context getContext() {
        return this;
    }
}
