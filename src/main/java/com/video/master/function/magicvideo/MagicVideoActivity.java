/*
 * Hosts the magic video screen for one chosen theme and acts as the host that its fragments and
 * controllers reach through MagicFragmentHost. start() passes a body detection result and a theme
 * id. onCreate registers on the event bus, then checks those extras, the detector's landmarks and
 * the cached theme list before building views; if a check fails it shows a retry toast and
 * finishes. Back is ignored during export, leaves directly from the first theme page and otherwise
 * asks to confirm. A share-finish event returns to the home screen.
 */
package com.video.master.function.magicvideo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProviders;

import com.video.master.R;
import com.video.master.application.EventBusHelper;
import com.video.master.base.activity.BaseActivity;
import com.video.master.common.ui.dialog.CommonConfirmDialog;
import com.video.master.common.ui.dialog.Confirm1Dialog;
import com.video.master.function.edit.event.EditShareFinishEvent;
import com.video.master.function.home.home2.HomeFunction2Activity;
import com.video.master.function.magicvideo.base.MagicFragmentHost;
import com.video.master.function.magicvideo.base.MagicFragmentManager;
import com.video.master.function.magicvideo.base.MagicPageIndex;
import com.video.master.function.magicvideo.base.MagicVideoHost;
import com.video.master.function.magicvideo.manager.MagicVideoListCache;
import com.video.master.function.magicvideo.entity.MagicVideoConst;
import com.video.master.function.magicvideo.entity.MagicVideoListData;
import com.video.master.function.magicvideo.tensorflow.HumanBodyData;
import com.video.master.function.magicvideo.tensorflow.HumanBodyDetectManager;
import com.video.master.function.magicvideo.theme.MagicThemeSelectFragment;
import com.video.master.function.magicvideo.video.MagicVideoFragment;
import com.video.master.function.magicvideo.video.MagicVideoExporter;
import com.video.master.function.magicvideo.video.PlaybackControlsController;
import com.video.master.function.magicvideo.video.WatermarkController;
import com.video.master.function.magicvideo.viewmodel.MagicVideoStateViewModel;
import com.video.master.function.magicvideo.viewmodel.MagicVideoThemeViewModel;
import com.video.master.reward.unlock.RewardUnlockManager;
import com.video.master.statistics.StatisticsTools;
import com.video.master.ui.FeatureSwitches;
import com.video.master.utils.ToastUtils2;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MagicVideoActivity extends BaseActivity implements MagicFragmentHost, View.OnClickListener {

    private HumanBodyData humanBodyData;
    private MagicFragmentManager fragmentHost;
    private MagicVideoExporter videoExporter;
    private PlaybackControlsController playbackController;
    /**
     * Theme id from the launching screen. The default 0 fails the launch check. getCurrentPosition
     * returns it, and statistics events use it for the theme name.
     */
    private int clickFromMagicId;
    private List<MagicVideoListData> listData;
    /**
     * Layer whose visibility setGuideVisible toggles.
     */
    private View interceptClickLayer;

    @Override
    public MagicVideoActivity getHost() {
        this.getSelfActivity();
        return this;
    }

    /**
     * Fills the fields from the extras and the shared list cache, then returns false if any
     * required piece is missing. That covers absent or invalid body data, no landmarks from the
     * detector, no cached list, or a theme id of 0. The fields stay assigned even when the check
     * fails.
     */
    private boolean checkLaunchData() {
        humanBodyData = (HumanBodyData) getIntent().getParcelableExtra("key_human_body_data");
        clickFromMagicId = getIntent().getIntExtra("key_click_from_magic_id", 0);
        listData = MagicVideoListCache.getInstance().getList();

        if (humanBodyData == null || !humanBodyData.isResultValid()) {
            return false;
        }

        if (HumanBodyDetectManager.getLandmarks() == null) {
            return false;
        }

        if (listData == null || clickFromMagicId == 0) {
            return false;
        }
        return true;
    }

    /**
     * Runs only after checkLaunchData succeeds. The exporter, playback and watermark controllers
     * and the fragment manager each receive this activity as host. The watermark controller is not
     * kept in a field.
     */
    private void initViews() {
        interceptClickLayer = findViewById(R.id.intercept_click_layer);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_save_video).setOnClickListener(this);
        findViewById(R.id.tv_edit_video).setOnClickListener(this);
        videoExporter = new MagicVideoExporter(this);
        playbackController = new PlaybackControlsController(this);
        new WatermarkController(this);
        fragmentHost = new MagicFragmentManager(this);
        // Fragments are set up last, so the exporter and playback controller fields are already
        // assigned when they are created.
        fragmentHost.initFragments();

        // 统计
        StatisticsTools.uploadEventFields4("f000_funny_detail_show",MagicVideoConst.getThemeName(clickFromMagicId),"2","1","");
    }

    @Override
    public ConstraintLayout getRootLayout() {
        return findViewById(R.id.magic_root);
    }

    @Override
    public List<MagicVideoListData> getMagicVideoList() {
        return listData;
    }

    public MagicVideoExporter getVideoExporter() {
        return videoExporter;
    }

    @Override
    public PlaybackControlsController getVideoController() {
        return playbackController;
    }

    @Override
    public MagicVideoStateViewModel getStateViewModel() {
        // ViewModelProviders returns the same instance for this activity on every call, so all
        // callers share one state model.
        return ViewModelProviders.of(this).get(MagicVideoStateViewModel.class);
    }

    @Override
    public HumanBodyData getHumanBodyData() {
        return humanBodyData;
    }

    @Override
    public MagicVideoHost getVideoHost() {
        // Resolved through the fragment manager on every call rather than cached.
        return (MagicVideoHost) fragmentHost.findFragment(MagicVideoFragment.class);
    }

    @Override
    public void setLoading(boolean loading) {
        // true makes the save and edit buttons visible. false makes them INVISIBLE, which keeps
        // their layout space.
        if (loading) {
            findViewById(R.id.tv_save_video).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_edit_video).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_save_video).setVisibility(View.INVISIBLE);
            findViewById(R.id.tv_edit_video).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getCurrentPosition() {
        return clickFromMagicId;
    }

    @Override
    public MagicPageIndex getPageIndex() {
        return (MagicPageIndex) fragmentHost.findFragment(MagicThemeSelectFragment.class);
    }

    @Override
    public MagicVideoThemeViewModel getThemeViewModel() {
        return ViewModelProviders.of(this).get(MagicVideoThemeViewModel.class);
    }

    @Override
    public void setGuideVisible(boolean isGuide) {
        // The intercept layer is hidden while a guide shows and visible otherwise.
        interceptClickLayer.setVisibility(isGuide ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while an export runs, not even the statistics event.
        if (getVideoExporter().isExporting()) {
            return;
        }

        // 统计
        StatisticsTools.uploadEventFields("c000_funny_detail_back",MagicVideoConst.getThemeName(clickFromMagicId),"2");

        int pagePos = getPageIndex().getCurrentIndex();
        // Only theme page index 0 leaves directly; any other index asks to confirm discarding
        // changes.
        if (pagePos != 0) {
            showGiveUpDialog();
        } else {
            super.onBackPressed();
        }
    }

    private void showGiveUpDialog() {
        // Playback is paused before the dialog opens. Only confirm finishes the activity; cancel
        // and back run no code here, so playback is not resumed.
        getVideoHost().pause();
        final Confirm1Dialog dialog = new Confirm1Dialog(this, false);
        dialog.setMessageGravity(Gravity.CENTER);
        dialog.setMessageText(getString(R.string.give_up_magic_video_changes));
        dialog.setConfirmText(getString(R.string.yes));
        dialog.setCancelText(getString(R.string.no));
        dialog.setConfirmListener(new CommonConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                finish();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onBack() {

            }
        });
        dialog.show();
    }

    /**
     * Writes the two extras that checkLaunchData reads, and a magicId of 0 makes that check fail.
     */
    public static void start(final Context context, final int magicId, final HumanBodyData humanData) {
        final Intent intent = new Intent(context, MagicVideoActivity.class);
        intent.putExtra("key_human_body_data", humanData);
        intent.putExtra("key_click_from_magic_id", magicId);
        context.startActivity(intent);
    }


    @Override
    public void onClick(View v) {
        // Back goes through onBackPressed, so the export guard and the discard dialog apply. Save
        // and edit hand off to the exporter, then log an event with the theme name.
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_save_video:
                getVideoExporter().onSaveClick();
                // 统计
                StatisticsTools.uploadEventFields4("c000_funny_save", MagicVideoConst.getThemeName(clickFromMagicId),"2","1","");
                break;
            case R.id.tv_edit_video:
                getVideoExporter().onPreviewEdit();
                // 统计
                StatisticsTools.uploadEventFields4("c000_funny_edit", MagicVideoConst.getThemeName(clickFromMagicId),"2","1","");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magic_video_layout);

        // Registration comes before the launch check, so onDestroy's unregister also matters when
        // the activity finishes early.
        EventBusHelper.register(this);
        // Reading INSTANCE makes sure the RewardUnlockManager class is initialized.
        RewardUnlockManager.INSTANCE.getClass();

        // If the checks fail, no views or controllers are set up; the user sees a retry toast and
        // the activity finishes.
        if (checkLaunchData()) {
            initViews();
        } else {
            ToastUtils2.show(this, "Please Retry");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregisterIfRegistered(this);
        // Sets the global ad flag back to true whenever this screen is destroyed, whatever path
        // closed it.
        FeatureSwitches.isAdEnabled = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSharePageFinish(EditShareFinishEvent event) {
        // Delivered on the main thread. On a finish signal it opens the home screen with
        // CLEAR_TOP, which closes the activities above an existing home instance in the task.
        if (event.isFlagFinish()) {
            Intent intent = new Intent(getSelfActivity(), HomeFunction2Activity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * Returns this activity; it serves as the Context for the home Intent.
     */
    public MagicVideoActivity getSelfActivity() {
        return this;
    }
}
