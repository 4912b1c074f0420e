/*
 * Decides where the app goes at launch: it records a first-open report, then sends an intent that
 * carries a shared video to the launcher page, or sends it to the video editor once storage-read
 * permission is held. onCreate registers reward-ad events, reports subscription state, schedules a
 * delayed retention report and only then calls routeStartup, which may finish the activity. A
 * missing permission is requested with code 1000, and the answer arrives in
 * onRequestPermissionsResult. A refusal there opens a dialog whose settings button returns through
 * onActivityResult with code 1001, where the permission is checked again.
 */
package com.video.master.gdpr.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.video.master.application.AppCore;
import com.video.master.application.ThreadUtils;
import com.video.master.function.ActivityLifecycleTracker;
import com.video.master.function.edit.GlobalRewardInnerAdManager;
import com.video.master.function.edit.VideoEditActivity;
import com.video.master.function.home.HomeStatistics;
import com.video.master.function.home.LauncherActivity;
import com.video.master.gdpr.intent.GdprIntentHelper;
import com.video.master.hideapplogo.ActivityStateManager;
import com.video.master.permission.PermissionStatistics;
import com.video.master.permission.PermissionUtils;
import com.video.master.permission.dialog.PermissionDeniedDialog;
import com.video.master.subscribe.SubscribeReporter;
import com.video.master.utils.log.DebugLog;

/**
 * 启动分发页：有传入视频时打开Launcher页，否则申请存储权限后打开编辑页
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * 分类启动方式
     */
    private void routeStartup(){
        //上报首次打开APP
        HomeStatistics.reportFirstOpenAppInfo();
        // The helper inspects the incoming intent; when it reports a video, the editor and
        // permission path is skipped entirely.
        if(GdprIntentHelper.checkIntentHasVideo(getIntent(), this)){
            //有分享视频进行跳转
            openLauncher();
        }else{
            // True when the tracker lists more than one started activity name; both branches run
            // the same permission check before opening the editor.
            boolean isFromLauncher = ActivityLifecycleTracker.INSTANCE.getStartedActivityNames().size() > 1;
            if(!isFromLauncher){
                openEditorUnchecked();
            }else{
                openEditorChecked();
            }
        }
    }

    /**
     * 打开编辑页
     */
    private void openEditorChecked(){
        //有权限直接跳转
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            // Request code 1000 must match the check in onRequestPermissionsResult, which opens
            // the editor when the user grants.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1000);
        }else{
            HomeStatistics.reportFirstOpenAppInfo();
            DebugLog.debug("GDPR", "打开编辑页");
            Intent newIntent = new Intent(this, VideoEditActivity.class);
            // Clip data, data URI and action are copied from the incoming intent so the editor
            // receives the same shared content this page was started with.
            newIntent.setClipData(getIntent().getClipData());
            newIntent.setData(getIntent().getData());
            newIntent.setAction(getIntent().getAction());
            startActivity(newIntent);
            // Finishing removes this dispatch page, so pressing back in the editor does not return
            // here.
            finish();
        }
    }

    /**
     * 打开编辑页
     */
    private void openEditorUnchecked(){
        //有权限直接跳转
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1000);
        }else{
            HomeStatistics.reportFirstOpenAppInfo();
            DebugLog.debug("GDPR", "打开编辑页");
            Intent newIntent = new Intent(this, VideoEditActivity.class);
            newIntent.setClipData(getIntent().getClipData());
            newIntent.setData(getIntent().getData());
            newIntent.setAction(getIntent().getAction());
            startActivity(newIntent);
            finish();
        }
    }

    /**
     * 打开Launcher页
     */
    private void openLauncher(){
        LauncherActivity.startLauncher(this, 1);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1001 is the one passed to openAppSettings from the denied dialog; if the user comes
        // back from settings still without permission, nothing happens and this page stays open.
        if(requestCode == 1001){
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                openEditorChecked();
                PermissionStatistics.uploadFirstPermissionGrant(1);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getIntent() != null){
            if(getIntent().getCategories() != null){
                getIntent().getCategories().contains(Intent.CATEGORY_LAUNCHER);
            }
        }

        //注册Rewarded Video事件
        GlobalRewardInnerAdManager.INSTANCE.registerEventBus();
        //数据统计
        try {
            // Any reporting exception is caught so that it cannot stop onCreate before routing.
            SubscribeReporter.reportAlreadySubscribed();
        } catch (Exception e){
            e.printStackTrace();
        }
        //延迟上报二次留存
        ThreadUtils.runOnMainDelayed(new Runnable() {
            @Override
            public void run() {
                AppCore.runWhenReady(new Runnable() {
                    @Override
                    public void run() {
                        SubscribeReporter.reportSecondaryRetention();
                    }
                });
            }
        }, 2 * DateUtils.SECOND_IN_MILLIS);

        // Routing runs last because it may call finish() and leave this activity.
        routeStartup();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with enterActivity in onResume, so each visible period of this page is bracketed
        // by enter and exit.
        ActivityStateManager.getInstance().exitActivity();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == 1000){
            // A null or empty result array, which an interrupted request can produce, is treated
            // the same as a refusal.
            if(grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                DebugLog.debug("RequestPermit", "文件读写权限申请成功");
                DebugLog.debug("GDPR", "打开编辑页");
                Intent newIntent = new Intent(this, VideoEditActivity.class);
                newIntent.setClipData(getIntent().getClipData());
                newIntent.setData(getIntent().getData());
                newIntent.setAction(getIntent().getAction());
                startActivity(newIntent);
                // finish() does not end this method, so the statistics calls below still run.
                finish();
                //统计
                PermissionStatistics.uploadPermissionAsk("1", "1", "5");
                PermissionStatistics.uploadFirstPermissionGrant(1);
            } else {
                final PermissionDeniedDialog dialog = new PermissionDeniedDialog(this, false, true);
                PermissionDeniedDialog.PermissionCallback permissionCallback = new PermissionDeniedDialog.PermissionCallback() {
                    @Override
                    public void onSettingClick() {
                        PermissionUtils.openAppSettings(HomeActivity.this, 1001);
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling closes the dialog and ends this page, so no editor is opened.
                        dialog.dismiss();
                        HomeActivity.this.finish();
                    }
                };
                dialog.setCallback(permissionCallback);
                dialog.show();
                //统计
                PermissionStatistics.uploadPermissionAsk("1", "2", "5");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityStateManager.getInstance().enterActivity();
    }

    @Override
    public void onClick(View v) {}
}
