/*
 * Runs the self-pose camera screen, which start() launches with a resource id that is handed to
 * the camera fragment. In onCreate, users who have not agreed to the policy are sent to
 * LauncherActivity. For the rest, onCreate sets the layout, registers for EventBus, binds the
 * fragment and reads the launch extras, in that order. Camera permission results, from the system
 * prompt or the settings page, either open the camera or show the dialog again. EventBus events
 * switch touch on and off, close the screen after sharing, and update the purchase state.
 */
package com.video.master.function.home;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.library.gppay.bean.PurchaseState;
import com.video.master.R;
import com.video.master.application.AppCore;
import com.video.master.application.EventBusHelper;
import com.video.master.base.fragment.BaseFragmentActivity;
import com.video.master.base.fragment.BaseFragmentController;
import com.video.master.common.ui.dialog.CommonConfirmDialog;
import com.video.master.function.edit.event.EditShareFinishEvent;
import com.video.master.function.edit.theme.ThemeManager;
import com.video.master.function.shot.SelfPoseCameraFragment;
import com.video.master.function.shot.ShootStatistics;
import com.video.master.function.shot.state.ShotFlag;
import com.video.master.function.shot.state.ShotMarkerThree;
import com.video.master.function.shot.state.ShotToggle;
import com.video.master.function.update.UpdateDialogHelper;
import com.video.master.image.filter.FilterManager;
import com.video.master.permission.PermissionStatistics;
import com.video.master.permission.PermissionUtils;
import com.video.master.subscribe.model.SubscribeRequest;
import com.video.master.utils.log.DebugLog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

/**
 * Hosts the self-pose camera screen. The layout declares SelfPoseCameraFragment, and the fragment
 * reports back through PoseHostView. The touchEnabled flag gates all touch input and part of back
 * handling.
 */
public class SelfPoseActivity extends BaseFragmentActivity implements PoseHostView {

    /**
     * Read from the launch intent with a default of 0, and passed to the camera fragment when it
     * is bound.
     */
    private int jokeResourceId;
    private HomeFragmentHelper fragmentHelper;
    /**
     * Starts as NotPurchase. It is replaced by the extra_info launch extra and by every
     * SubscribeRequest event.
     */
    private PurchaseState purchaseState = PurchaseState.NotPurchase;

    /**
     * Volatile because ShotToggle events write it on an EventBus background thread, while touch
     * dispatch and back handling read it on the main thread.
     */
    private volatile boolean touchEnabled;
    private SelfPoseCameraFragment mainCameraFragment;
    private UpdateDialogHelper updateDialogHelper;

    /**
     * A true result from the host makes onBackPressed return without any further step.
     */
    private boolean isBlockingTaskRunning() {
        return getHost().handleBackPressed();
    }

    private void hideSystemBars() {
        View decorView = getWindow().getDecorView();
        // Immersive sticky keeps the navigation bar hidden, though a swipe shows it briefly. The
        // layout flags keep the content laid out full screen behind the bars.
        int uiFlags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(uiFlags);
    }

    /**
     * 读取启动此 Activity 时传入的 extras
     */
    private void readLaunchExtras() {
        // Set before anything else: while touchEnabled is false, dispatchTouchEvent swallows every
        // touch.
        touchEnabled = true;
        // markCameraReady runs only when the fragment is bound and go_through_entrance equals
        // 1001. A missing extra reads as -1 and skips the call.
        if (null != mainCameraFragment && null != getIntent() && getIntent().getIntExtra("go_through_entrance", -1) == 1001) {
            mainCameraFragment.markCameraReady();
        }

        if (null != getIntent()) {
            int tmp = getIntent().getIntExtra("extra_info", 0);
            // The int is used as an index into PurchaseState.values(), so it must be a valid
            // ordinal. With no extra, 0 selects the first constant.
            purchaseState = PurchaseState.values()[tmp];
        }
    }

    private void bindCameraFragment() {
        // The fragment is declared in the layout, so this lookup works only after setContentView.
        // jokeResourceId must already have been read.
        mainCameraFragment = (SelfPoseCameraFragment) getSupportFragmentManager().findFragmentById(R.id.main_act_fragment_self);
        mainCameraFragment.setJokeResourceId(jokeResourceId);
    }

    public static void start(Context mContext, int jokeResourceId) {
        Intent intent = new Intent(mContext, SelfPoseActivity.class);
        // The key matches the one onCreate reads back, where a missing value becomes 0.
        intent.putExtra("key_current_joke_resource_id", jokeResourceId);
        mContext.startActivity(intent);
    }

    @Override
    public void onPoseProgress(float progress) {
        mainCameraFragment.setZoom2(progress);
    }

    @Override
    protected BaseFragmentController createHost() {
        fragmentHelper = new HomeFragmentHelper(this);
        return fragmentHelper;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // touchEnabled false: the touch is consumed here and never reaches any view. touchEnabled
        // true: normal dispatch.
        return !touchEnabled || super.dispatchTouchEvent(ev);
    }

    @Override
    public void onPoseReady() {
        // Both this callback and showBottomLayout make the shot controls visible again.
        mainCameraFragment.setShotVisible(true);
    }

    @Override
    public void showBottomLayout() {
        mainCameraFragment.setShotVisible(true);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public PurchaseState getPurchaseState() {
        return purchaseState;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.info("SelfPose ", " onActivityResult: requestCode--- " + requestCode + "resultCode--- " + resultCode);
        // For request 100, result 601 resets the theme and closes this screen. Result 102 uses the
        // index list and path from the returned bundle as the animated background, so that result
        // must come with data holding extra_bundle.
        if (requestCode == 100) {
            if (resultCode == 601) {
                mainCameraFragment.resetTheme();
                finish();
            } else if (resultCode == 102) {
                Bundle bundle = data.getBundleExtra("extra_bundle");
                ArrayList<Integer> indexs = bundle.getIntegerArrayList("anim_bg_indexs");
                String path = bundle.getString("anim_bg_PATH");
                mainCameraFragment.setAnimBg(indexs, path);
            }
        }
        // Reached when openAppSettings returns from the settings page. The permission is checked
        // again, since the user may not have turned it on.
        if (requestCode == PermissionUtils.cameraRequestCode) {
            DebugLog.info("SelfPose ", " ----去设置页申请相机权限的回调----- ");
            if (PermissionUtils.isPermissionGranted(this, Manifest.permission.CAMERA)) {
                mainCameraFragment.getCameraController().openCamera();
                DebugLog.info("SelfPose ", " ----用户打开了相机权限----- ");
            } else {
                DebugLog.info("SelfPose ", " ----用户没有打开相机权限，再次弹出提示框----- ");
                PermissionUtils.showPermissionDialog(this, new CommonConfirmDialog.DismissCallback() {
                    @Override
                    public void onResult(boolean isLeftSelected) {
                        // Cancel resets the theme. Settings opens the settings page again with the
                        // same request code, so the outcome returns to this branch. In both cases
                        // permissionRequested becomes false.
                        if (!isLeftSelected) {
                            mainCameraFragment.resetTheme();
                            DebugLog.info("SelfPose ", " ---用户点击取消，回到主页面---- ");
                        } else {
                            DebugLog.info("SelfPose ", " ---用户点击设置，跳转到设置页---- ");
                            PermissionUtils.openAppSettings(SelfPoseActivity.this, PermissionUtils.cameraRequestCode);
                        }
                        PermissionUtils.permissionRequested = false;
                    }
                }, PermissionUtils.cameraRequestCode);
            }
        }


        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The checks run in order, and the first that applies ends the press: host handling,
        // stopping running progress, cancelling a busy shot, then the touch gate. The first three
        // still act while touch is disabled.
        if (isBlockingTaskRunning()) {
            return;
        }

        if (mainCameraFragment.stopProgressIfRunning()) {
            return;
        }

        if (mainCameraFragment.isCameraBusy()) {
            mainCameraFragment.cancelShot();
            return;
        }

        if (!touchEnabled) {
            return;
        }

        // Reached only when every check passes; the back press is reported and result 172 is set
        // before finishing.
        ShootStatistics.reportBack();
        setResult(172);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        jokeResourceId = getIntent().getIntExtra("key_current_joke_resource_id", 0);

        boolean hasAgreeUserPolicy = AppCore.getInstance().getPrefs().getBoolean("key_has_agree_user_policy", false);
        // Without policy agreement, hand off to LauncherActivity. Finishing inside onCreate skips
        // onResume, so the uncreated updateDialogHelper is never used.
        if (!hasAgreeUserPolicy) {
            startActivity(new Intent(this, LauncherActivity.class));
            finish();
            return;
        }

        NotificationIntentHelper.handlePushIntent(this, getIntent());

        setContentView(R.layout.activity_self_pose);
        // Registration comes after the policy check, so an instance that finishes early is never
        // registered.
        EventBusHelper.register(this);
        // readLaunchExtras has to follow binding, since it needs mainCameraFragment to call
        // markCameraReady.
        bindCameraFragment();
        readLaunchExtras();

        updateDialogHelper = new UpdateDialogHelper(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The guarded unregister covers the policy path, which finishes before registration.
        EventBusHelper.unregisterIfRegistered(this);

        ThemeManager.getInstance().clear();
        ThemeManager.getInstance().release();
        FilterManager.clearUserFilters();
    }

    // 以下是各种消息的处理方法
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(ShotFlag e) {
        e.getEnabled();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShotMarkerThree e) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        DebugLog.info("SelfPose ", " ---onRequestPermissionsResult---- ");
        if (requestCode == PermissionUtils.cameraRequestCode) {
            if (PermissionUtils.isPermissionGranted(this, Manifest.permission.CAMERA)) {
                DebugLog.info("SelfPose ", " ----权限申请成功，打开摄像头----- ");
                PermissionUtils.permissionRequested = false;
                mainCameraFragment.getCameraController().openCamera();
                PermissionStatistics.uploadCameraAccess(true);
            } else {
                // Apps targeting below API 23 that run on API 24 or later get a dialog offering
                // Settings. Cancel sets permissionRequested to true, and Settings sends the
                // outcome to onActivityResult.
                if (PermissionUtils.getTargetSdkVersion(this) < Build.VERSION_CODES.M && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    DebugLog.info("SelfPose ", " ----targetSDK<23时，7.0权限申请会直接失败，此时弹出提示框----- ");
                    PermissionUtils.showPermissionDialog(this, new CommonConfirmDialog.DismissCallback() {
                        @Override
                        public void onResult(boolean isLeftSelected) {
                            if (!isLeftSelected) {
                                DebugLog.info("SelfPose ", " ---用户点击取消，回到主页面---- ");
                                PermissionUtils.permissionRequested = true;
                            } else {
                                DebugLog.info("SelfPose ", " ---用户点击设置，跳转到设置页---- ");
                                PermissionUtils.openAppSettings(SelfPoseActivity.this, PermissionUtils.cameraRequestCode);
                            }
                        }
                    }, PermissionUtils.cameraRequestCode);

                } else {
                    // Any other camera denial is recorded, and permissionRequested is set to true.
                    DebugLog.info("SelfPose ", " ----权限申请失败----- ");
                    PermissionStatistics.uploadCameraAccess(false);
                    PermissionUtils.permissionRequested = true;
                }
            }
        } else if (requestCode == PermissionUtils.audioRequestCode) {
            if (PermissionUtils.isPermissionGranted(this, Manifest.permission.RECORD_AUDIO)) {
                DebugLog.info("SelfPose ", " ----权限申请成功，开始录制----- ");
            } else {
                if (PermissionUtils.getTargetSdkVersion(this) < Build.VERSION_CODES.M && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    DebugLog.info("SelfPose ", " ----targetSDK<23时，7.0权限申请会直接失败，此时弹出提示框----- ");
                    PermissionUtils.showPermissionDialog(this, new CommonConfirmDialog.DismissCallback() {
                        @Override
                        public void onResult(boolean isLeftSelected) {
                            // For audio, cancel sets permissionRequested to false, while cancel in
                            // the camera dialog sets it to true.
                            if (!isLeftSelected) {
                                DebugLog.info("SelfPose ", " ---用户点击取消，不进行操作---- ");
                                PermissionUtils.permissionRequested = false;
                            } else {
                                DebugLog.info("SelfPose ", " ---用户点击设置，跳转到设置页---- ");
                                PermissionUtils.openAppSettings(SelfPoseActivity.this, PermissionUtils.audioRequestCode);
                            }
                        }
                    }, PermissionUtils.audioRequestCode);
                } else {
                    DebugLog.info("SelfPose ", " ----权限申请失败，不进行操作----- ");
                }
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // PermissionUtils.settingsLaunched is a static field and keeps no value if the process is
        // recreated, so it travels in the saved state under sHasJumpToSetting.
        PermissionUtils.settingsLaunched = savedInstanceState.getBoolean("sHasJumpToSetting", false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // showUpdateDialog is called on every resume while no update is in progress.
        if (!updateDialogHelper.isUpdating()) {
            updateDialogHelper.showUpdateDialog();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("sHasJumpToSetting",PermissionUtils.settingsLaunched);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplied on every focus change, whether focus is gained or lost.
        hideSystemBars();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(ShotToggle e) {
        // The volatile write makes the new value visible to the main thread's next touch and back
        // press.
        touchEnabled = e.getEnabled();
    }

    /**
     * @param shareFinishEvent 分享页返回事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EditShareFinishEvent shareFinishEvent) {
        // Only an event flagged to finish closes this screen; other events are ignored.
        if (shareFinishEvent.isFlagFinish()) {
            DebugLog.debug("ShareReturnAdManager", "接收到编辑返回事件");
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SubscribeRequest request) {
        // The state is stored for any request. The filter banner is hidden only on Purchased.
        purchaseState = request.getPurchaseState();
        if ((request.getPurchaseState() == PurchaseState.Purchased)) {
            mainCameraFragment.hideFilterBanner();
        }
    }
}
