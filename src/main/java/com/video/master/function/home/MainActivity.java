/*
 * The main camera screen, which hosts a CainCameraFragment and routes UI, permission and purchase
 * events to it. onCreate lets the screen run only after the policy agreement flag is set, and
 * otherwise sends the user back to the launcher. The purchase state comes in as an enum ordinal in
 * the intent, and EventBus events later update it along with the touch and camera flags. Back
 * presses go through a fixed chain: host controller, fragment progress, active recording, touch
 * lock, and then a discard dialog or finish. Permission results from the system dialog and from
 * the settings page both end in the fragment reloading its recorder or in another prompt.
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

import com.library.gppay.PayFacade;
import com.library.gppay.bean.PurchaseState;
import com.video.master.R;
import com.video.master.application.EventBusHelper;
import com.video.master.application.AppCore;
import com.video.master.base.fragment.BaseFragmentActivity;
import com.video.master.base.fragment.BaseFragmentController;
import com.video.master.common.ui.dialog.CommonConfirmDialog;
import com.video.master.function.edit.event.EditShareFinishEvent;
import com.video.master.function.edit.theme.ThemeManager;
import com.video.master.function.shot.CainCameraFragment;
import com.video.master.function.shot.ShootStatistics;
import com.video.master.function.shot.state.RestoreShotUiEvent;
import com.video.master.function.shot.state.ShotFlag;
import com.video.master.function.shot.state.ShotToggle;
import com.video.master.function.update.UpdateDialogHelper;
import com.video.master.image.filter.FilterManager;
import com.video.master.permission.PermissionStatistics;
import com.video.master.permission.PermissionUtils;
import com.video.master.subscribe.model.SubscribeRequest;
import com.video.master.utils.log.DebugLog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Description 主页
 */
public class MainActivity extends BaseFragmentActivity implements PoseHostView {

    private CainCameraFragment cameraFragment;
    private UpdateDialogHelper resumeHelper;
    private HomeFragmentHelper presenter;

    /**
     * Both flags are written by EventBus handlers on a background thread and read on the main
     * thread in onBackPressed and dispatchTouchEvent. volatile makes those writes visible across
     * threads.
     */
    private volatile boolean cameraShowing;
    private volatile boolean touchEnabled;
    private PurchaseState purchaseState = PurchaseState.NotPurchase;

    private boolean isBusy() {
        // The host controller gets the first chance at a back press; true means it consumed it.
        return getHost().onBackPressed();
    }

    private void hideSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Touch is enabled again on every read. An out-of-range ordinal leaves the default
     * NotPurchase. A Purchased value from the intent is checked again against PayFacade's live
     * state, so a stale extra cannot grant it.
     */
    private void readIntent() {
        touchEnabled = true;
        if (getIntent() != null) {
            int state = getIntent().getIntExtra("extra_info", 0);
            PurchaseState[] states = PurchaseState.values();
            if (state >= 0 && state < states.length) {
                purchaseState = states[state];
            }
            if (purchaseState == PurchaseState.Purchased) {
                purchaseState = PayFacade.getPurchaseQuery().getPurchaseState();
            }
        }
    }

    private void findCameraFragment() {
        cameraFragment = (CainCameraFragment) getSupportFragmentManager().findFragmentById(R.id.main_act_fragment);
    }

    @Override
    protected BaseFragmentController createHost() {
        // The helper is kept as presenter and also returned as the host that handles back presses
        // in isBusy.
        presenter = new HomeFragmentHelper(this);
        return presenter;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While touch is disabled, this returns true without dispatching, so every touch is
        // swallowed.
        return !touchEnabled || super.dispatchTouchEvent(ev);
    }

    @Override
    public void onPoseReady() {
        cameraFragment.setControlsVisible(true);
    }

    @Override
    public void showBottomLayout() {
        cameraFragment.setControlsVisible(true);
    }

    @Override
    public void onPoseProgress(float progress) {
        cameraFragment.setFilterIntensity(progress);
    }

    @Override
    public PurchaseState getPurchaseState() {
        return purchaseState;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.info("CAM ", " onActivityResult: requestCode--- " + requestCode + "resultCode--- " + resultCode);
        // Request 100 returning result 601 resets the filters and closes this screen. The
        // camera-permission branch below is then checked independently.
        if (requestCode == 100 && resultCode == 601) {
            cameraFragment.resetFilters();
            finish();
        }
        //  获取相机权限
        if (requestCode == PermissionUtils.cameraRequestCode) {
            DebugLog.info("CAM ", " ----去设置页申请相机权限的回调----- ");
            if (PermissionUtils.isPermissionGranted(this, Manifest.permission.CAMERA)) {
                cameraFragment.releaseRecorder();
                DebugLog.info("CAM ", " ----用户打开了相机权限----- ");
            } else {
                DebugLog.info("CAM ", " ----用户没有打开相机权限，再次弹出提示框----- ");
                PermissionUtils.showPermissionDialog(this,new CommonConfirmDialog.DismissCallback(){
                    @Override
                    public void onResult(boolean confirm) {
                        if (!confirm) {
                            cameraFragment.resetFilters();
                            DebugLog.info("CAM ", " ---用户点击取消，回到主页面---- ");
                        }else {
                            //  用户点击设置，直接跳转到设置页面
                            DebugLog.info("CAM ", " ---用户点击设置，跳转到设置页---- ");
                            PermissionUtils.openAppSettings(MainActivity.this,PermissionUtils.cameraRequestCode);
                        }
                        PermissionUtils.permissionRequested = false;
                    }
                },PermissionUtils.cameraRequestCode);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The order matters: each earlier step that handles the press stops the later ones.
        // Recording is paused rather than exited, and a touch-locked screen ignores back entirely.
        if (isBusy()) {
            return;
        }
        if (cameraFragment.resetProgressState()) {
            return;
        }
        if (cameraFragment.isRecorderActive()) {
            cameraFragment.pauseShot();
            return;
        }
        if (!touchEnabled) {
            return;
        }
        if (cameraShowing) {
            cameraFragment.showDiscardDialog();
        } else {
            ShootStatistics.reportBack();
            // Result code 172 is returned to the caller only on a plain exit, when no camera
            // session is showing.
            setResult(172);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the policy agreement, nothing is set up (no layout, EventBus registration or
        // fragment lookup). The launcher is started instead.
        boolean hasAgreed = AppCore.getInstance().getPrefs().getBoolean("key_has_agree_user_policy", false);
        if (hasAgreed) {
            // Push-notification extras are handled before the layout is set.
            NotificationIntentHelper.handlePushIntent(this, getIntent());
            setContentView(R.layout.activity_main);
            overridePendingTransition(R.anim.video_select_enter, R.anim.empty_anim);
            EventBusHelper.register(this);
            findCameraFragment();
            readIntent();
            resumeHelper = new UpdateDialogHelper(this);
        } else {
            startActivity(new Intent(this, LauncherActivity.class));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterIfRegistered covers the path where onCreate redirected to the launcher and
        // never registered. The theme and user filters are released along with the screen.
        EventBusHelper.unregisterIfRegistered(this);
        ThemeManager.getInstance().stop();
        ThemeManager.getInstance().release();
        FilterManager.clearUserFilters();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(ShotFlag flag) {
        // Records whether a camera session is showing, which decides between the discard dialog
        // and finishing on back.
        cameraShowing = flag.getEnabled();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        DebugLog.info("CAM ", " ---onRequestPermissionsResult---- ");
        // Camera granted: the request flag is cleared, the recorder is reloaded and success is
        // reported. Camera denied: apps targeting below API 23 on Android 7.0 or later get a
        // dialog offering settings; otherwise failure is reported and permissionRequested is set
        // to true.
        if (requestCode == PermissionUtils.cameraRequestCode){
            if (PermissionUtils.isPermissionGranted(this, Manifest.permission.CAMERA)) {
                DebugLog.info("CAM ", " ----权限申请成功，打开摄像头----- ");
                PermissionUtils.permissionRequested=false;
                cameraFragment.releaseRecorder();
                PermissionStatistics.uploadCameraAccess(true);
            } else {
                if (PermissionUtils.getTargetSdkVersion(this) < Build.VERSION_CODES.M && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    DebugLog.info("CAM ", " ----targetSDK<23时，7.0权限申请会直接失败，此时弹出提示框----- ");
                    PermissionUtils.showPermissionDialog(this,new CommonConfirmDialog.DismissCallback(){
                        @Override
                        public void onResult(boolean confirm) {
                            if (!confirm){
                                DebugLog.info("CAM ", " ---用户点击取消，回到主页面---- ");
                                PermissionUtils.permissionRequested=true;
                            }else {
                                //  用户点击设置，直接跳转到设置页面
                                DebugLog.info("CAM ", " ---用户点击设置，跳转到设置页---- ");
                                PermissionUtils.openAppSettings(MainActivity.this,PermissionUtils.cameraRequestCode);
                            }
                        }
                    },PermissionUtils.cameraRequestCode);
                }else {
                    DebugLog.info("CAM ", " ----权限申请失败----- ");
                    PermissionStatistics.uploadCameraAccess(false);
                    PermissionUtils.permissionRequested=true;
                }
            }
        }else if (requestCode == PermissionUtils.audioRequestCode){
            if (PermissionUtils.isPermissionGranted(this, Manifest.permission.RECORD_AUDIO)) {
                DebugLog.info("CAM ", " ----权限申请成功，开始录制----- ");
            } else {
                if (PermissionUtils.getTargetSdkVersion(this) < Build.VERSION_CODES.M && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    DebugLog.info("CAM ", " ----targetSDK<23时，7.0权限申请会直接失败，此时弹出提示框----- ");
                    PermissionUtils.showPermissionDialog(this,new CommonConfirmDialog.DismissCallback(){
                        @Override
                        public void onResult(boolean confirm) {
                            if (!confirm){
                                DebugLog.info("CAM ", " ---用户点击取消，不进行操作---- ");
                                PermissionUtils.permissionRequested=false;
                            }else {
                                DebugLog.info("CAM ", " ---用户点击设置，跳转到设置页---- ");
                                PermissionUtils.openAppSettings(MainActivity.this,PermissionUtils.audioRequestCode);
                            }
                        }
                    },PermissionUtils.audioRequestCode);
                }else {
                    DebugLog.info("CAM ", " ----权限申请失败，不进行操作----- ");
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The update dialog is offered on each resume unless an update is already in progress.
        if (!resumeHelper.isUpdating()) {
            resumeHelper.showUpdateDialog();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores whether the settings page was launched, under "sHasJumpToSetting", so it can be
        // read from the saved bundle.
        outState.putBoolean("sHasJumpToSetting",PermissionUtils.settingsLaunched);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive mode is applied again whenever focus changes, because the system may show the
        // bars when the window loses focus.
        hideSystemUi();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(ShotToggle eventToggle) {
        // Disabling touch also makes onBackPressed ignore back once the earlier checks have
        // passed.
        touchEnabled = eventToggle.getEnabled();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RestoreShotUiEvent event) {
        // The shot UI is restored only while the fragment's preview is enabled.
        if (cameraFragment.isPreviewEnabled()) {
            cameraFragment.restoreUi();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EditShareFinishEvent event) {
        if (event.isFlagFinish()) {
            DebugLog.debug("ShareReturnAdManager","接收到编辑返回事件");
            this.finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SubscribeRequest event) {
        // The latest purchase state replaces the stored one. On Purchased, the shot button is also
        // reset.
        purchaseState = event.getPurchaseState();
        if (event.getPurchaseState() == PurchaseState.Purchased) {
            cameraFragment.resetShotButton();
        }
    }

    public static void startMain(Context context) {
        Intent i = new Intent(context, MainActivity.class);
        i.putExtra("go_through_entrance", 1001);
        // The purchase state is passed as its ordinal, which readIntent maps back with
        // PurchaseState.values().
        i.putExtra("extra_info", PayFacade.getPurchaseQuery().getPurchaseState().ordinal());
        context.startActivity(i);
    }

    @Override
    public Context getContext() {
        return this;
    }
}
