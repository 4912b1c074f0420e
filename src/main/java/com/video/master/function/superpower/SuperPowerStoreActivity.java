/*
 * Shows the effect list and a detail pane, downloads the chosen effect and launches
 * SuperShotActivity with its shot folders. It implements the list's select listener and the
 * download view's listener. selectedIndex and selectedBean hold the current choice between those
 * callbacks and the permission step. Downloads go through SuperPowerMaterialManager. When a shot
 * cannot start, the effect's files are deleted on an IO thread and the detail pane is then rebound
 * on the main thread. Landscape is requested on every resume.
 */
package com.video.master.function.superpower;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.video.adsdk.view.AdDelegateView;
import com.video.master.R;
import com.video.master.ad.view.AdLoadMaskControlHelper;
import com.video.master.application.EventBusHelper;
import com.video.master.base.fragment.BaseFragmentActivity;
import com.video.master.base.fragment.BaseFragmentController;
import com.video.master.reward.unlock.RewardUnlockManager;
import com.video.master.function.edit.event.EditShareFinishEvent;
import com.video.master.function.shot.supershot.SuperShotActivity;
import com.video.master.function.shot.supershot.SuperShotPathBean;
import com.video.master.function.superpower.bean.SuperPowerBean;
import com.video.master.function.superpower.list.SuperPowerListFragment;
import com.video.master.function.superpower.view.SuperDownloadView;
import com.video.master.utils.log.DebugLog;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.internal.CancelAdapt;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 超能界详情页
 */
public class SuperPowerStoreActivity extends BaseFragmentActivity
        implements SuperPowerListFragment.OnSuperPowerSelectListener, SuperDownloadView.SuperDownloadListener, CancelAdapt {

    private String logTag = "PowerDetailActivity";

    SuperPowerListFragment listFragment;

    SuperPowerDetailFragment detailFragment;

    /**
     * Row of the last shown detail; downloads and the rebind after a failed shot use it as the
     * position.
     */
    private int selectedIndex;

    /**
     * Effect picked for shooting; it is set before the permission check, so it is still there when
     * startSuperShot runs.
     */
    private SuperPowerBean selectedBean;

    private View overlayView;

    /**
     * Item id from the "Super_InnerID" extra, -1 when none was given; here it is only read back
     * through getSuperId.
     */
    private long superId;

    private SuperPowerPermissionHelper permissionHelper;

    private AdDelegateView adView;

    private AdLoadMaskControlHelper adMaskHelper;

    public static Intent createIntent(Context context) {
        // Logs the entry event, then goes through createIntentWithId, which also logs the
        // list-show event.
        SuperPowerStatistics.trackNameEvent("c000_hp_super_ent");

        return createIntentWithId(context, -1);
    }

    public static Intent createIntentWithId(Context context, long itemId) {
        SuperPowerStatistics.trackNameEvent("f000_super_list_show");

        Intent intent = new Intent(context, SuperPowerStoreActivity.class);

        if (!(context instanceof Activity)) {
            // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not
            // an Activity, such as an application or service context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        intent.putExtra("Super_InnerID", itemId);

        return intent;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EditShareFinishEvent editShareFinishEvent) {
    }

    private void onShotInitFailed(final SuperPowerBean targetSuperPowerBean) {
        // Deletion runs on the IO scheduler; its Boolean result is ignored, and the UI step always
        // runs on the main thread, even for a null bean.
        io.reactivex.Flowable.just(targetSuperPowerBean).observeOn(io.reactivex.schedulers.Schedulers.io())
                .map(new Function<SuperPowerBean, Boolean>() {
                    @Override
                    public Boolean apply(SuperPowerBean superPowerBean) {
                        if (superPowerBean != null) {
                            DebugLog.error(SuperPowerStoreActivity.this.logTag, "onShotInitFailed name=" + superPowerBean.getName());
                            SuperPowerMaterialManager.getInstance().deleteMaterial(superPowerBean);
                            return Boolean.valueOf(true);
                        }
                        return Boolean.valueOf(false);
                    }
                }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean res) {
                // The detail is always rebound. When the overlay view exists, it is hidden, and
                // turning off clickable lets touches reach the views below it.
                if (SuperPowerStoreActivity.this.overlayView != null) {
                    SuperPowerStoreActivity.this.overlayView.setClickable(false);
                    SuperPowerStoreActivity.this.overlayView.setVisibility(View.GONE);
                }
                SuperPowerStoreActivity.this.showDetail(SuperPowerStoreActivity.this.selectedIndex, targetSuperPowerBean);
            }
        });
    }

    @Override
    public void showDetail(int position, SuperPowerBean targetSuperPowerBean) {
        if (detailFragment != null) {
            this.selectedIndex = position;
            detailFragment.bindSuperPower(position, targetSuperPowerBean);
        }
    }

    public AdLoadMaskControlHelper getAdMaskHelper() {
        return adMaskHelper;
    }

    /**
     * 下载超能界资源
     */
    @Override
    public void downloadMaterial(SuperPowerBean targetSuperPowerBean) {
        if (targetSuperPowerBean != null) {
            // Logs the name and id, then starts the zip download, whose progress events carry
            // selectedIndex as the row.
            SuperPowerStatistics.trackValueEvent("c000_super_dlfx", targetSuperPowerBean.getName(), targetSuperPowerBean.getId());

            SuperPowerMaterialManager.getInstance()
                    .downloadMaterialZip(targetSuperPowerBean, targetSuperPowerBean.getId(), this.selectedIndex);
        }
    }

    public long getSuperId() {
        return this.superId;
    }

    /**
     * 使用超能界
     */
    public void startSuperShot() {
        if (selectedBean == null) {
            return;
        }

        // An empty list means no scene folders were found on disk for the effect.
        List<SuperShotPathBean> list = SuperPowerMaterialManager.getInstance().getShotPathBeans(selectedBean);

        if (list != null && !list.isEmpty()) {
            Intent intent = new Intent(this, SuperShotActivity.class);
            // getShotPathBeans returns an ArrayList, so the cast holds, and the extra requires
            // SuperShotPathBean to be Parcelable.
            intent.putParcelableArrayListExtra("SuperShotPathBean", (ArrayList)list);
            startActivityForResult(intent, 0);
            SuperPowerStatistics.trackValueEvent("c000_super_list_shoot", selectedBean.getName(), selectedBean.getId());
        } else {
            // Missing shot folders are handled like a failed start: the effect's files are deleted
            // and the detail pane is rebound.
            onShotInitFailed(selectedBean);
        }
    }

    /**
     * 选择超能界资源
     */
    @Override
    public void selectSuperPower(SuperPowerBean superPowerBean) {
        if (superPowerBean == null) {
            return;
        }

        selectedBean = superPowerBean;

        // When permissions are not all granted, the shot is not started here, but selectedBean
        // stays set.
        if (!permissionHelper.requestAllPermissions()) {
            return;
        }

        startSuperShot();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (permissionHelper != null) {
            // Permission status is reported after every returning activity, whatever the request
            // code.
            permissionHelper.reportPermissionStatus();
        }

        // Result code 100 gets the same handling as the empty-folder case in startSuperShot.
        if (resultCode == 100) {
            onShotInitFailed(selectedBean);
        }
    }


    /**
     * 返回键点击
     */
    @Override
    public void onBackPressed() {
        // Back presses are swallowed while the overlay is visible.
        if (this.overlayView != null && this.overlayView.getVisibility() == View.VISIBLE) {
            return;
        }
        //返回回来的日志
        SuperPowerStatistics.trackNameEvent("c000_super_list_back");

        // Sets result 172 for the caller before finishing.
        setResult(172);
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            DebugLog.error(this.logTag, "landscape");
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            DebugLog.error(this.logTag, "portrait");
        }
        if (detailFragment != null) {
            // Lets the detail pane recompute its aspect ratio for the new orientation.
            this.detailFragment.adjustAspectRatio();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy.
        EventBusHelper.register(this);
        permissionHelper = new SuperPowerPermissionHelper(this);
        superId = getIntent().getLongExtra("Super_InnerID", -1);
        DebugLog.error(this.logTag, "onCreate superId=" + superId);
        setContentView(R.layout.activity_super_power_store);

        adView = (AdDelegateView) findViewById(R.id.ad_delegate_view);
        // Both fragments come from the layout, so setContentView must run before these lookups.
        detailFragment = (SuperPowerDetailFragment) getSupportFragmentManager().findFragmentById(R.id.activity_super_fragment_detail);
        listFragment = (SuperPowerListFragment) getSupportFragmentManager().findFragmentById(R.id.activity_super_fragment_list);
        // Reading the static INSTANCE field makes the JVM initialize that class here if it has not
        // been initialized already.
        RewardUnlockManager.INSTANCE.getClass();
        // Built on the ad view found above and exposed through getAdMaskHelper.
        adMaskHelper = new AdLoadMaskControlHelper(this, adView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregisterIfRegistered(this);

        if (permissionHelper != null) {
            permissionHelper.detach();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionHelper != null) {
            // Grant results are handed on to the permission helper that made the request.
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected BaseFragmentController createHost() {
        // Returns no fragment controller; the fragments come from the layout instead.
        return null;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        DebugLog.error(this.logTag, "onRestoreInstanceState");
    }

    @Override
    protected void onResume() {
        // The check avoids requesting landscape when it is already set.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // Orientation is requested before super.onResume runs.
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        DebugLog.error(this.logTag, "onSaveInstanceState");
    }

    @Override
    public void onDetailReady(SuperPowerBean superPowerBean) {
    }

    /** The detail page's button: a downloaded effect is used. */
    @Override
    public void onDownloadStarted(SuperPowerBean bean) {
        // Goes through selectSuperPower, so permissions are checked before shooting.
        selectSuperPower(bean);
    }

    @Override
    public void onDownloadFailed(String superPowerName) {
    }

    @Override
    public void onDownloadClickFailed(SuperPowerBean bean) {
    }

    /** The detail page's button: the effect is downloaded. */
    @Override
    public void onDownloadClicked(SuperPowerBean bean) {
        downloadMaterial(bean);
    }

    @Override
    public void onKeywordChanged(String keyword) {
    }
}
