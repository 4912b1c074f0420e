/*
 * Runs the video recording screen: it shows a GL camera preview, records a sequence of clips,
 * joins them and opens the result in the editor. initViews builds a CameraController whose
 * CameraDispatcher points back at this fragment as the ShootView, so the camera side calls methods
 * here such as hideControls, setTimerDelay and setCameraParams. The ShotButton listener drives
 * each clip's start and pause, and the ShotProgressBar holds one pause point per clip. The confirm
 * button or a timeout calls concatClips, and the joined file comes back through the
 * "action_video_save_suc" broadcast, which is checked and forwarded to VideoEditActivity. Themes,
 * filter picks and age-filter levels arrive as EventBus events. These change the filter list,
 * theme music and animated background that the recording code reads.
 */
package com.video.master.function.shot;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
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
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.appsflyer.AppsFlyerLib;
import com.cs.bd.utils.ToastUtils;
import com.library.gppay.bean.PurchaseState;
import com.video.master.R;
import com.video.master.application.AppCore;
import com.video.master.application.EventBusHelper;
import com.video.master.application.ThreadUtils;
import com.video.master.application.WowApplication;
import com.video.master.base.fragment.BaseFragment;
import com.video.master.camera.CameraController;
import com.video.master.camera.CameraDispatcher;
import com.video.master.camera.FocusOverlay;
import com.video.master.camera.LabeledItem;
import com.video.master.camera.ProcessVideoService2;
import com.video.master.camera.view.RedDotView;
import com.video.master.common.ui.dialog.CommonConfirmDialog;
import com.video.master.common.ui.dialog.Confirm1Dialog;
import com.video.master.face.FaceDetectHelper;
import com.video.master.function.edit.VideoEditActivity;
import com.video.master.function.edit.animbackground.AnimBgImageView;
import com.video.master.function.edit.data2.ClipTimeManager;
import com.video.master.function.edit.data2.EditTimeline;
import com.video.master.function.edit.event.EditProgressEvent;
import com.video.master.function.edit.event.ThemeIdEvent;
import com.video.master.function.edit.event.ThemeItemEvent;
import com.video.master.function.edit.event.ThemeItemHolder;
import com.video.master.function.edit.filter.CameraFilterFragment;
import com.video.master.function.edit.music.MusicPlayer;
import com.video.master.function.edit.newtheme.ThemeManager;
import com.video.master.function.edit.render.ScreenWakeLock;
import com.video.master.function.edit.text.view.LoadingView;
import com.video.master.function.edit.theme.bean.VideoThemeItemBean;
import com.video.master.function.edit.theme.fragment.VideoThemeFragment;
import com.video.master.function.edit.view.CountDownOverlay;
import com.video.master.function.home.MainActivity;
import com.video.master.function.share.ClickScaleImageView;
import com.video.master.function.shot.state.ShotFlag;
import com.video.master.function.shot.state.ShotOption;
import com.video.master.function.shot.state.ShotToggle;
import com.video.master.function.shot.state.TextTag;
import com.video.master.function.shot.view.ShotButton;
import com.video.master.function.shot.view.ShotProgressBar;
import com.video.master.function.shot.view.SwipeTouchListener;
import com.video.master.function.shot.view.ThemeGifView;
import com.video.master.gpuimage.filter.older.AgeFilter;
import com.video.master.gpuimage.filter.older.FilterSelectEvent;
import com.video.master.gpuimage.filter.older.OldFilterChooseFragment;
import com.video.master.greendao.entity.NewThemeItemBean;
import com.video.master.image.filter.FilterBean;
import com.video.master.image.filter.FilterManager;
import com.video.master.permission.AudioPermission;
import com.video.master.permission.PermissionUtils;
import com.video.master.preference.ABTestManager;
import com.video.master.subscribe.data.SubscribeEntrance;
import com.video.master.subscribe.ui.SubscribeActivity;
import com.video.master.utils.ClickFilter;
import com.video.master.utils.ClickUtils;
import com.video.master.utils.MediaUtil;
import com.video.master.utils.StoragePaths;
import com.video.master.utils.file.FileUtils2;
import com.video.master.utils.log.DebugLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Description 摄像界面
 */

public class CameraFragment extends BaseFragment implements View.OnClickListener, ShootView {

    private final static String TAG = "CameraFragment";
    // Anim Bg  重启 保存下标
    private static final String ANIM_BG_PATH = "anim_bg_PATH";
    private static final String ANIM_BG_INDEX = "anim_bg_indexs";


    /**
     * Registered on the host activity in initData and unregistered in onDestroy; it receives the
     * joined-video result that concatClips eventually produces.
     */
    private SpliceFinishBroadcastReceiver spliceFinishReceiver;
    /**
     * Registered for screen-on broadcasts so the preview surface can be rebuilt when the display
     * wakes.
     */
    private OpenScreenBroadcastReceiver openScreenReceiver;

    private ViewGroup rootView;

    /**
     * Built in initViews from the saved state, preview surface and focus overlay; it owns preview,
     * recording, filter rendering and clip joining, and most buttons query it for front/back
     * facing, flash mode and error state.
     */
    private CameraController cameraController;


    private GLSurfaceView previewSurface;
    /**
     * Receives the root view height from onLayoutChangeListener and the camera aspect ratio from
     * setCameraParams, and sizes the preview from those two inputs.
     */
    private CameraPreViewLayout previewLayout;
    private FocusOverlay focusOverlay;


    /**
     * Its getRecordTime value in milliseconds gates much of the UI: above 3000 the confirm button
     * becomes usable, and from 15000 on onResume disables the countdown button.
     */
    private ShotButton shotButton;

    private ClickScaleImageView flashButton;
    private ImageView switchCameraButton;

    private ImageView backButton;
    private CountDownOverlay countDownView;
    private View bottomLayout;
    private ImageView deleteButton;
    private ClickScaleImageView confirmButton;


    /**
     * getClipSize is the "anything recorded yet" test used throughout: a non-zero size makes back
     * ask before discarding and keeps filter, theme and aging controls hidden.
     */
    private ShotProgressBar progressBar;

    private RedDotView recordTimeView;

    private MainActivity activity;

    /**
     * One reused Toast whose text is replaced before each show, so repeated taps on the disabled
     * confirm button show one message at a time.
     */
    private Toast toast;
    private ImageView countDownButton;
    private AnimBgImageView animBgView;
    /**
     * deleteClipDialog discards every clip and leaves the screen; deleteShotDialog removes only
     * the last clip. Their listeners are set in bindListeners.
     */
    private Confirm1Dialog deleteClipDialog;
    private Confirm1Dialog deleteShotDialog;

    /**
     * Shows the name of the filter or age level just applied; hideFilterToastTask fades it out
     * again.
     */
    private TextView filterToast;
    private ImageView filterSwitchButton;
    private TextView noFaceTip;
    private View agingGroup;
    private View agingFlag;
    /**
     * Fades the filter label over 500 ms. On end or cancel the label is set GONE, its alpha goes
     * back to 1 and its black shadow is restored, so the next applyFilterIndex can show it opaque
     * with no further setup.
     */
    private Runnable hideFilterToastTask = new Runnable() {
        @Override
        public void run() {
            if (filterToast != null) {
                filterToast.animate()
                        .setDuration(500)
                        .alpha(0f)
                        .setListener(new AnimatorListenerAdapter() {
                            // Cancellation leaves the same state as a normal end; applyFilterIndex
                            // cancels any running fade before it shows new text, so without this
                            // the label could keep a half-faded alpha.
                            @Override
                            public void onAnimationCancel(Animator animation) {
                                super.onAnimationCancel(animation);

                                filterToast.setVisibility(View.GONE);
                                filterToast.setAlpha(1f);
                                filterToast.setShadowLayer(1f, 0, 0, Color.BLACK);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                filterToast.setVisibility(View.GONE);
                                filterToast.setAlpha(1f);
                                filterToast.setShadowLayer(1f, 0, 0, Color.BLACK);
                            }

                            @Override
                            public void onAnimationStart(Animator animation) {
                                super.onAnimationStart(animation);

                                // The shadow is cleared while the text fades, and both end
                                // handlers put the black shadow back.
                                filterToast.setShadowLayer(1f, 0, 0, Color.TRANSPARENT);
                            }
                        })
                        .start();
            }
        }
    };
    /**
     * Despite the name it only reports a no-face statistic; setProgressVisible schedules it 3000
     * ms after a face is lost and removes it when a face returns.
     */
    private Runnable hideNoFaceTipTask = new Runnable() {
        @Override
        public void run() {
            ShootStatistics.reportNoFace();
        }
    };

    private VideoThemeItemBean themeItem;
    private ThemeGifView themeGifView;
    private ABTestManager prefs;
    private NewThemeItemBean newTheme;
    /**
     * Starts at 1, is overwritten by saveFilterIndex when a themed recording is joined, and is
     * reselected in onResume for themes that bring their own filter.
     */
    private int filterIndex = 1;
    /**
     * Built with 3000 ms in total and 1000 ms between ticks; startRecordWithPermission starts it
     * after hiding every control. onFinish brings back only the shot button, timer text, progress
     * bar and confirm button, then hands control to the shot button.
     */
    private RepeatingCountdown countDownTimer = new RepeatingCountdown(3000L, 1000L) {
        @Override
        public void onFinish() {
            countDownView.dismiss();
            isCountingDown = false;
            shotButton.setVisibility(View.VISIBLE);
            recordTimeView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.VISIBLE);
            ShootStatistics.reportCountdownOne();
            shotButton.onCountdownEnd();
        }

        @Override
        public void onTick(int i) {
            // Concatenating with an empty string turns the remaining count into the overlay text.
            countDownView.setCountText("" + i);
            countDownView.playScaleAnimation();
        }
    };
    /**
     * Both flags are volatile; setProgressVisible reads and writes them and posts only the view
     * change to the main thread. initialState marks the first face report, and noFaceTipHidden
     * holds the previous report's face-present value.
     */
    private volatile boolean initialState = true;
    private volatile boolean noFaceTipHidden = false;
    /**
     * Passes the root view's new height (bottom minus top) to the preview layout on the main
     * thread; for example, a root from 0 to 2340 px gives a screen height of 2340.
     */
    private View.OnLayoutChangeListener onLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            ThreadUtils.runOnMain(new Runnable() {
                @Override
                public void run() {
                    previewLayout.setScreenHeight(bottom - top);
                }
            });
        }
    };
    /**
     * Computed in onShotEnd: false for the first clip, and for later clips true when the camera
     * state differs from the one saved at the first clip; it is passed to pauseRecord.
     */
    private boolean filterChanged = false;//视频文件中的滤镜是否发生改变
    /**
     * True from onShotStart until onShotPaused; setTimerDelay only starts the blinking timer text
     * while this is false.
     */
    private boolean isRecording = false;
    private boolean deleteIconFlag = false;
    /**
     * Set when the countdown starts and cleared by its finish or cancel; while true, swipes do not
     * change filters and onPause cancels the countdown.
     */
    private boolean isCountingDown = false;
    /**
     * Set when recording stops on a timeout; the next join broadcast then only triggers
     * concatClips, and a later broadcast carries the joined file.
     */
    private boolean waitingSpliceResult = false;
    /**
     * Checked when the first clip ends to report a theme "push shoot" once; onPause clears it.
     */
    private boolean themeShotPending = false;
    /**
     * Camera state captured when the first clip ends, used as the baseline for filterChanged on
     * later clips.
     */
    private int savedCameraState;
    /**
     * Drops rapid repeat taps on the confirm, filter and aging buttons so a double tap cannot join
     * twice or open two panels.
     */
    private ClickFilter clickGuard;
    private int lastThemeId = -1;
    /**
     * Filter built from the selected theme's cfg.json; onResume adds it back when the user filter
     * list has been emptied.
     */
    private FilterBean customFilter;

    /**
     * Null means no theme music; the music calls in onPause, onResume and setTimerDelay are
     * guarded by this path, not by musicPlayer.
     */
    private String themeMusicPath; // 主题音乐文件路径
    private MusicPlayer musicPlayer;
    private int filterMode;
    private boolean hasShotSinceStart;
    private long lastShotTime;

    /**
     * Keeps the screen on during a clip: acquired in onShotStart, released in onShotEnd and
     * onPause.
     */
    private ScreenWakeLock screenWakeLock;

    /**
     * initData sets it to false, and every aging-group visibility change reads it, so while it
     * stays false the group stays GONE.
     */
    private boolean agingVisible = false;
    /**
     * One-shot trigger: when onResume finds it at 0 it sets it to 1 and clicks the aging group
     * once.
     */
    private int autoClickState = -1;

    /**
     * Does nothing on the front camera. Otherwise it reports the mode being left, (2, 2) from
     * torch and (2, 1) from anything else, before the controller switches.
     */
    private void toggleFlash() {
        if (!cameraController.isFrontCamera()) {
            if (cameraController.getFlashMode().equals("flash_torch")) {
                ShootStatistics.reportCountDown(2, 2);
            } else {
                ShootStatistics.reportCountDown(2, 1);
            }
            cameraController.switchFlashMode();
        }

    }

    /**
     * Reports the facing being left ("1" when leaving front, "2" when leaving back) before
     * switching.
     */
    private void toggleCamera() {
        if (cameraController.isFrontCamera()) {
            ShootStatistics.reportFrontBack("1");
        } else {
            ShootStatistics.reportFrontBack("2");
        }
        cameraController.switchCameraFacing();
    }


    /**
     * The first tap ever stores the "clicked" flag and hides the red dot. An unpurchased user is
     * then sent to the subscribe page and the chooser does not open. A purchased user, a null
     * activity and every later tap open the age-filter chooser.
     */
    private void onAgingClick() {

        if (!prefs.getBoolean("key_has_click_old_filter", false)) {
            // 首次点击
            agingFlag.setVisibility(View.GONE);
            prefs.saveBooleanNow("key_has_click_old_filter", true);

            MainActivity lifecycleActivity = (MainActivity) getLifecycleActivity();
            if (lifecycleActivity != null && lifecycleActivity.getPurchaseState() == PurchaseState.NotPurchase) {
                SubscribeActivity.start(getLifecycleActivity(), SubscribeEntrance.AGE_CAMERA);
                DebugLog.debug("Aging", "未订阅用户首次点击变老滤镜，弹出订阅页");
                return;
            } else {
                DebugLog.debug("Aging", "已订阅用户，弹出底部");
            }
        } else {
            DebugLog.debug("Aging", "非首次点击，弹出底部");
        }
        showOldFilterChooser();
    }

    /**
     * Runs on every onStart. It gives the confirm, delete, right-side, top and bottom containers
     * 100 ms alpha fades for views that appear or disappear. LayoutTransition clones each animator
     * and retargets it at the child that changes, so confirmButton only serves as the template
     * target. The second transition object is shared by four containers.
     */
    private void setupLayoutTransitions() {
        PropertyValuesHolder pvh = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
        Animator disappearingTransition = ObjectAnimator.ofPropertyValuesHolder(confirmButton, pvh);

        disappearingTransition.setDuration(100);
        disappearingTransition.setInterpolator(new AccelerateDecelerateInterpolator());

        PropertyValuesHolder pvh1 = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
        Animator appearingTransition = ObjectAnimator.ofPropertyValuesHolder(confirmButton, pvh1);
        appearingTransition.setDuration(100);
        appearingTransition.setInterpolator(new AccelerateDecelerateInterpolator());
        LayoutTransition layoutTransition = new LayoutTransition();
        layoutTransition.setAnimator(LayoutTransition.APPEARING, appearingTransition);
        layoutTransition.setAnimator(LayoutTransition.DISAPPEARING, disappearingTransition);

        RelativeLayout bottom_layout = (RelativeLayout) rootView.findViewById(R.id.confirm_button_layout);
        bottom_layout.setLayoutTransition(layoutTransition);


        PropertyValuesHolder pvh2 = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
        Animator disappearingTransition2 = ObjectAnimator.ofPropertyValuesHolder(confirmButton, pvh2);

        disappearingTransition2.setDuration(100);
        disappearingTransition2.setInterpolator(new AccelerateDecelerateInterpolator());

        PropertyValuesHolder pvh3 = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
        Animator appearingTransition2 = ObjectAnimator.ofPropertyValuesHolder(confirmButton, pvh3);

        appearingTransition2.setDuration(100);
        appearingTransition2.setInterpolator(new AccelerateDecelerateInterpolator());
        LayoutTransition layoutTransition2 = new LayoutTransition();
        layoutTransition2.setAnimator(LayoutTransition.APPEARING, appearingTransition2);
        layoutTransition2.setAnimator(LayoutTransition.DISAPPEARING, disappearingTransition2);

        RelativeLayout bottom_layout2 = (RelativeLayout) rootView.findViewById(R.id.delete_button_layout);
        bottom_layout2.setLayoutTransition(layoutTransition2);

        LinearLayout bottom_layout3 = (LinearLayout) rootView.findViewById(R.id.right_button_layout);
        bottom_layout3.setLayoutTransition(layoutTransition2);

        LinearLayout topLayout = (LinearLayout) rootView.findViewById(R.id.main_shot_back_layout);
        topLayout.setLayoutTransition(layoutTransition2);

        RelativeLayout bottom_layout_top = (RelativeLayout) rootView.findViewById(R.id.main_shot_bottom_layout);
        bottom_layout_top.setLayoutTransition(layoutTransition2);

        // Despite its name this sets up the flash button's own fade transition, which depends on
        // the current camera facing.
        openGallery();


    }

    /**
     * Must run after initViews, because it uses cameraController, filterToast, shotButton,
     * agingGroup and agingFlag. It reapplies the stored filter, showing the name label unless that
     * filter is the original. It then registers both receivers and creates the shared toast, prefs
     * and click guard. Finally it subscribes to new-theme results and asks for a fresh one.
     */
    private void initData() {
        activity = (MainActivity) getLifecycleActivity();
        screenWakeLock = new ScreenWakeLock(activity);

        FilterManager.selectFilter(FilterManager.getSelectedFilterIndex());
        // Compares against the localized "original" filter name, so the label is skipped only for
        // the unfiltered look.
        boolean isOriginal = FilterManager.getSelectedFilterName().equals(getContext().getString(R.string.filter_original));
        applyFilterIndex(FilterManager.getSelectedIndex(), !isOriginal);

        spliceFinishReceiver = new SpliceFinishBroadcastReceiver();
        IntentFilter filter = new IntentFilter("action_video_save_suc");
        // From Android 13 on it is registered as not exported, so only this app can deliver
        // action_video_save_suc; the overload with flags does not exist before Android 8.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(spliceFinishReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(spliceFinishReceiver, filter);
        }

        openScreenReceiver = new OpenScreenBroadcastReceiver();
        IntentFilter filter_open_screen = new IntentFilter();
        filter_open_screen.addAction(Intent.ACTION_SCREEN_ON);
        // The screen-on receiver uses the plain overload in every version.
        activity.registerReceiver(openScreenReceiver, filter_open_screen);
        toast = Toast.makeText(WowApplication.getApplication(), "", Toast.LENGTH_SHORT);
        prefs = AppCore.getInstance().getPrefs();
        clickGuard = new ClickFilter();

        ThemeManager themeManager = ThemeManager.getInstance();
        // Decides whether to advertise a fetched theme. With no stored id (-1) it always goes on.
        // Otherwise it stops when the stored id equals the new id, the notified id equals the new
        // id, or the stored and notified ids match. For example, stored 5, notified -1 and new 7
        // match nothing, so the preview may show.
        themeManager.addNewThemeListener(new ThemeManager.NewThemeListener() {
            @Override
            public void onNewThemeLoaded(final NewThemeItemBean theme) {
                long prefThemeId = prefs.getLong("themes_last_id", -1L);//上一次获取的主题id
                // Read as an int and widened to long so it can be compared with the long theme
                // ids.
                long notifyId = prefs.getInt("notification_new_theme_id", -1);//上一次通知出来的主题id

                DebugLog.warn("NewTheme", "上次获取的新主题id为 ：" + prefThemeId + "(初始值为-1)");

                if (theme != null) {
                    DebugLog.warn("NewTheme", "获取到的新主题相关数据 : " + theme.toString());

                    if (prefThemeId != -1 && (prefThemeId == theme.getId() || notifyId == theme.getId() || prefThemeId == notifyId)) {
                        DebugLog.warn("NewTheme", "当前获取的新主题id和先前保存的新主题id一样，不显示新主题的notifcation和新主题效果图");
                    } else {
                        DebugLog.warn("NewTheme", "当前获取的新主题id和先前保存的新主题id不一致，显示新主题的notifcation和新主题效果图");
                        // Kept even when no preview is shown; the theme click handlers and
                        // onShotEnd read it later.
                        CameraFragment.this.newTheme = theme;
                        if (newTheme.getName() != null) {
                            // A theme folder named after the theme already in the theme directory
                            // means it was downloaded, so no preview is needed.
                            if (FileUtils2.isFileExists(StoragePaths.getThemeDir() + File.separator + theme.getName())) {
                                DebugLog.warn("NewTheme", "该主题：" + newTheme.getName() + "在本地文件夹存在，不显示新主题示意图");
                            } else {
                                DebugLog.warn("NewTheme", "该主题在本地不存在");

                                // The preview appears only while "main_show_notification_view" is
                                // true; both theme click handlers store false, which stops later
                                // previews.
                                boolean isShowed = prefs.getBoolean("main_show_notification_view", false);
                                DebugLog.warn("NewTheme", "是否点击过主题icon:" + !isShowed);
                                if (isShowed) {
                                    DebugLog.warn("NewTheme", "满足所有条件，开始显示新主题示意图");
                                    // The view changes are posted through runOnUiThread, so this
                                    // callback can arrive on any thread.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            themeGifView.setNotificationVisible(true);
                                            themeGifView.setRenderingsViewUrl(java.util.Collections.singletonList(theme.getDisplayIcon()));
                                        }
                                    });
                                } else {
                                    DebugLog.warn("NewTheme", "点击过主题icon了，不显示新主题示意图");
                                }
                            }
                        }
                    }
                }
            }
        });

        // Triggers the listener above once a theme result is available.
        themeManager.requestNewTheme(true, null);

        // Passes 500 narrowed to short, the type setSendProgressDelay takes.
        shotButton.setSendProgressDelay(((short) 500));

        // The aging entry is hidden here, and the red dot is reset with it.
        agingVisible = false;
        agingGroup.setVisibility(agingVisible ? View.VISIBLE : View.GONE);

        // 初始化红点状态
        agingFlag.setVisibility(View.GONE);

    }

    /**
     * Looks up every view and wires the camera. The dispatcher gets this fragment first, then the
     * controller is built on it, and only then does the focus overlay get the controller. Touches
     * on the overlay become taps, long presses and horizontal swipes.
     */
    private void initViews(Bundle savedInstanceState) {
        previewLayout = (CameraPreViewLayout) rootView.findViewById(R.id.main_shot_preview_layout);
        previewSurface = (GLSurfaceView) rootView.findViewById(R.id.main_shot_previewGLSurfaceView);

        focusOverlay = (FocusOverlay) rootView.findViewById(R.id.main_shot_focusOverLay);

        CameraDispatcher dispatcher = new CameraDispatcher();
        dispatcher.setShotController(this);

        cameraController = new CameraController(dispatcher, savedInstanceState, previewSurface, focusOverlay, 0);
        focusOverlay.setPreview(cameraController);

        // A tap always focuses, then reports "2" when focus is locked, "3" when clips exist and
        // "1" otherwise.
        focusOverlay.setOnTouchListener(new SwipeTouchListener(getContext()) {
            @Override
            public void onTap(int x, int y) {
                cameraController.focusAt(x, y);

                if (cameraController.isFocusLocked()) {
                    ShootStatistics.reportFocusing("2");
                } else if (progressBar.getClipSize() > 0) {
                    ShootStatistics.reportFocusing("3");
                } else {
                    ShootStatistics.reportFocusing("1");
                }
            }

            @Override
            public void onPress(int x, int y) {
                DebugLog.info("PreviewDbg", "ModeState:" + shotButton.getModeState());
                if (shotButton != null && shotButton.getModeState() == 2) {
                    cameraController.focusAt(x, y);
                    if (cameraController.isFocusLocked()) {
                        ShootStatistics.reportFocusing("2");
                    } else if (progressBar.getClipSize() > 0) {
                        ShootStatistics.reportFocusing("3");
                    } else {
                        ShootStatistics.reportFocusing("1");
                    }

                }

            }

            @Override
            public void onSwipeLeft() {
                // Filters change only on a clean screen: no recorded time, no countdown and
                // confirm not shown. Left swipe moves to the next filter and shows its name. The
                // choice is saved as the user's last filter only when no real theme (null or id 0)
                // is applied.
                if (shotButton.getRecordTime() == 0 && !isCountingDown && confirmButton.getVisibility() != View.VISIBLE) {

                    FilterManager.selectNextFilter();
                    applyFilterIndex(FilterManager.getSelectedIndex(), true);

                    if (themeItem == null || themeItem.getId() == 0) {
                        // 应用有效主题包时，不保存主题设置的滤镜
                        FilterManager.saveLastUsedFilter();
                    }
                    filterMode = 1;
                }
            }

            @Override
            public void onSwipeRight() {
                // Same gate as a left swipe, but it moves to the previous filter.
                if (shotButton.getRecordTime() == 0 && !isCountingDown && confirmButton.getVisibility() != View.VISIBLE) {
                    FilterManager.selectPreviousFilter();

                    applyFilterIndex(FilterManager.getSelectedIndex(), true);

                    if (themeItem == null || themeItem.getId() == 0) {
                        // 应用有效主题包时，不保存主题设置的滤镜
                        FilterManager.saveLastUsedFilter();
                    }
                    filterMode = 1;
                }

            }
        });

        progressBar = (ShotProgressBar) rootView.findViewById(R.id.main_shot_progress);
        recordTimeView = (RedDotView) rootView.findViewById(R.id.main_shot_record_time_view);
        // Created against the activity here but only attached to the root view when a countdown
        // starts.
        countDownView = new CountDownOverlay(getLifecycleActivity());

        confirmButton = (ClickScaleImageView) rootView.findViewById(R.id.main_shot_confirm_button);
        countDownButton = (ImageView) rootView.findViewById(R.id.iv_record_count_down);
        shotButton = (ShotButton) rootView.findViewById(R.id.main_shot_btn);
        switchCameraButton = (ImageView) rootView.findViewById(R.id.main_shot_switch_img);

        filterSwitchButton = (ImageView) rootView.findViewById(R.id.shot_filter_switch);

        backButton = (ImageView) rootView.findViewById(R.id.main_shot_back_img);
        deleteButton = (ImageView) rootView.findViewById(R.id.main_shot_delete_img);
        flashButton = (ClickScaleImageView) rootView.findViewById(R.id.main_shot_flash);
        bottomLayout = rootView.findViewById(R.id.main_shot_bottom_layout);

        themeGifView = (ThemeGifView) rootView.findViewById(R.id.main_shot_theme_gif_view);

        deleteClipDialog = new Confirm1Dialog(getLifecycleActivity(), true);
        deleteShotDialog = new Confirm1Dialog(getLifecycleActivity(), true);

        // Clears the background so only the flash icon shows.
        flashButton.setBackgroundColor(Color.TRANSPARENT);

        filterToast = (TextView) rootView.findViewById(R.id.main_shot_filter_toast);
        animBgView = (AnimBgImageView) rootView.findViewById(R.id.anim_Bg);

        noFaceTip = (TextView) rootView.findViewById(R.id.main_no_face_detect_tip);
        agingGroup = rootView.findViewById(R.id.shot_aging_group);
        agingFlag = rootView.findViewById(R.id.shot_aging_flag);
    }

    /**
     * True only when the theme carries no filter, music, animated background or face sticker path.
     * The theme handler then restores the user's earlier filter instead of forcing the original.
     */
    private boolean isThemeEmpty(VideoThemeItemBean currObj) {
        return currObj.getFilterPath() == null && currObj.getMusicPath() == null && currObj.getAnimBgPath() == null && currObj.getFaceStickerPath() == null;
    }

    /**
     * Pauses the preview, then opens the age-filter chooser. At level 0 it first applies level 1
     * so the chooser opens with an effect, and it refreshes any chooser already attached. It hides
     * the capture controls while the chooser is open.
     */
    private void showOldFilterChooser() {
        cameraController.pausePreview();

        ShootStatistics.reportOldEnter(AgeFilter.INSTANCE.getLevel(), activity.getPurchaseState() == PurchaseState.Purchased);

        if (AgeFilter.INSTANCE.getLevel() == 0) {
            applyOldFilterLevel(1);

            OldFilterChooseFragment fragment = (OldFilterChooseFragment)
                    getFragmentManager().findFragmentByTag(OldFilterChooseFragment.class.getName());
            if (fragment != null) {
                fragment.refreshAdapter();
            }
        }

        setControlsVisible(false);

        openFragment(OldFilterChooseFragment.class, null);
    }

    /**
     * Returns the screen to "nothing recorded": clears shot button data and pause points, resets
     * the controller's recording and dims the confirm button. It shows the filter, theme and aging
     * entries again and re-enables the countdown. Used after a join fails.
     */
    private void resetRecordUi() {
        shotButton.clearRecordData();
        shotButton.resetPauseMarks();
        progressBar.deleteAllPausePoints();
        cameraController.resetRecording();
        recordTimeView.setVisibility(View.INVISIBLE);
        confirmButton.setClickable(false);
        confirmButton.setImageResource(R.drawable.shot_next_new_notcli);


        filterSwitchButton.setVisibility(View.VISIBLE);
        agingGroup.setVisibility(agingVisible ? View.VISIBLE : View.GONE);
        themeGifView.setVisibility(View.VISIBLE);
        countDownButton.setClickable(true);
        countDownButton.setAlpha(1f);
    }

    /**
     * Must run after initViews and initData, since it uses the dialogs, toast and screenWakeLock
     * those create. Routes taps to onClick and installs listeners for the shot button, progress
     * bar, both dialogs, flash and confirm touches, and theme entries.
     */
    private void bindListeners() {
        confirmButton.setOnClickListener(this);
        confirmButton.setClickable(false);
        switchCameraButton.setOnClickListener(this);
        filterSwitchButton.setOnClickListener(this);

        backButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        flashButton.setOnClickListener(this);
        countDownButton.setOnClickListener(this);
        shotButton.setOnClickListener(this);
        themeGifView.setOnClickListener(this);
        agingGroup.setOnClickListener(this);

        // 用于计算预览画面的大小
        rootView.addOnLayoutChangeListener(onLayoutChangeListener);

        shotButton.setOnShotListener(new ShotButton.ShotListener() {
            @Override
            public void onShotEnd(boolean timeout) {
                //持续亮屏关闭
                screenWakeLock.release();

                confirmButton.setVisibility(View.VISIBLE);
                themeGifView.hideNotification();

                if (timeout) {
                    finishRecording();
                    DebugLog.warn(TAG, "on time out continue to click");
                } else {
                    if (progressBar.getClipSize() == 0) {
                        // recording first clip
                        filterChanged = false;
                        savedCameraState = cameraController.getCameraState();
                        if (themeShotPending && themeItem != null && themeItem.getId() != 0
                                && lastThemeId == themeItem.getId()) {
                            ShootStatistics.reportPushShoot();
                            themeShotPending = false;
                        }
                    } else {
                        filterChanged = savedCameraState != cameraController.getCameraState();
                    }

                    shotButton.endShot();
                    onShotPaused();
                }

                // Storing the id makes the theme listener's "same id" check hide this theme's
                // notification next time.
                if (newTheme != null) {
                    prefs.saveLongNow("themes_last_id", newTheme.getId());
                }


                if (progressBar.getClipSize() == 0 && themeItem != null && themeItem.getName() != null) {
                    ShootStatistics.reportThemeShoot(themeItem.getId(), themeItem.getName());

                    // The theme's own filter is reported only when the user has not picked a user
                    // filter.
                    if (!FilterManager.isUserFilterSelected()) {
                        ShootStatistics.reportThemeFilterChange(themeItem.getId(),
                                FilterManager.getSelectedFilterName(),
                                FilterManager.getSelectedFilter().getFilterType(),
                                FilterManager.getSelectedFilter().getFilterId());
                    }
                }


            }

            @Override
            public void onShotStart(long elapsedTime, boolean timeout) {
                //持续亮屏开启
                screenWakeLock.acquire();

                isRecording = true;
                cameraController.startRecord();
                progressBar.addPausePoint(elapsedTime);

                deleteButton.setVisibility(View.VISIBLE);
                recordTimeView.setVisibility(View.VISIBLE);
                recordTimeView.setBlinking(false);
                switchCameraButton.setVisibility(View.VISIBLE);
                countDownButton.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
                flashButton.setVisibility(View.VISIBLE);
                confirmButton.setVisibility(View.VISIBLE);
                shotButton.refreshTime();
                recordTimeView.setText(shotButton.formatTime(shotButton.getRecordTime()));

                if (timeout) {
                    cameraController.stopCamera();
                    waitingSpliceResult = true;
                    shotButton.stopRecording();
                    LoadingView.getInstance(getContext().getApplicationContext())
                            .show(rootView, null);//显示Loading

                    // ShotToggle(false) is posted whenever recording is finalised; finishRecording
                    // and the join receiver post the matching true or false.
                    EventBus.getDefault().post(new ShotToggle(false));
                    countDownButton.setClickable(false);
                    ShootStatistics.reportFullTime(shotButton.getTotalShotTime(), progressBar.getClipSize());
                } else {
                    countDownButton.setClickable(true);
                }

                // Clears the animated background when a clip starts; setTimerDelay decides later
                // whether it fades out or restarts.
                animBgView.clearAnim();

            }

            @Override
            public void onShotProgress(float current, String cSecond) {
                recordTimeView.setText(cSecond);
                progressBar.setProgress(current);
                if (shotButton.getRecordTime() > 3000L) {
                    if (!confirmButton.isClickable()) {
                        confirmButton.setClickable(true);
                        confirmButton.setImageResource(R.drawable.shot_next_new_cli);
                        confirmButton.setAlpha(1f);
                    }
                } else {
                    confirmButton.setClickable(false);
                }
            }


        });
        // A new pause point posts ShotFlag(true) and shows delete. Clearing all points posts
        // ShotFlag(false), hides the timer, delete and confirm, and fades any animated background.
        progressBar.setOnShotProgressListener(new ShotProgressBar.OnShotProgressListener() {
            @Override
            public void onPausePointAdded() {
                progressBar.resetTick();
                EventBus.getDefault().post(new ShotFlag(true));
                deleteButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPausePointsCleared() {
                //重置进度条显示
                recordTimeView.setVisibility(View.INVISIBLE);
                recordTimeView.setBlinking(false);
                deleteButton.setVisibility(View.INVISIBLE);
                progressBar.resetTick();

                shotButton.refreshTime();

                EventBus.getDefault().post(new ShotFlag(false));
                confirmButton.setVisibility(View.INVISIBLE);

                if (animBgView.getVisibility() == View.VISIBLE) {
                    animBgView.fadeOut(false);
                }

            }
        });


        // Confirming removes only the last clip from the controller, shot button and progress bar.
        // Under 3000 ms left, confirm is locked again. At exactly zero the pre-recording controls
        // come back. Theme music is moved to the remaining length, so 7000 ms left seeks to 7000
        // and none left seeks to 0.
        deleteShotDialog.setConfirmListener(new CommonConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                if (deleteIconFlag) {
                    deleteButton.setImageResource(R.drawable.ic_delete_black);
                } else {
                    deleteButton.setImageResource(R.drawable.ic_delete_new);
                }

                cameraController.deleteRecord();
                shotButton.resetShotState();
                shotButton.refreshTime();

                progressBar.deleteLastPausePoint();

                if (shotButton.getRecordTime() < 3000L) {
                    confirmButton.setClickable(false);
                    confirmButton.setImageResource(R.drawable.shot_next_new_notcli);
                }
                recordTimeView.setText(shotButton.formatTime(shotButton.getRecordTime()));
                countDownButton.setAlpha(1f);
                countDownButton.setClickable(true);

                if (shotButton.getRecordTime() == 0) {
                    filterSwitchButton.setVisibility(View.VISIBLE);
                    themeGifView.setVisibility(View.VISIBLE);
                    agingGroup.setVisibility(agingVisible ? View.VISIBLE : View.GONE);

                    lastShotTime = System.currentTimeMillis();
                    hasShotSinceStart = true;
                }

                if (themeMusicPath != null && musicPlayer != null) {
                    if (shotButton.getRecordTime() == 0) {
                        musicPlayer.seek(0);
                    } else {
                        musicPlayer.seek(shotButton.getRecordTime());
                    }
                }

                // When clips remain the animated background is paused at its current frame rather
                // than faded.
                if (animBgView.getVisibility() == View.VISIBLE && progressBar.getClipSize() != 0) {
                    animBgView.pauseAnim();
                }
            }

            @Override
            public void onBack() {
                progressBar.resetTick();
            }

            @Override
            public void onCancel() {
                progressBar.resetTick();
            }
        });


        // Confirm discards every clip, rewinds theme music and closes the activity with result
        // 172, the same result as leaving with nothing recorded; cancel only reports "2".
        deleteClipDialog.setDismissCallback(new CommonConfirmDialog.DismissCallback() {
            @Override
            public void onResult(boolean confirmClicked) {
                if (confirmClicked) {
                    ShootStatistics.reportBackPopup("1");
                    shotButton.clearRecordData();
                    shotButton.resetPauseMarks();
                    progressBar.deleteAllPausePoints();
                    cameraController.resetRecording();

                    recordTimeView.setVisibility(View.INVISIBLE);
                    confirmButton.setClickable(false);
                    confirmButton.setImageResource(R.drawable.shot_next_new_notcli);
                    countDownButton.setClickable(true);
                    countDownButton.setAlpha(1f);
                    filterSwitchButton.setVisibility(View.VISIBLE);
                    themeGifView.setVisibility(View.VISIBLE);

                    if (themeMusicPath != null && musicPlayer != null) {
                        musicPlayer.seek(0);
                    }

                    activity.setResult(172);
                    activity.finish();
                } else {
                    ShootStatistics.reportBackPopup("2");
                }
            }
        });

        // Reports taps on the flash button while it is unclickable, which hideControls sets on the
        // front camera.
        flashButton.setTouchListener(new ClickScaleImageView.TouchListener() {
            @Override
            public void onTouchDown() {
                if (!flashButton.isClickable()) {
                    ShootStatistics.reportCountDown(1, 0);
                }
            }

            @Override
            public void onTouchUp() {

            }
        });

        // A tap on the still-locked confirm button explains the minimum length, unless the loading
        // view is showing.
        confirmButton.setTouchListener(new ClickScaleImageView.TouchListener() {
            @Override
            public void onTouchDown() {
                if (!confirmButton.isClickable() && LoadingView.getInstance(getContext().getApplicationContext()).isIdle()) {
                    toast.setText(getContext().getString(R.string.confirm_click_tips));
                    toast.show();
                }
            }

            @Override
            public void onTouchUp() {

            }
        });

        // Both entries report the visit, hide the notification and store false for the preview
        // flag before opening the theme list. When a new theme is known, its id is passed along
        // with click_new_theme true for the preview image and false for the icon.
        themeGifView.setOnThemeItemClickListener(new ThemeGifView.OnThemeItemClickListener() {
            @Override
            public void onRenderingsClick() {
                ShootStatistics.reportThemeEnter(themeGifView.getNotificationFlag());
                themeGifView.hideNotification();
                DebugLog.warn("NewTheme", "隐藏新主题的Notification");
                prefs.saveBooleanNow("main_show_notification_view", false);
                if (newTheme != null) {

                    ShootStatistics.reportThemePic(newTheme.getId(), newTheme.getName());
                    prefs.saveLongNow("themes_last_id", newTheme.getId());

                    Bundle bundle = new Bundle();
                    bundle.putLong("new_theme_id", newTheme.getId());
                    bundle.putBoolean("click_new_theme", true);
                    activity.openFragment(VideoThemeFragment.class, bundle);

                    DebugLog.warn("NewTheme", "点击了新主题icon的效果图，将当前保存的新主题id设置为：" + newTheme.getId());

                } else {
                    DebugLog.warn("NewTheme", "点击了新主题icon的效果图");
                    activity.openFragment(VideoThemeFragment.class, null);
                }

            }

            @Override
            public void onThemeClick() {

                ShootStatistics.reportThemeEnter(themeGifView.getNotificationFlag());
                themeGifView.hideNotification();
                prefs.saveBooleanNow("main_show_notification_view", false);
                if (newTheme != null) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("new_theme_id", newTheme.getId());
                    bundle.putBoolean("click_new_theme", false);
                    activity.openFragment(VideoThemeFragment.class, bundle);

                    prefs.saveLongNow("themes_last_id", newTheme.getId());
                    DebugLog.warn("NewTheme", "点击了新主题icon，将当前保存的新主题id设置为：" + newTheme.getId());
                    DebugLog.warn("NewTheme", "隐藏新主题的Notification");
                } else {
                    activity.openFragment(VideoThemeFragment.class, null);
                }
            }

        });
    }

    /**
     * True forces full brightness; false gives brightness back to the system setting.
     */
    private void setScreenBrightness(boolean brightFlag) {
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        if (brightFlag) {
            layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        } else {
            layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        }
        Window window = activity.getWindow();
        window.setAttributes(layoutParams);
    }

    /**
     * Always sends the index to the controller. With showToast set, the label shows the filter
     * name and its fade is rescheduled for 600 ms later. Removing the pending task first means
     * quick repeated swipes restart the 600 ms wait instead of hiding the label early.
     */
    private void applyFilterIndex(int index, boolean showToast) {
        cameraController.setFilterIndex(index);

        if (showToast) {
            // Cancelling runs onAnimationCancel, which sets the label GONE and alpha 1; the next
            // line makes it visible again.
            filterToast.animate().cancel();
            filterToast.setVisibility(View.VISIBLE);
            filterToast.setText(FilterManager.getFilterName(index));

            ThreadUtils.removeFromMain(hideFilterToastTask);
            ThreadUtils.runOnMainDelayed(hideFilterToastTask, 600);
        }

    }

    /**
     * Applies the age level and shows its name. Level 0 unlocks the shot button; any other level
     * locks it only for users who have not paid. Paid users keep whatever lock state they already
     * had.
     */
    private void applyOldFilterLevel(int index) {
        cameraController.setOldFilterLevel(index);

        boolean subscribed = FaceDetectHelper.hasPaid();
        DebugLog.debug("FaceDetect", "切换滤镜，检测当前是否已付费：" + subscribed);

        if (index == 0) {
            shotButton.setAgingLock(false);
        } else {
            if (!subscribed) {
                shotButton.setAgingLock(true);
            }
        }

        filterToast.animate().cancel();
        filterToast.setVisibility(View.VISIBLE);
        filterToast.setText(getResources().getString(AgeFilter.INSTANCE.getNameResId()));

        ThreadUtils.removeFromMain(hideFilterToastTask);
        ThreadUtils.runOnMainDelayed(hideFilterToastTask, 600);
    }

    /**
     * Torch and on share the "on" icon, any other mode except auto gets the "off" icon, and auto
     * leaves the current icon alone. Alpha goes back to 1 first because hideControls dims it on
     * the front camera.
     */
    private void updateFlashIcon(String flashMode) {
        flashButton.setAlpha(1f);
        if ("flash_torch".equals(flashMode)) {
            flashButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.main_top_flash_on));
        } else if ("flash_on".equals(flashMode)) {
            flashButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.main_top_flash_on));
        } else if (!"flash_auto".equals(flashMode)) {
            flashButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.main_top_flash_off));
        }
    }

    /**
     * With clips recorded, back asks before discarding. With none it closes at once with result
     * 172 and the exit animation; both paths report the back press.
     */
    private void onBackPressedAction() {
        if (progressBar.getClipSize() > 0) {
            showDeleteClipDialog();
        } else {
            activity.setResult(172);
            activity.finish();
            activity.overridePendingTransition(0, R.anim.video_select_exit);
        }
        ShootStatistics.reportBack();
    }

    /**
     * Ends the session. It posts ShotToggle(false), stops the timer and reports the age level: 1
     * as "20", 2 as "40", 3 as "60", anything else as "0". Without a record error it shows loading
     * and starts concatClips, whose result comes back through SpliceFinishBroadcastReceiver. After
     * an error it posts ShotToggle(true), shows an error toast and resets the screen. The camera
     * stops in both cases.
     */
    private void finishRecording() {
        EventBus.getDefault().post(new ShotToggle(false));

        pauseRecordTimer();


        // 上报老滤镜
        if (AgeFilter.INSTANCE.getLevel() != 0) {
            String degree = "";
            switch (AgeFilter.INSTANCE.getLevel()) {
                case 1:
                    degree = "20";
                    break;
                case 2:
                    degree = "40";
                    break;
                case 3:
                    degree = "60";
                    break;
                default:
                    degree = "0";
            }
            MainActivity lifecycleActivity = (MainActivity) getLifecycleActivity();
            ShootStatistics.reportOldSave(
                    degree,
                    lifecycleActivity != null && lifecycleActivity.getPurchaseState() == PurchaseState.Purchased);
        }

        if (!cameraController.hasRecordError()) {
            LoadingView.getInstance(getContext().getApplicationContext()).show(rootView, null);
            cameraController.concatClips();

            recordTimeView.setBlinking(false);
            // Length is reported in seconds with a trailing "s"; 4500 ms becomes "4.5s".
            ShootStatistics.reportShootFinish(shotButton.getRecordTime() / 1000.0F + "s", "" + progressBar.getClipSize());
            confirmButton.setClickable(false);
        } else {
            EventBus.getDefault().post(new ShotToggle(true));

            ToastUtils.makeEventToast(getLifecycleActivity(), getString(R.string.open_file_error), false);
            resetRecordUi();
        }


        cameraController.stopCamera();
        if (animBgView.getVisibility() == View.VISIBLE) {
            animBgView.reset();
        }
    }

    private void onDeleteClick() {
        showDeleteShotDialog();
    }

    /**
     * Zero stops the shot button ticking and pauses theme music. Any other value blinks the timer
     * text if no clip is running and starts ticking. If the button is not paused, it fades the
     * animated background before the first clip and restarts it for later clips. Theme music seeks
     * to 0 when nothing is recorded and resumes otherwise.
     */
    @Override
    public void setTimerDelay(long delayMillis) {
        if (delayMillis == 0) {
            shotButton.setTicking(false);
            if (themeMusicPath != null) {
                musicPlayer.pause();
            }
        } else {
            if (!isRecording) {
                recordTimeView.setVisibility(View.VISIBLE);
                recordTimeView.setBlinking(true);
            }

            if (!shotButton.isPaused()) {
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

            shotButton.setTicking(true);
            if (themeMusicPath != null) {
                if (shotButton.getRecordTime() == 0) {
                    musicPlayer.seek(0);
                } else {
                    musicPlayer.play();
                }
            }
        }

    }

    @Override
    public void showFilterPanel() {

    }

    @Override
    public void cancelCountdown() {

    }

    @Override
    public void switchCamera() {

    }

    @Override
    public boolean isRecording() {
        return false;
    }

    @Override
    public void hideMenu() {

    }

    @Override
    public boolean isFrontCamera() {
        return cameraController.isFrontCamera();
    }

    @Override
    public boolean isCountingDown() {
        return isCountingDown;
    }

    /**
     * Runs 500 ms later on the main thread. On the front camera flash is shown off, half
     * transparent and unclickable. On the back camera it is clickable with the icon for the
     * current mode, and it is hidden while focus is locked or the camera is busy. Only the
     * back-camera path resets screen brightness to the system value.
     */
    @Override
    public void hideControls() {
        ThreadUtils.runOnMainDelayed(new Runnable() {
            @Override
            public void run() {
                if (cameraController.isFrontCamera()) {
                    flashButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.main_top_flash_off));
                    flashButton.setAlpha(0.5f);
                    flashButton.setClickable(false);
                } else {
                    flashButton.setClickable(true);
                    updateFlashIcon(cameraController.getFlashMode());
                    if (cameraController.isFocusLocked() || cameraController.isCameraBusy()) {
                        if (flashButton != null) {
                            flashButton.setVisibility(View.INVISIBLE);
                        }
                    }
                    // 还原亮度
                    setScreenBrightness(false);
                }
            }
        }, 500);
    }

    @Override
    public void setShutterEnabled(boolean enabled) {

    }

    @Override
    public void startCapture() {
    }

    @Override
    public Handler getMainHandler() {
        return null;
    }

    @Override
    public void playShutterSound() {

    }

    @Override
    public FragmentActivity getHostActivity() {
        return getLifecycleActivity();
    }

    /**
     * Returns the application context rather than the activity, so everything fetched through
     * getContext here (strings, drawables, toasts, loading view) is application-scoped; dialogs
     * are built from getLifecycleActivity instead.
     */
    @Override
    public Context getContext() {
        return activity != null ? activity.getApplication() : WowApplication.getApplication();
    }

    @Override
    public void onCaptureDone() {

    }

    /**
     * Only refreshes the flash controls through hideControls.
     */
    @Override
    public void notifyFileSaved(String path, boolean relaunchCamera) {
        hideControls();
    }

    @Override
    public void resetCountdown() {

    }

    @Override
    public boolean isFilterShowing() {
        return false;
    }

    /**
     * Undoes startRecordWithPermission's hiding. Filter, aging and theme entries come back only
     * when nothing is recorded, confirm and delete only when some time is recorded, and the timer
     * text only when clips exist. Then it reports the cancel.
     */
    public void onCountDownCancel() {
        isCountingDown = false;
        countDownTimer.cancel();
        countDownView.dismiss();
        countDownButton.setVisibility(View.VISIBLE);
        shotButton.setVisibility(View.VISIBLE);
        flashButton.setVisibility(View.VISIBLE);
        switchCameraButton.setVisibility(View.VISIBLE);

        if (shotButton.getRecordTime() == 0) {
            filterSwitchButton.setVisibility(View.VISIBLE);
            agingGroup.setVisibility(agingVisible ? View.VISIBLE : View.GONE);
            themeGifView.setVisibility(View.VISIBLE);
        }

        progressBar.setVisibility(View.VISIBLE);

        if (shotButton.getRecordTime() > 0) {
            confirmButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
        }

        backButton.setVisibility(View.VISIBLE);
        DebugLog.info("DBG", "onCountDownCancel: VISIBLE");

        if (progressBar.getClipSize() > 0) {
            recordTimeView.setVisibility(View.VISIBLE);
        }
        ShootStatistics.reportCountdownTwo();
    }


    /**
     * Stops the timer blink and pauses the shot button's clock; used when joining begins.
     */
    public void pauseRecordTimer() {
        recordTimeView.stopBlinking();
        shotButton.pauseRecording();
    }

    /**
     * Installs a 100 ms fade on the flash container. On the front camera it fades between 0 and
     * 0.5, matching the half-transparent disabled look from hideControls; on the back camera it
     * fades between 0 and 1.
     */
    @Override
    public void openGallery() {

        Animator disappearingTransition;
        Animator appearingTransition;

        if (cameraController.isFrontCamera()) {
            PropertyValuesHolder pvh = PropertyValuesHolder.ofFloat("alpha", 0.5f, 0f);
            disappearingTransition = ObjectAnimator.ofPropertyValuesHolder(flashButton, pvh);

            PropertyValuesHolder pvh1 = PropertyValuesHolder.ofFloat("alpha", 0f, 0.5f);
            appearingTransition = ObjectAnimator.ofPropertyValuesHolder(flashButton, pvh1);

        } else {
            PropertyValuesHolder pvh = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
            disappearingTransition = ObjectAnimator.ofPropertyValuesHolder(flashButton, pvh);

            PropertyValuesHolder pvh1 = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
            appearingTransition = ObjectAnimator.ofPropertyValuesHolder(flashButton, pvh1);
        }
        disappearingTransition.setDuration(100);
        disappearingTransition.setInterpolator(new AccelerateDecelerateInterpolator());
        appearingTransition.setDuration(100);
        appearingTransition.setInterpolator(new AccelerateDecelerateInterpolator());

        LayoutTransition layoutTransition = new LayoutTransition();
        layoutTransition.setAnimator(LayoutTransition.APPEARING, appearingTransition);
        layoutTransition.setAnimator(LayoutTransition.DISAPPEARING, disappearingTransition);

        RelativeLayout flash_button_layout = (RelativeLayout) rootView.findViewById(R.id.flash_button_layout);
        flash_button_layout.setLayoutTransition(layoutTransition);
    }

    /**
     * Hides or shows the shot button and the filter, theme and aging entries together while a side
     * panel is open; the aging group is still GONE whenever agingVisible is false.
     */
    public void setControlsVisible(boolean visible) {
        if (!visible) {
            shotButton.setVisibility(View.INVISIBLE);

            themeGifView.setVisibility(View.INVISIBLE);
            filterSwitchButton.setVisibility(View.INVISIBLE);
            agingGroup.setVisibility(agingVisible ? View.INVISIBLE : View.GONE);
        } else {
            shotButton.setVisibility(View.VISIBLE);

            themeGifView.setVisibility(View.VISIBLE);
            filterSwitchButton.setVisibility(View.VISIBLE);
            agingGroup.setVisibility(agingVisible ? View.VISIBLE : View.GONE);
        }


    }

    /**
     * Stops any previous player and builds a new one for the path; playback itself is started
     * later by onResume or setTimerDelay.
     */
    public void startMusic(String musicPath) {
        themeMusicPath = musicPath;
        if (musicPlayer != null) {
            musicPlayer.stop();
        }

        musicPlayer = new MusicPlayer(themeMusicPath, true);
    }

    public void showDeleteClipDialog() {
        deleteClipDialog.setMessageGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        deleteClipDialog.setConfirmText(R.string.discard);
        deleteClipDialog.setCancelText(R.string.cancel);
        deleteClipDialog.setTitleText(R.string.delete_clip_dialog_title);
        deleteClipDialog.setMessageText(R.string.delete_clip_dialog_desc);
        deleteClipDialog.show();
    }

    public void showDeleteShotDialog() {
        deleteShotDialog.setMessageGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        deleteShotDialog.setConfirmText(R.string.shot_delete_dialog_confirm);
        deleteShotDialog.setCancelText(R.string.shot_delete_dialog_cancel);
        deleteShotDialog.setTitleText(R.string.shot_delete_dialog_content);
        deleteShotDialog.show();
    }

    @Override
    public void setFilterIndex(int newFilterIndex) {

    }

    /**
     * Ends the current clip. It pauses the recorder, passing filterChanged, and hides every
     * control except the shot button and bar until the clip is handled. It clears isRecording and
     * reports the tap, the age level and, for any filter other than "Original", the filter's name,
     * intensity and type.
     */
    public void onShotPaused() {//暂停录制

        recordTimeView.onResume();
        cameraController.pauseRecord(false, filterChanged);

        progressBar.resetTick();
        switchCameraButton.setVisibility(View.INVISIBLE);

        filterSwitchButton.setVisibility(View.INVISIBLE);
        agingGroup.setVisibility(agingVisible ? View.INVISIBLE : View.GONE);
        themeGifView.setVisibility(View.INVISIBLE);
        if (countDownButton.getVisibility() != View.INVISIBLE) {
            countDownButton.setVisibility(View.INVISIBLE);
        }
        backButton.setVisibility(View.INVISIBLE);
        flashButton.setVisibility(View.INVISIBLE);

        if (deleteIconFlag) {
            deleteButton.setImageResource(R.drawable.ic_delete_black);
        } else {
            deleteButton.setImageResource(R.drawable.ic_delete_new);
        }

        deleteButton.setVisibility(View.INVISIBLE);

        isRecording = false;

        ShootStatistics.reportTapShoot();

        // 上报老滤镜
        if (AgeFilter.INSTANCE.getLevel() != 0) {
            ShootStatistics.reportFilterUsedLevel(AgeFilter.INSTANCE.getLevel());
        }

        if (FilterManager.getSelectedFilterName().equals("Original")) {
            return;
        } else {
            ShootStatistics.reportFilterUsed(FilterManager.getFilterName(FilterManager.getSelectedIndex()), FilterManager.getSelectedFilter().getIntensity(),
                    FilterManager.getSelectedFilter().getFilterType(),
                    FilterManager.getSelectedFilter().getNameResId());
        }
    }


    @Override
    public boolean isPreviewing() {
        return false;
    }

    /**
     * Used here only to resume the animated background.
     */
    @Override
    public void resetZoom() {
        animBgView.resumeAnim();
    }

    /**
     * Any tap except on delete first cancels a pending delete highlight. Back is handled before
     * the permission check, so it works even without the camera permission. While
     * PermissionUtils.permissionRequested is set and the activity exists, any other tap asks for
     * the camera permission (or shows the explanation dialog before Android 6) and stops there.
     */
    @Override
    public void onClick(View view) {
        if (!view.equals(deleteButton)) {
            cancelDeleteClip();
        }
        if (view.equals(backButton)) {
            onBackPressedAction();
        } else if (PermissionUtils.permissionRequested) {
            MainActivity hostActivity = activity;
            if (hostActivity != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    DebugLog.info("DBG ", " ---申请相机权限---- ");
                    ActivityCompat.requestPermissions(activity, new String[]{"android.permission.CAMERA"},
                            PermissionUtils.cameraRequestCode);
                } else {
                    PermissionUtils.showPermissionDialog(hostActivity, new CommonConfirmDialog.DismissCallback() {
                        @Override
                        public void onResult(boolean confirmClicked) {
                            if (!confirmClicked) {
                                DebugLog.info("DBG ", " ---用户点击取消，回到主页面---- ");
                                PermissionUtils.permissionRequested = true;
                            } else {
                                DebugLog.info("DBG ", " ---用户点击设置，跳转到设置页---- ");
                                PermissionUtils.openAppSettings(activity, PermissionUtils.cameraRequestCode);
                                PermissionUtils.permissionRequested = false;
                            }
                        }
                    }, PermissionUtils.cameraRequestCode);
                }
                return;
            }
        }
        if (view.equals(switchCameraButton)) {
            toggleCamera();
        } else if (view.equals(confirmButton)) {
            if (!clickGuard.isFastClick(confirmButton)) {
                finishRecording();
            }
        } else if (view.equals(deleteButton)) {
            onDeleteClick();
        } else if (view.equals(flashButton)) {
            toggleFlash();
        } else if (view.equals(countDownButton)) {
            // Countdown recording is refused while an age level is active for a user who has not
            // paid.
            if (AgeFilter.INSTANCE.getLevel() != 0 && !FaceDetectHelper.hasPaid()) {
                DebugLog.debug("FaceDetect", "使用了变老滤镜且不未订阅用户，不响应倒计时拍照");
                return;
            }
            startRecordWithPermission();
        } else if (view.equals(filterSwitchButton)) {
            if (!clickGuard.isFastClick(filterSwitchButton)) {
                ShootStatistics.reportFilterEnter();
                setControlsVisible(false);
                openFragment(CameraFilterFragment.class, null);
            }
        } else if (view.getId() != R.id.shot_theme_new_notification_img
                && view.getId() != R.id.shot_theme_renderings_view
                && view.getId() != R.id.shot_theme_img
                || !ClickUtils.canClick(R.id.shot_theme_new_notification_img, 200L)
                || !ClickUtils.canClick(R.id.shot_theme_renderings_view, 200L)
                || !ClickUtils.canClick(R.id.shot_theme_img, 200L)) {
            if (view.equals(agingGroup) && !clickGuard.isFastClick(agingGroup)) {
                onAgingClick();
            }
        } else {
            themeGifView.onItemClick(view);
            setControlsVisible(false);
        }
    }

    /**
     * Order matters: initViews creates the views and camera, initData uses them and creates the
     * dialogs' shared helpers, and bindListeners wires everything.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        this.rootView = (ViewGroup) inflater.inflate(R.layout.fragment_camera, container, false);
        initViews(savedInstanceState);
        initData();
        bindListeners();
        return this.rootView;
    }


    /**
     * Stores the animated background path and index list under the same keys the editor bundle
     * uses.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(ANIM_BG_PATH, animBgView.getAnimPath());
        outState.putIntegerArrayList(ANIM_BG_INDEX, animBgView.getIndexs());
    }

    @Override
    public void refreshPreview() {

    }

    /**
     * Sets confirm clickable from the current record time (3000 ms or more), starts the camera,
     * subscribes to EventBus and rebuilds the layout transitions; onStop undoes the camera and
     * EventBus steps.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (shotButton.getRecordTime() < 3000L) {//最小录制时间
            confirmButton.setClickable(false);
        } else {
            confirmButton.setClickable(true);
        }

        cameraController.startCamera();

        EventBusHelper.register(this);
        setupLayoutTransitions();
    }

    @Override
    public void onStop() {
        super.onStop();
        cameraController.stopCamera();
        EventBusHelper.unregisterIfRegistered(this);
    }

    /**
     * Remembers the current filter index so onResume can reselect it after the editor returns.
     */
    public void saveFilterIndex() {
        filterIndex = FilterManager.getSelectedIndex();
    }

    @Override
    public void savePhoto() {

    }

    /**
     * Releases the camera, unregisters both receivers from the same activity they were registered
     * on, and frees the animated background, shot button, bar and theme music. It also releases
     * the shared AgeFilter and ThemeManager instances.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.debug(TAG, "on Destroy");

        //移除相机，并停止相机
        cameraController.releaseCamera();

        activity.unregisterReceiver(spliceFinishReceiver);
        activity.unregisterReceiver(openScreenReceiver);

        animBgView.setVisibility(View.GONE);
        animBgView.setImageDrawable(null);
        animBgView.release();
        themeGifView.hideNotification();

        shotButton.release();
        progressBar.release();
        clearThemeMusic();


        AgeFilter.INSTANCE.release();
        ThemeManager.getInstance().release();
    }


    @Override
    public void setZoom(float zoomRatio) {

    }


    @Override
    public void updateThemeView() {

    }

    /**
     * Always clears the bar's tick and restores the normal delete icon; the return value only says
     * whether the tick was even before the reset.
     */
    public boolean cancelDeleteClip() {

        if (progressBar.isEvenTick()) {
            progressBar.resetTick();
            deleteButton.setImageResource(R.drawable.ic_delete_new);
            return true;
        } else {
            progressBar.resetTick();
            deleteButton.setImageResource(R.drawable.ic_delete_new);
            return false;
        }

    }

    /**
     * Pauses and stops the player, then drops both it and the path so every later music check sees
     * no theme music.
     */
    public void clearThemeMusic() {
        if (musicPlayer != null) {
            musicPlayer.pause();
            musicPlayer.stop();
            musicPlayer = null;
        }

        themeMusicPath = null;
    }

    @Override
    public void setFaceDetect(boolean hasFace) {

    }

    /**
     * The parameter means a face is present. The first false schedules the no-face report in 3000
     * ms. Later a false schedules it only when the previous call was true, so repeated falses add
     * nothing, and any true cancels the pending report. The tip shows while there is no face.
     */
    @Override
    public void setProgressVisible(final boolean visibility) {
        if (initialState && !visibility) {
            ThreadUtils.runOnMainDelayed(hideNoFaceTipTask, 3000);
            initialState = false;
        } else {
            if (noFaceTipHidden && !visibility) {
                ThreadUtils.runOnMainDelayed(hideNoFaceTipTask, 3000);
            } else if (visibility) {
                // 有人脸时，不论什么情况，都不统计。
                ThreadUtils.removeFromMain(hideNoFaceTipTask);
            }
        }

        noFaceTipHidden = visibility;

        ThreadUtils.runOnMain(() -> {
            // 有脸时不显示
            noFaceTip.setVisibility(visibility ? View.INVISIBLE : View.VISIBLE);
        });


    }

    @Override
    public boolean isFaceDetected() {
        return true;
    }

    @Override
    public Location getLocation() {
        return null;
    }

    @Override
    public void clearSelection() {

    }

    /**
     * Requests audio before counting down. When granted it attaches the countdown overlay, starts
     * the 3-second timer and hides every control. On a permanent denial it offers the app settings
     * page; otherwise it asks for the permission again.
     */
    public void startRecordWithPermission() {
        if (activity != null) {
            new AudioPermission(activity) {
                @Override
                public void onPermissionGranted() {
                    DebugLog.info("DBG ", " ---获取录音权限成功---- ");

                    isCountingDown = true;

                    countDownView.createView(rootView);
                    countDownView.attach();


                    countDownTimer.start();


                    shotButton.setVisibility(View.INVISIBLE);
                    recordTimeView.setVisibility(View.INVISIBLE);
                    flashButton.setVisibility(View.INVISIBLE);
                    switchCameraButton.setVisibility(View.INVISIBLE);

                    filterSwitchButton.setVisibility(View.INVISIBLE);
                    agingGroup.setVisibility(agingVisible ? View.INVISIBLE : View.GONE);
                    themeGifView.setVisibility(View.INVISIBLE);
                    countDownButton.setVisibility(View.INVISIBLE);
                    backButton.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.INVISIBLE);
                    deleteButton.setVisibility(View.INVISIBLE);
                    confirmButton.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onPermissionDenied(boolean denied, String permission) {
                    DebugLog.info("DBG ", " ---获取录音权限失败---- ");
                    if (denied) {
                        DebugLog.info("DBG ", " ---用户拒绝权限申请，弹出提示框---- ");
                        PermissionUtils.showPermissionDialog(activity, new CommonConfirmDialog.DismissCallback() {
                            @Override
                            public void onResult(boolean confirmClicked) {
                                if (!confirmClicked) {
                                    DebugLog.info("DBG ", " ---用户点击取消，不操作---- ");
                                } else {
                                    DebugLog.info("DBG ", " ---用户点击设置，跳转到设置页---- ");
                                    PermissionUtils.openAppSettings(activity, PermissionUtils.audioRequestCode);
                                }
                            }
                        }, PermissionUtils.audioRequestCode);
                    } else {
                        DebugLog.info("DBG ", " ---申请录音权限---- ");
                        ActivityCompat.requestPermissions(activity, new String[]{permission}, PermissionUtils.audioRequestCode);
                    }
                }
            }.request();
        }
    }

    @Override
    public void setGridVisible(boolean flag) {

    }

    /**
     * Applies the camera mode's width and height to the preview layout on the main thread.
     */
    @Override
    public void setCameraParams(final LabeledItem item) {

        final LabeledItem item1 = item;
        ThreadUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                previewLayout.applyCameraRatio(item1.mode.width, item1.mode.height);
            }
        });
    }

    @Override
    public void showCapturedBitmap(final Bitmap frameBitmap, final int formatIndex) {

    }

    @Override
    public void showGuide() {

    }

    public void onPreviewStarted() {

    }

    public boolean isPhotoMode() {
        return false;
    }

    /**
     * When the event is enabled, the last clip is removed from the shot button, the progress bar
     * and the controller, in the same way as confirming deleteShotDialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShotOption(ShotOption event) {
        if (event.getEnabled()) {
            shotButton.resetShotState();
            progressBar.deleteLastPausePoint();
            cameraController.deleteRecord();
        }
    }

    /**
     * Reports a failed shot with the event's label and tells the user the video could not be
     * opened.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNoMixFailShot(TextTag textTag) {
        ShootStatistics.reportShootFail(1, textTag.getLabel());
        Toast.makeText(getContext(), R.string.video_edit_open_failed, Toast.LENGTH_SHORT).show();
    }


    /**
     * Releases the wake lock, pauses camera and clock, and stops the theme icon animation. A
     * running countdown is cancelled so it cannot finish in the background, and theme music is
     * paused.
     */
    @Override
    public void onPause() {
        super.onPause();

        screenWakeLock.release();
        themeShotPending = false;
        cameraController.pauseCamera();
        shotButton.pauseRecording();
        themeGifView.stopAnimation();


        if (isCountingDown) {
            onCountDownCancel();
        }
        if (themeMusicPath != null) {
            musicPlayer.pause();
        }

    }

    /**
     * Resumes camera and icon animation and restores controls from the recorded state. The
     * countdown is usable below 15000 ms and dimmed to 0.5 from 15000 ms on. A pending
     * autoClickState of 0 fires one aging click. It then re-applies the filter for the current
     * theme and clears the shared clip timing and edit timeline.
     */
    @Override
    public void onResume() {
        super.onResume();

        cameraController.resumeCamera();
        themeGifView.startAnimation();

        //设置recordTimeView 显示
        if (shotButton.getRecordTime() != 0) {
            recordTimeView.setVisibility(View.VISIBLE);
        }
        if (progressBar.getClipSize() > 0) {
            deleteButton.setVisibility(View.VISIBLE);
            DebugLog.info("DBG", "onResume: VISIBLE");
            confirmButton.setVisibility(View.VISIBLE);
            filterSwitchButton.setVisibility(View.INVISIBLE);
            agingGroup.setVisibility(agingVisible ? View.INVISIBLE : View.GONE);
            themeGifView.setVisibility(View.INVISIBLE);
        }

        if (shotButton.getRecordTime() < 15000L) {
            countDownButton.setClickable(true);
            countDownButton.setAlpha(1f);
        } else {
            countDownButton.setClickable(false);
            countDownButton.setAlpha(0.5f);
        }

        if (autoClickState == 0) {
            autoClickState = 1;
            if (agingGroup != null) {
                agingGroup.performClick();
            }
        }

        if (themeMusicPath != null && shotButton.getRecordTime() == 0) {
            musicPlayer.play();

        }

        if (themeItem != null && themeItem.getId() != 0) {//主题id不为0，代表该条数据有效
            if (themeItem.getFilterPath() != null && themeItem.isHasFilter()) {

                // If the selected user filter's file is gone, the theme module is asked to fetch
                // it again and the selection falls back to the original before the theme filter is
                // re-added.
                if (FilterManager.isUserFilterSelected()
                        && !FileUtils2.isFileExists(FilterManager.getVisibleFilters()
                        .get(FilterManager.getSelectedIndex()).getPath())) {
                    DebugLog.warn("ContentValues", "滤镜不存在，通知主题包");
                    EventBusHelper.postEvent(new ThemeItemHolder(themeItem));
                    DebugLog.warn("ContentValues", "清空主题滤镜配置");
                    FilterManager.clearUserFilters();
                    FilterManager.selectOriginal();
                }

                // An empty user list gets the theme's filter back before filterIndex is
                // reselected.
                if (FilterManager.getUserFilters().size() == 0) {
                    FilterManager.addUserFilter(customFilter);
                }
                FilterManager.selectFilter(filterIndex);
                applyFilterIndex(FilterManager.getSelectedIndex(), false);

            } else if (themeItem.getFilterPath() == null && !themeItem.isHasFilter()) {
                applyFilterIndex(FilterManager.getSelectedIndex(), false);
            } else {
                FilterManager.selectFilter(FilterManager.getSelectedFilterIndex());
                applyFilterIndex(FilterManager.getSelectedIndex(), false);
            }
        } else {
            FilterManager.selectFilter(FilterManager.getSelectedFilterIndex());
            applyFilterIndex(FilterManager.getSelectedIndex(), false);
        }

        ClipTimeManager.getInstance().clear();
        EditTimeline.getInstance().reset();
    }

    /**
     * The event's progress value is used as a filter index; the name label is shown and the choice
     * is saved only when no real theme is applied.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EditProgressEvent event) {
        FilterManager.selectFilter(event.getProgress());
        applyFilterIndex(event.getProgress(), true);

        if (themeItem == null || themeItem.getId() == 0) {
            // 应用有效主题包时，不保存主题设置的滤镜
            FilterManager.saveLastUsedFilter();
        }
    }

    /**
     * The position is the age level, reported with the same 20/40/60/0 mapping as finishRecording.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FilterSelectEvent event) {
        applyOldFilterLevel(event.getPosition());

        int level = event.getPosition();
        String degree = "";
        switch (level) {
            case 1:
                degree = "20";
                break;
            case 2:
                degree = "40";
                break;
            case 3:
                degree = "60";
                break;
            default:
                degree = "0";
        }
        MainActivity lifecycleActivity = (MainActivity) getLifecycleActivity();
        ShootStatistics.reportOldDegree(
                degree,
                lifecycleActivity == null
                        ? false
                        : lifecycleActivity.getPurchaseState() == PurchaseState.Purchased);
    }

    /**
     * Runs on a background thread. It saves the current filter if no real theme was applied, swaps
     * in the new theme and sets time mode: on with no theme, off with one. Then it sets up the
     * theme's filter, music and animated background. File reads happen here, and every view or
     * filter-selection change is posted to the main thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onThemeItemSelectedEvent(final ThemeItemEvent event) {

        if (themeItem == null || themeItem.getId() == 0) {
            // 应用有效主题包时，不保存主题设置的滤镜
            FilterManager.saveLastUsedFilter();
        }

        themeItem = event.getThemeItem();

        ThreadUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (themeItem == null || themeItem.getId() == 0) {
                    shotButton.setShotTimeMode(true);
                    progressBar.setShotTime(true);
                } else {
                    shotButton.setShotTimeMode(false);
                    progressBar.setShotTime(false);
                }
            }
        });

        // 滤镜逻辑
        if (themeItem.getFilterPath() != null && themeItem.isHasFilter()) {
            // The theme's filter directory must hold cfg.json; its "filter_name" picks the file to
            // use.
            String filterConfigPath = themeItem.getFilterPath() + File.separator + "cfg.json";
            File filterConfigFile = new File(filterConfigPath);
            if (filterConfigFile.exists()) {
                StringBuilder str = new StringBuilder();
                try {
                    BufferedReader in = new BufferedReader(new FileReader(filterConfigFile));
                    String line;
                    while ((line = in.readLine()) != null) {
                        str.append(line).append('\n');
                    }
                    in.close();

                    JSONObject jsonObject = new JSONObject(str.toString());
                    final String filterNameFromServer = jsonObject.optString("filter_name");

                    customFilter = new FilterBean();
                    customFilter.setSelected(true);
                    customFilter.setLocal(false);
                    customFilter.setName(themeItem.getName());
                    customFilter.setIconPath(themeItem.getIcon());

                    File filterDir = new File(themeItem.getFilterPath());
                    String[] filterNameFromLocalArray = filterDir.list();
                    // Takes the first file whose lowercase name contains the lowercase configured
                    // name; with "Warm" configured, a file "warm_lut.png" matches. A null
                    // directory listing throws here, inside the try, and ends in the catch below.
                    for (String filterNameFromLocal : filterNameFromLocalArray) {
                        if (filterNameFromLocal.toLowerCase().contains(filterNameFromServer.toLowerCase())) {
                            customFilter.setPath(themeItem.getFilterPath() + File.separator + new File(filterNameFromLocal).getPath());
                            break;
                        }
                    }
                    DebugLog.debug("ContentValues", "服务器下发的主题滤镜地址为：" + customFilter.getPath());

                    // When the file exists it becomes the only user filter and is selected by
                    // name. If the name cannot be found, the screen falls back to the original and
                    // the theme module gets a ThemeIdEvent.
                    if (FileUtils2.isFileExists(customFilter.getPath())) {
                        FilterManager.clearUserFilters();
                        FilterManager.addUserFilter(customFilter);

                        final int index = FilterManager.indexOfFilter(customFilter.getName());
                        if (index != -1) {
                            ThreadUtils.runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    FilterManager.selectFilter(index);
                                    applyFilterIndex(index, false);
                                }
                            });
                        } else {
                            DebugLog.debug("ContentValues", "wrong filter setting, handle as no filter");
                            ThreadUtils.runOnMain(() -> {
                                FilterManager.clearUserFilters();
                                FilterManager.selectOriginal();
                                applyFilterIndex(FilterManager.getSelectedIndex(), false);
                            });

                            DebugLog.warn("ContentValues", "该滤镜名在本地和服务器滤镜列表都找不到！");
                            DebugLog.warn("ContentValues", "主题包有问题，通知主题处理模块");
                            EventBusHelper.postEvent(new ThemeIdEvent(themeItem.getId()));
                        }

                    } else {
                        // A configured filter whose file is missing is reported with
                        // ThemeItemHolder so the theme can be fetched again.
                        DebugLog.warn("ContentValues", "服务器已经配置了滤镜，但是文件夹下滤镜不存在，重新下载主题");
                        EventBusHelper.postEvent(new ThemeItemHolder(themeItem));

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    DebugLog.warn("ContentValues", "主题包有问题，通知主题处理模块");
                    EventBusHelper.postEvent(new ThemeItemHolder(themeItem));

                    ThreadUtils.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            DebugLog.warn("ContentValues", "主题包有问题，清空主题滤镜，恢复成原图（不添加滤镜）");
                            FilterManager.clearUserFilters();
                            FilterManager.selectOriginal();
                            applyFilterIndex(FilterManager.getSelectedIndex(), false);
                        }
                    });
                }
            } else {
                DebugLog.warn("ContentValues", "逻辑配置文件不存在,通知管理模块重新下载");
                EventBusHelper.postEvent(new ThemeItemHolder(themeItem));

            }

        } else {
            ThreadUtils.runOnMain(new Runnable() {
                @Override
                public void run() {
                    // An empty theme returns to the filter selected before theming; a theme with
                    // other content but no filter forces the original, index 0.
                    if (isThemeEmpty(themeItem)) {
                        DebugLog.warn("ContentValues", "取消滤镜选中");
                        FilterManager.clearUserFilters();
                        DebugLog.warn("ContentValues", "恢复成未选择主题之前的滤镜，滤镜名为：" + FilterManager.getLastUsedFilterName());
                        FilterManager.selectFilter(FilterManager.getSelectedFilterIndex());
                    } else {
                        DebugLog.warn("ContentValues", "当前主题没有滤镜。清空主题滤镜，恢复成原图（不添加滤镜）");
                        FilterManager.clearUserFilters();
                        FilterManager.selectOriginal();
                        FilterManager.selectFilter(0);
                    }

                    applyFilterIndex(FilterManager.getSelectedIndex(), false);
                }
            });
        }

        // 音乐逻辑
        if (themeItem.getMusicPath() != null) {
            File musicFile = new File(themeItem.getMusicPath());
            final File[] musicFiles = musicFile.listFiles();
            if (musicFiles != null && musicFiles.length != 0) {
                ThreadUtils.runOnMain(() -> startMusic(musicFiles[0].getAbsolutePath()));
            } else {
                EventBusHelper.postEvent(new ThemeItemHolder(themeItem));
                ThreadUtils.runOnMain(() -> clearThemeMusic());
            }
        } else {
            ThreadUtils.runOnMain(() -> clearThemeMusic());
        }

        // Loads the theme's animated background, or clears and hides it; the cleared view is
        // released after 3000 ms only if it is still empty and hidden then.
        if (activity != null) {
            if (event.getThemeItem().getAnimBgPath() != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        animBgView.loadAnim(event.getThemeItem().getAnimBgPath(), false, event.getThemeItem().isDownloadRecently(), 0, true);
                    }
                });
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        animBgView.clearAnim();
                        animBgView.setImageDrawable(null);
                        animBgView.setVisibility(View.GONE);
                        animBgView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (animBgView.getDrawable() == null && animBgView.getVisibility() != View.VISIBLE) {
                                    animBgView.release();
                                }

                            }
                        }, 3000);
                    }
                });
            }
        }
    }

    /**
     * Handles the joined-video result. It checks that the file exists, passes the size check and
     * has a duration above 0 and under one hour, then builds the editor bundle and opens
     * VideoEditActivity. Every failed check resets the recording UI and the controller's clip
     * files.
     */
    public class SpliceFinishBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // After a timeout stop this first broadcast only starts the real join; its own result
            // arrives as a later broadcast.
            if (waitingSpliceResult) {
                waitingSpliceResult = false;
                cameraController.concatClips();
            } else if (intent.getBooleanExtra("extra_video_splice_type", false)) {
                // 获取拼接后文件保存路径
                String dstPath = intent.getStringExtra("extra_dst_video_path");
                DebugLog.warn(TAG, "拼接后的文件保存路径：" + dstPath);

                EventBus.getDefault().post(new ShotToggle(true));

                if (!FileUtils2.isFileExists(dstPath)) {
                    LoadingView.getInstance(getContext().getApplicationContext()).reset();
                    DebugLog.warn(TAG, "拼接后的视频不存在,拼接前的视频文件不存在或者都是无效视频");
                    ToastUtils.makeEventToast(getLifecycleActivity(), getString(R.string.open_file_error), false);

                    resetRecordUi();
                    cameraController.resetRecordFiles();
                    FileLostReporter.reportFileLost(true);
                    return;
                } else if (!FileUtils2.isVideoSizeValid(new File(dstPath))) {
                    LoadingView.getInstance(getContext().getApplicationContext()).reset();
                    DebugLog.warn(TAG, "无效视频，视频大小小于10kb");
                    ToastUtils.makeEventToast(getLifecycleActivity(), getString(R.string.open_file_error), false);
                    resetRecordUi();
                    cameraController.resetRecordFiles();
                    FileLostReporter.reportFileLost(true);
                    return;
                }

                long videoDuration = MediaUtil.retrieveDurationFromPath(dstPath);

                // Durations of 0 or less, or of 3,600,000 ms and more, are rejected.
                if (videoDuration <= 0 || videoDuration >= TimeUnit.HOURS.toMillis(1)) {
                    DebugLog.warn(TAG, "无效视频的视频长度:" + videoDuration);
                    LoadingView.getInstance(getContext().getApplicationContext()).reset();
                    ToastUtils.makeEventToast(getLifecycleActivity(), getString(R.string.open_file_error), false);

                    resetRecordUi();
                    cameraController.resetRecordFiles();
                    return;
                }

                Bundle bundle = new Bundle();
                bundle.putString(ANIM_BG_PATH, animBgView.getAnimPath());
                bundle.putIntegerArrayList(ANIM_BG_INDEX, animBgView.getIndexs());
                bundle.putInt("clip_size", progressBar.getClipSize());
                if (!TextUtils.isEmpty(themeMusicPath)) {
                    bundle.putString("theme_music", themeMusicPath);
                }

                // Only a real theme (non-null, non-zero id) is reported and passed to the editor.
                if (themeItem != null && themeItem.getId() != 0) {// 数据有效
                    ShootStatistics.reportThemeEdit(themeItem.getId(), themeItem.getName(),
                            shotButton.getRecordTime(), progressBar.getClipSize());

                    bundle.putParcelable("extra_theme_bean", themeItem);
                }

                // 获取拍摄滤镜索引
                int sFilterIndex = FilterManager.getSelectedIndex();
                // The filter index is saved here so onResume can reselect it when the user returns
                // from the editor.
                if (ThemeManager.getInstance().getCurrentThemeBean() != null) {
                    saveFilterIndex();
                    AppsFlyerLib.getInstance().logEvent(activity.getApplicationContext(),
                            "theme shoot into editing", null);
                    DebugLog.debug("uacDbg", "使用主题拍摄进入编辑页");
                }

                ArrayList<String> copyList = new ArrayList<>();
                copyList.add(dstPath);
                // Announces the finished path to receivers in this app's own package before the
                // editor opens.
                sendCameraRecordFinish(copyList);

                VideoEditActivity.start(activity,
                        dstPath,
                        "com.video.master.action.MOTION_EDIT_AND_PUBLISH",
                        100,
                        sFilterIndex,
                        "1",
                        bundle);
                LoadingView.getInstance(getContext().getApplicationContext()).reset();

                if (ProcessVideoService2.running) {
                    FileLostReporter.reportFileLost(false);
                }
            }
        }

        /**
         * Sends the path list and whether an age filter was active, limited to this package by
         * setPackage.
         */
        private void sendCameraRecordFinish(ArrayList<String> arrayList) {
            Intent intent = new Intent("com.video.master.camera_record_finish");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setPackage(activity.getPackageName());
            intent.putStringArrayListExtra("path_list", arrayList);
            intent.putExtra("has_old_filter", AgeFilter.INSTANCE.getLevel() != 0);
            activity.sendBroadcast(intent);
        }
    }

    /**
     * On screen-on it calls the controller's surfaceCreated with no holder to bring the preview
     * back.
     */
    public class OpenScreenBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            cameraController.surfaceCreated(null);
        }
    }
}
