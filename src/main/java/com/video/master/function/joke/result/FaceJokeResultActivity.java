/*
 * Hosts the result screen for one face joke resource, chosen by the id passed in the intent. It
 * implements FaceJokeHost for its video, function and download fragments, giving them the resource
 * data, the watermark helper and ViewModels scoped to this activity, so they all share one
 * instance of each. Saving and editing both go through showProgress, which shows a progress
 * overlay and asks the video fragment to render with action type 1 or 2. Event bus messages then
 * report progress, failure or the finished file path, which opens the share page or the editor,
 * deferred to the next onResume when the activity is not resumed.
 */
package com.video.master.function.joke.result;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProviders;

import com.video.master.R;
import com.video.master.application.EventBusHelper;
import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.base.activity.BaseActivity;
import com.video.master.common.ui.dialog.CommonConfirmDialog;
import com.video.master.common.ui.dialog.ConfirmStyle1Dialog;
import com.video.master.reward.unlock.RewardUnlockManager;
import com.video.master.function.edit.VideoEditActivity;
import com.video.master.function.edit.data.MediaClip;
import com.video.master.function.edit.event.ThemeTextInfo;
import com.video.master.function.edit.event.ThemeListUpdateEvent;
import com.video.master.function.edit.event.EditShareFinishEvent;
import com.video.master.function.edit.event.FloatValueHolder;
import com.video.master.function.edit.share.VideoEditShareActivity;
import com.video.master.function.edit.view.GenerateVideoProgressDialog;
import com.video.master.function.home.SelfPoseActivity;
import com.video.master.function.home.home2.HomeFunction2Activity;
import com.video.master.function.joke.base.FaceJokeHost;
import com.video.master.function.joke.base.JokeVideoHost;
import com.video.master.function.joke.entity.FaceJokeHelper;
import com.video.master.function.joke.entity.FaceJokeListData;
import com.video.master.function.joke.helper.FragmentHelper;
import com.video.master.function.joke.helper.WatermarkController;
import com.video.master.function.joke.model.JokeFunctionViewModel;
import com.video.master.function.joke.model.JokeVideoControlViewModel;
import com.video.master.function.joke.model.JokeVideoStateViewModel;
import com.video.master.function.joke.model.FaceJokeRepository;
import com.video.master.statistics.StatisticsTools;
import com.video.master.subscribe.PayManager;
import com.video.master.ui.FeatureSwitches;
import com.video.master.utils.ListUtils;
import com.video.master.utils.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 恶搞视频结果展示Activity
 */
public class FaceJokeResultActivity extends BaseActivity implements View.OnClickListener, FaceJokeHost {
    private FaceJokeListData resourceData;
    private FaceJokeVideoFragment videoFragment;
    private FaceJokeDownloadFragment downloadFragment;
    private FaceJokeFunctionFragment functionFragment;

    private WatermarkController videoController;
    private JokeFunctionViewModel viewModel;

    private int resourceId;

    private View interceptLayer;
    private ViewStub progressStub;
    private GenerateVideoProgressDialog progressDialog;
    /**
     * The dialog currently on screen; progress events and hideProgress act only through this
     * reference.
     */
    private GenerateVideoProgressDialog visibleProgressDialog;
    private FrameLayout dialogBg;

    /**
     * generating is true from showProgress until hideProgress and blocks back navigation; resumed
     * is true from onStart until onPause.
     */
    private boolean generating = false, resumed = false;
    /**
     * Navigation held back from a finished-save event that arrived while not resumed; only the
     * latest one is kept.
     */
    private Runnable pendingAction;

    public static void start(Context context, int videoId) {
        Intent intent = new Intent(context, FaceJokeResultActivity.class);
        // loadResource reads this same key; a missing extra reads as 0, which is rejected.
        intent.putExtra("key_bundle_resource_id", videoId);
        context.startActivity(intent);
    }

    public FaceJokeResultActivity asActivity() {
        return FaceJokeResultActivity.this;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_joke_result);

        RewardUnlockManager.INSTANCE.getClass();
        EventBusHelper.register(this);

        // Views, fragments and the view model are set up only when the resource is found;
        // otherwise the activity closes.
        if (loadResource(true)) {
            initViews();
            initFragments();
            initViewModelAndStats();
        } else {
            Toast.makeText(this, "Please retry", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * 加载资源数据
     * @param forceSync 是否在资源有效时继续准备资源
     * @return 资源有效且forceSync为true时返回true
     */
    private boolean loadResource(boolean forceSync) {
        Intent intent = getIntent();
        resourceId = intent.getIntExtra("key_bundle_resource_id", 0);
        resourceData = FaceJokeRepository.getInstance().findListData(resourceId);
        // With forceSync false the method only refreshes the fields and never calls prepare, so it
        // always returns false in that case.
        if (resourceData == null || resourceId <= 0 || !forceSync) {
            return false;
        }
        FaceJokeRepository.getInstance().prepare();
        return true;
    }

    /**
     * 初始化Fragments
     */
    private void initFragments() {
        new JokeVideoControls(this, resourceId);
        videoController = new WatermarkController(this, resourceId);
        videoFragment = FragmentHelper.getOrAddFragment(this, FaceJokeVideoFragment.class, R.id.video_container, null);
        functionFragment = FragmentHelper.getOrAddFragment(this, FaceJokeFunctionFragment.class, R.id.function_container, null);
        downloadFragment = FragmentHelper.getOrAddFragment(this, FaceJokeDownloadFragment.class, R.id.download_layer, null);
    }

    @Override
    public JokeVideoControlViewModel getVideoControlModel() {
        // ViewModelProviders.of(this) returns the same instance on every call for this activity,
        // so the fragments and the activity share state through these getters.
        return ViewModelProviders.of(this).get(JokeVideoControlViewModel.class);
    }

    /**
     * 初始化ViewModel
     */
    private void initViewModelAndStats() {
        viewModel = getFunctionModel();

        StatisticsTools.uploadEventFields4("f000_funny_detail_show",
                FaceJokeHelper.getFunnyTitle(resourceId), "1",
                FaceJokeHelper.isJokeEnabled() ? "1" : "2", "");
    }

    @Override
    public JokeFunctionViewModel getFunctionModel() {
        return ViewModelProviders.of(this).get(JokeFunctionViewModel.class);
    }

    @Override
    public WatermarkController getHelper() {
        return videoController;
    }

    @Override
    public FaceJokeListData getListData() {
        // When the id or data is unset, the fields are reloaded from the intent; prepare is not
        // called on this path.
        if (resourceId == 0 || resourceData == null) {
            loadResource(false);
        }
        return resourceData;
    }

    @Override
    public FaceJokeResultActivity getHostOwner() {
        return asActivity();
    }

    @Override
    public JokeVideoStateViewModel getVideoStateModel() {
        return ViewModelProviders.of(this).get(JokeVideoStateViewModel.class);
    }

    @Override
    public JokeVideoHost getVideoHost() {
        return videoFragment;
    }

    @Override
    public boolean isVideoReady() {
        // True only when the user has not purchased and the resource requires payment; the
        // function fragment uses this to decide whether to start the unlock flow.
        return PayManager.isNotPurchased() && resourceData.isNeedPay();
    }

    /**
     * 初始化View及相关数据内容
     */
    private void initViews() {
        progressStub = findViewById(R.id.fragment_view_stub_progress);
        dialogBg = findViewById(R.id.dialog_bg);
        interceptLayer = findViewById(R.id.intercept_click_layer);
        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    private void reportBack() {
        StatisticsTools.uploadEventFields("c000_funny_detail_back",
                FaceJokeHelper.getFunnyTitle(resourceId), "1");
    }

    @Override
    public void setVideoPlaying(boolean playing) {
        // The intercept layer is hidden while the video plays and shown otherwise.
        interceptLayer.setVisibility(playing ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onFirstResume() {
        super.onFirstResume();
        // Setting 1 tells the function fragment to switch its hint text.
        viewModel.getResumeCount().setValue(1);
    }

    @Override
    public void resetState() {
        // The player is released before the pose screen opens for a new face; faceAdded records
        // that a face is being added.
        getVideoHost().releasePlayer();
        SelfPoseActivity.start(this, resourceId);
        FaceJokeHelper.faceAdded = true;
        StatisticsTools.uploadEvent("c000_funny_face_add");
    }

    /**
     * 视频保存
     * @param actionType 操作类型
     */
    public void showProgress(final int actionType) {
        generating = true;
        // progressStub is found in initViews, but the dialog exists only after the stub has been
        // inflated.
        if (progressStub != null) {
            // A ViewStub can be inflated only once, so the null check on progressDialog prevents a
            // second inflate on later saves.
            if (progressDialog == null) {
                progressStub.inflate();
                progressDialog = findViewById(R.id.fragment_edit_progress_total_view);
            }

            visibleProgressDialog = progressDialog;
            if (visibleProgressDialog != null) {
                dialogBg.setVisibility(View.VISIBLE);
                dialogBg.setClickable(true);
                dialogBg.setBackgroundResource(R.color.video_generate_bg);
                visibleProgressDialog.setVisibility(View.VISIBLE);
                // The fraction is reset so a new render does not start from the previous run's
                // value.
                visibleProgressDialog.setProgressFraction(0);
            }
        }

        // The render result comes back through onSaveFinishEvent or onSaveFailEvent, which clear
        // the overlay and the generating flag.
        videoFragment.saveVideo(actionType);
    }

    public void showEditConfirm() {
        ConfirmStyle1Dialog dialog = new ConfirmStyle1Dialog(this);
        dialog.setMessage1Text(getString(R.string.face_joke_edit_dialog));
        dialog.setConfirmText(getString(R.string.yes));
        dialog.setCancelText(getString(R.string.no));
        dialog.setConfirmListener(new CommonConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // Action type 2 is the edit path, which goes to the editor once the file is ready.
                showProgress(2);
                StatisticsTools.uploadEventFields("c000_funny_edit_pop", "1", "1");
            }

            @Override
            public void onBack() {
                // Back and cancel log the same value, 2, while confirm logs 1.
                StatisticsTools.uploadEventFields("c000_funny_edit_pop", "2", "1");
            }

            @Override
            public void onCancel() {
                StatisticsTools.uploadEventFields("c000_funny_edit_pop", "2", "1");
            }
        });
        dialog.show();
        // The player is released as soon as the dialog shows, whether or not the user confirms.
        videoFragment.releasePlayer();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a render runs; reportBack runs only after the normal back
        // handling.
        if (generating) {
            return;
        }

        super.onBackPressed();
        reportBack();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back && !generating) {
            finish();
            reportBack();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        resumed = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (pendingAction != null) {
            // The field is cleared before the action runs, so the action runs only once.
            Runnable temp = pendingAction;
            pendingAction = null;
            temp.run();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Any exception from super.onDestroy is caught so that the unregister and the resets
            // below still run.
            super.onDestroy();
        } catch (Exception e) {
            // 忽略销毁时的异常
        }
        EventBusHelper.unregister(this);
        pendingAction = null;
        FeatureSwitches.isSubscribeEnabled = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSaveFailEvent(ThemeListUpdateEvent event) {
        // This event is handled as a save failure: the overlay is removed and a toast is shown.
        hideProgress();
        ToastUtils2.show(this, R.string.video_edit_save_failed);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSaveFinishEvent(final ThemeTextInfo info) {
        // Only index 1 (share) and 2 (edit) are handled; any other index is ignored entirely.
        if (info.index == 1 || info.index == 2) {
            hideProgress();

            // If the render finishes while the activity is paused, the navigation is stored for
            // onResume; a later event replaces it.
            if (resumed) {
                if (info.index == 1) {
                    openShare(info.text);
                } else if (info.index == 2) {
                    openEditor(info.text);
                }
            } else {
                if (info.index == 1) {
                    pendingAction = () -> openShare(info.text);
                } else if (info.index == 2) {
                    pendingAction = () -> openEditor(info.text);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProgressEvent(FloatValueHolder event) {
        if (event != null && visibleProgressDialog != null) {
            visibleProgressDialog.setProgressFraction(event.getValue());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSharePageFinish(EditShareFinishEvent event) {
        // Only a finish flag returns to the home screen with CLEAR_TOP and closes this activity;
        // otherwise nothing happens.
        if (event.isFlagFinish()) {
            Intent intent = new Intent(this, HomeFunction2Activity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    private void hideProgress() {
        // The views are touched only if the overlay was shown, but generating is cleared in every
        // case.
        if (visibleProgressDialog != null) {
            dialogBg.setVisibility(View.GONE);
            dialogBg.setClickable(false);
            visibleProgressDialog.setProgressFraction(0);
            visibleProgressDialog.setVisibility(View.GONE);
            dialogBg.setBackgroundResource(android.R.color.transparent);
        }
        generating = false;
    }

    /**
     * 进入编辑页
     *
     * @param inputPath 视频路径
     */
    private void openEditor(String inputPath) {
        Bundle bundle = new Bundle();

        List<MediaClip> clipList = VideoEditDataManager.getInstance().getClips();
        if (!ListUtils.isEmpty(clipList)) {
            // Clips are removed from the last index down so each remaining index stays valid; with
            // 3 clips the order is 2, 1, 0.
            for (int i = clipList.size() - 1; i >= 0; i--) {
                VideoEditDataManager.getInstance().removeClip(i);
            }
        }
        List<String> path = new ArrayList<>();
        path.add(inputPath);
        // The editor starts with exactly one clip, the rendered file.
        VideoEditDataManager.getInstance().initClips(path);
        bundle.putInt("key_bundle_resource_id", resourceId);
        VideoEditActivity.start(this, inputPath, "com.video.master.action.MOTION_EDIT_AND_PUBLISH", 701, 0, "16", bundle);
        // This activity closes once the editor has been started.
        finish();
    }

    /**
     * 进入分享界面
     *
     * @param inputPath 输入路径
     */
    private void openShare(String inputPath) {
        // Unlike openEditor, this activity stays open here; it closes when the share page posts a
        // finish event with its flag set.
        Intent intent = VideoEditShareActivity.newIntent(this, inputPath, false, "FaceJokeResultActivity");
        intent.putExtra("TYPE_ENTRANCE", 1);
        startActivity(intent);
    }
}
