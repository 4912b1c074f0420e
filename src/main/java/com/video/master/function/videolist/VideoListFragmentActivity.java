/*
 * Lets the user pick videos and photos from scanned device folders and routes the picks to the
 * next screen. A scan through VideoListManager reports back through WeakCallback; onFoldersLoaded
 * stores the folder list and pushes it to the tabbed pages, and the title dropdown
 * (sortMode/lastSortMode) switches which folder the pages show. Page taps pass through the bottom
 * bar before they change selectedThumbnails, the ordered pick list that every confirm path reads.
 * Confirming converts the picks in the view model and then branches on the entrance and
 * selection-mode extras into the editor, template, face-swap, collage or return-result flows.
 * readIntentExtras must run before super.onCreate because createHost derives the page mode from
 * those extras.
 */
package com.video.master.function.videolist;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cs.bd.utils.ToastUtils;
import com.google.android.material.tabs.TabLayout;
import com.video.adsdk.engine.AdComposeHelper;
import com.video.adsdk.engine.AdCore;
import com.video.adsdk.view.AdDelegateView;
import com.video.master.R;
import com.video.master.application.EventBusHelper;
import com.video.master.application.ThreadUtils;
import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.base.fragment.BaseFragmentActivity;
import com.video.master.base.fragment.BaseFragmentController;
import com.video.master.common.ui.dialog.CommonConfirmDialog;
import com.video.master.common.ui.dialog.LoadingDialog;
import com.video.master.reward.unlock.AdOverlayManager;
import com.video.master.function.edit.VideoEditActivity;
import com.video.master.function.edit.clip.ClipResultEvent;
import com.video.master.function.edit.collage.CollageImageHelper;
import com.video.master.function.edit.data.MediaClip;
import com.video.master.function.edit.data.MediaFileInfo;
import com.video.master.function.edit.event.EditShareFinishEvent;
import com.video.master.function.home.ThumbnailBean;
import com.video.master.function.joke.entity.FaceJokeHelper;
import com.video.master.function.magicvideo.entity.MagicVideoConst;
import com.video.master.function.magicvideo.tensorflow.FaceRect;
import com.video.master.function.magicvideo.tensorflow.HumanBodyDetectManager;
import com.video.master.function.magicvideo.tensorflow.PortraitDetectEvent;
import com.video.master.function.magicvideo.tensorflow.RegionDetector;
import com.video.master.function.shot.ShootStatistics;
import com.video.master.function.template.clip.CartoonAreaDialog;
import com.video.master.function.template.clip.TemplateVideoClipActivity;
import com.video.master.function.template.editpage.TemplateEditActivity;
import com.video.master.function.template.editpage.base.TemplateDataModel;
import com.video.master.function.template.entity.FaceSwapTemplate;
import com.video.master.function.template.entity.FaceSwapUserSelection;
import com.video.master.function.template.entity.TemplateListData;
import com.video.master.function.videolist.adapter.VideoFragmentPagerAdapter;
import com.video.master.function.videolist.adapter.VideoListFileAdapter;
import com.video.master.function.videolist.bean.VideoPhotoFolderBean;
import com.video.master.function.videolist.fragment.VideoListFragment;
import com.video.master.function.videolist.fragment.VideoListPagerAdapter;
import com.video.master.function.videolist.selection.ItemPosition;
import com.video.master.function.videolist.view.VideoListBottomBar;
import com.video.master.image.filter.FilterManager;
import com.video.master.permission.PermissionUtils;
import com.video.master.statistics.StatisticsTools;
import com.video.master.statistics.bean.StatisticsEvent;
import com.video.master.subscribe.PayManager;
import com.video.master.subscribe.festival.christmas.constants.ChristmasConstants;
import com.video.master.ui.CommonTitle;
import com.video.master.utils.FormatUtil;
import com.video.master.utils.ListUtils;
import com.video.master.utils.MediaUtil;
import com.video.master.utils.PhotoCompressor;
import com.video.master.utils.ToastUtils2;
import com.video.master.utils.ViewAnimator;
import com.video.master.utils.file.FileUtils2;
import com.video.master.utils.log.DebugLog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 视频列表
 */
public class VideoListFragmentActivity extends BaseFragmentActivity
        implements CommonTitle.OnBackListener, View.OnClickListener,
        VideoListFileAdapter.OnItemClickListener, VideoListFragment.OnItemSelectListener, VideoListBottomBar.BottomEditListener {

    private static final String TAG = "VideoLIstActivity";
    /**
     * Only index 0 is ever checked; request code 10 is shared by the runtime request, the
     * app-settings launch and onRequestPermissionsResult.
     */
    private static final String[] STORAGE_PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    // data
    private List<VideoPhotoFolderBean> folders = Collections.emptyList();
    /**
     * Folder picked from the dropdown and shown in sortMode 2; a rescan does not reset it, so
     * selectThumbnailByUri and refreshSelectedFromEdit check it against folders.size() before use.
     */
    private int currentFolderIndex = 0;
    /**
     * Ordered pick list, final so never null. Order matters: dispatchSelection opens the editor on
     * element 0, and startFaceSwapEdit finds each bean's compressed path by its index here.
     */
    private final ArrayList<ThumbnailBean> selectedThumbnails = new ArrayList<>();
    /**
     * True from onLoadStart until onFoldersLoaded or showLoadError; handleBackAction ignores back
     * while it is set.
     */
    private boolean isLoading = false;
    /**
     * From key_require_selection_mode: the builders write 0 (default and splice), 1 (select), 2
     * (face swap), 3 or 4 (template, 3 when smooth). Modes 1 and 2 force a single pick, 3 and 4
     * cap it at one, and createHost turns this into the page mode.
     */
    private int selectionMode;
    /**
     * Its copy live data fires after confirmSelection and leads to onSelectionConfirmed.
     */
    private VideoListViewModel viewModel;

    // ui
    private CommonTitle commonTitle;
    private View titleLayout;
    private TextView titleText;
    private ImageView titleArrow;
    /**
     * Dim overlay shown behind the folder dropdown in sortMode 1; tapping it closes the dropdown.
     */
    private View maskView;
    /**
     * Vertical folder list that serves as the dropdown; visible only while sortMode is 1.
     */
    private RecyclerView fileRecycler;
    private VideoListFileAdapter fileAdapter;
    /**
     * Shown together with progressMask during scans and long hand-offs; handleBackAction ignores
     * back while the mask is visible.
     */
    private View progressBar;
    private View progressMask;
    /**
     * Becomes visible after a permission denial; onRestart hides it and rescans once the
     * permission is granted.
     */
    private LinearLayoutCompat openSettingLayout;
    private AppCompatTextView openSettingText;
    private LinearLayoutManager layoutManager;

    /**
     * Points at the face-swap stub or the normal stub, chosen in initViews; ensureBottomBar
     * inflates it once.
     */
    private ViewStub bottomBarStub;

    /**
     * Inflated from toastStub on the first showToast; its view tag stores the reusable fade
     * animation.
     */
    private FrameLayout toastView;
    private ViewStub toastStub;
    /**
     * Null until ensureBottomBar inflates it; most paths that touch it call ensureBottomBar first,
     * and onLoadStart does so at the start of every scan.
     */
    private VideoListBottomBar bottomBar;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Fans folder data, selection flags and edit mode out to the tab fragments through its
     * dispatch methods.
     */
    private VideoFragmentPagerAdapter pagerAdapter;
    /**
     * Non-null means face-swap mode: initViews picks the face-swap bottom bar and startTemplate
     * hands off to startFaceSwapEdit.
     */
    private FaceSwapTemplate faceSwapTemplate;


    // ads
    private AdComposeHelper closeAdHelper;
    /**
     * Helper for ad placement 1009; on LOADED it shows and binds the banner container, and on
     * CLOSE it hides it.
     */
    private AdComposeHelper bannerAdHelper;
    private AdDelegateView adDelegateView;

    /**
     * Created in createHost during super.onCreate; initViewPager reads its fragments and titles,
     * so createHost has to run first.
     */
    private VideoListPagerAdapter fragmentFactory;
    /**
     * Set by readIntentExtras for single-pick entrances and modes; hides the tabs in initViews and
     * makes createHost choose page mode 2.
     */
    private boolean isSelectionForced = false;
    /**
     * Defaults to true; while true, readIntentExtras clears the MediaUtil cache at startup.
     */
    private boolean needClearExtractMusic = true;
    /**
     * When non-empty, onFoldersLoaded selects this file 100 ms after every successful folder load.
     */
    private String defaultSelectPath = null;
    /**
     * -1 means no limit was passed; a positive value goes to the bottom bar's limit mode when the
     * bar is inflated. readIntentExtras may overwrite it with 1.
     */
    private int selectLimit = -1;

    /**
     * Dropdown state machine: a title tap moves 0 to 1 and 2 to 1, and from 1 back to
     * lastSortMode; a folder click in 1 moves to 2; mask tap or back in 1 returns to lastSortMode;
     * -1 disables the title until a non-empty load.
     */
    private int sortMode = -1; // 0 视频、图片  1 列表  2 -> 0 视频、图片
    /**
     * Mode to return to when the dropdown closes; -1 until the first title tap.
     */
    private int lastSortMode = -1;

    /**
     * Returns the effective limit after readIntentExtras, e.g. 1 for entrance 15 whatever the
     * caller passed.
     */
    public int getSelectLimit() {
        return selectLimit;
    }

    /**
     * Set from go_through_entrance, later overwritten by any ItemPosition event (resetEntrance),
     * so routing uses the latest value.
     */
    private int entrance = -1;    //进入来源

    /**
     * Set when a launched screen returns result 102; finishWithResult then reports 102 instead of
     * 172.
     */
    private boolean notSaved; //标记不保存后退出

    /**
     * Disposed in onDestroy.
     */
    private CompositeDisposable disposables
            = new CompositeDisposable();

    /**
     * Shown during selection conversion and video scaling; each result path dismisses it.
     */
    private LoadingDialog loadingDialog
            = new LoadingDialog();

    /**
     * Relays scan events to the activity through a weak reference, so a scan that outlives the
     * activity does not keep it alive; each event is dropped once the activity is gone.
     */
    private static class WeakCallback implements VideoListManager.ScanCallback {
        private WeakReference<VideoListFragmentActivity> activityRef;

        public WeakCallback(VideoListFragmentActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onStart() {
            if (activityRef.get() != null) {
                activityRef.get().onLoadStart();
            }
        }

        /**
         * A finished scan goes to onFoldersLoaded, which decides whether the result replaces the
         * current folders.
         */
        @Override
        public void onFinish(List<VideoPhotoFolderBean> folders) {
            if (activityRef.get() != null) {
                activityRef.get().onFoldersLoaded(folders);
            }
        }

        @Override
        public void onError(String message) {
            if (activityRef.get() != null) {
                activityRef.get().showLoadError(message);
            }
        }

        @Override
        public void onUpdate() {
            if (activityRef.get() != null) {
                activityRef.get().onLoadUpdate();
            }
        }
    }

    /**
     * Hands the message to the pages and stops the spinner; folders and sortMode stay as they
     * were, so the list from an earlier load stays visible.
     */
    private void showLoadError(String message) {
        if (pagerAdapter != null) {
            pagerAdapter.dispatchQueryChange(message);
        }

        progressBar.setVisibility(View.GONE);
        isLoading = false;
    }

    // 刷新 UI
    private void onFoldersLoaded(List<VideoPhotoFolderBean> folders) {
        // Only a non-empty result replaces the folders, so a null or empty rescan after a good one
        // keeps the old list and the empty branch below is not taken.
        if (folders != null && !folders.isEmpty()) {

            DebugLog.error(TAG, "getVideoFinish all.size=" + folders.get(0).getAllThumbnails().size());
            DebugLog.error(TAG, "getVideoFinish Video.size=" + folders.get(0).getVideos().size());
            DebugLog.error(TAG, "getVideoFinish Photo.size=" + folders.get(0).getPhotos().size());

            this.folders = folders;
            // Folder 0 is treated as the all-items folder: sortMode 0 dispatches it under the
            // video_list_title_all title.
            pagerAdapter.dispatchFolder(folders.get(0));
            fileAdapter.updateItems(this.folders);
        }
        // With nothing ever loaded, both modes return to -1 so updateTitleAndList hides the
        // dropdown and title taps are ignored.
        if (this.folders.isEmpty()) {
            lastSortMode = -1;
            sortMode = -1;
            progressBar.setVisibility(View.GONE);
            fileRecycler.setVisibility(View.GONE);
            isLoading = false;
            pagerAdapter.dispatchFolder(null);
        } else {
            // Only the first good load moves -1 to 0; later loads keep whatever mode the user is
            // in, and lastSortMode becomes -1 so the list is not animated out.
            if (sortMode == -1) {
                lastSortMode = sortMode;
                sortMode = 0;
            }
            progressBar.setVisibility(View.GONE);
            isLoading = false;
        }
        this.updateTitleAndList();
        // Runs 100 ms later on the main thread, after updateTitleAndList has dispatched the
        // folder, and matches the file by its URI.
        if (!TextUtils.isEmpty(defaultSelectPath)) {
            ThreadUtils.runOnMainDelayed(() -> {
                selectThumbnailByUri(FileUtils2.fileToUri(new File(defaultSelectPath)), true);
            }, 100);
        }
        // Replays a selection that onItemsChanged received before any folder existed, then clears
        // it so it runs once. Null URIs stay as null slots in the list given to the bottom bar but
        // are left out of selectedThumbnails; e.g. [a, null, b] yields slots [A, null, B] and a
        // selection [A, B] when both are found.
        if (pendingUris != null) {
            runOnUiThread(() -> {
                ArrayList<ThumbnailBean> thumbnails = new ArrayList<>();
                selectedThumbnails.clear();

                for (Uri uri : pendingUris) {
                    if (uri == null) {
                        thumbnails.add(null);
                    } else {
                        pagerAdapter.dispatchUriWithThumbnails(uri, true, true, thumbnails);
                    }
                }
                for (ThumbnailBean it : thumbnails) {
                    if (it != null) {
                        selectedThumbnails.add(it);
                    }
                }
                if (!thumbnails.isEmpty()) {
                    bottomBar.setThumbnails(thumbnails);
                }
                pendingUris = null;
            });
        }

    }

    /**
     * Every scan start inflates the bottom bar if needed and hides it without animation, taking
     * the pages out of edit mode, before the pages refresh.
     */
    private void onLoadStart() {
        isLoading = true;
        progressBar.setVisibility(View.VISIBLE);
        ensureBottomBar();
        updateBottomBar(false, false);

        if (pagerAdapter != null) {
            pagerAdapter.dispatchRefresh();
        }
    }

    private void onLoadUpdate() {
        if (pagerAdapter != null) {
            pagerAdapter.dispatchReset();
        }
    }

    /**
     * Closes the picker when the share flow reports it finished with the finish flag set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EditShareFinishEvent event) {
        if (event.isFlagFinish()) {
            finish();
        }
    }

    @SuppressLint("CheckResult")
    private void dispatchSelection(ArrayList<ThumbnailBean> thumbnails) {
        if (thumbnails == null || thumbnails.isEmpty()) {
            return;
        }
        // The entrance is mapped to the string passed to the editor, and the mapping is not the
        // identity: 13 becomes "15", 12 becomes "14", 8 and 9 become "13", 2 becomes "12".
        // Entrances 12 and 13 also post the ChristmasConstants event; unmapped entrances keep
        // "-1".
        String entranceStr = "-1";
        switch (entrance) {
            case 101:
                entranceStr = "101";
                break;
            case 102:
                entranceStr = "102";
                break;
            case 103:
                entranceStr = "103";
                break;
            case 20:
                entranceStr = "20";
                break;
            case 19:
                entranceStr = "19";
                break;
            case 13:
                entranceStr = "15";
                EventBusHelper.postEvent(ChristmasConstants.INSTANCE);
                break;
            case 12:
                entranceStr = "14";
                EventBusHelper.postEvent(ChristmasConstants.INSTANCE);
                break;
            case 9:
            case 8:
                entranceStr = "13";
                break;
            case 6:
                entranceStr = "11";
                break;
            case 5:
                entranceStr = "10";
                break;
            case 4:
                entranceStr = "9";
                break;
            case 3:
                entranceStr = "8";
                break;
            case 2:
                entranceStr = "12";
                break;
            default:
                break;
        }
        final String entranceStr2 = entranceStr;

        // The picker finishes on success and, when the views exist, on error, so the caller always
        // gets ClipResultEvent on the success path with whether any new clip was added.
        if (entrance == 7 || entrance == 11) {
            Flowable
                    .just(Boolean.FALSE)
                    .observeOn(Schedulers.io())
                    .map(new Function<Boolean, Boolean>() {
                        @Override
                        public Boolean apply(Boolean inited) throws Exception {
                            // The clip count is read before adding so updateProgress gets the old
                            // size; e.g. 3 existing clips plus 2 new gives updateProgress(3).
                            int size = (VideoEditDataManager.getInstance()).getClips().size();
                            Boolean hasNewVideo = VideoEditDataManager.getInstance().addThumbnails(thumbnails);
                            if (hasNewVideo) {
                                VideoEditDataManager.getInstance().updateProgress(size);
                            }
                            DebugLog.error(TAG, "map apply hasNewVideo=" + hasNewVideo);

                            return hasNewVideo;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean hasNewVideo) throws Exception {
                            DebugLog.error(TAG, "subscribe accept hasNewVideo=" + hasNewVideo);
                            progressBar.setVisibility(View.GONE);
                            progressMask.setVisibility(View.GONE);
                            EventBusHelper.postEvent(new ClipResultEvent(hasNewVideo));
                            finish();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            if (progressBar != null && progressMask != null) {
                                progressBar.setVisibility(View.GONE);
                                progressMask.setVisibility(View.GONE);
                                finish();
                            }
                        }
                    });

        } else {

            // Only entries whose path exists on disk are kept; if none remain, an error toast
            // shows, a forced rescan (second argument true) runs and no editor opens.
            final List<String> paths = new ArrayList<>();
            for (ThumbnailBean bean : thumbnails) {
                if (bean != null
                        && !TextUtils.isEmpty(bean.getPath())
                        && FileUtils2.isFileExists(bean.getPath())) {
                    paths.add(bean.getPath());
                }
            }
            if (paths.isEmpty()) {
                ToastUtils.makeEventToast(this, getString(R.string.video_list_open_file_error), false);
                VideoListManager.getInstance().startScan(new WeakCallback(VideoListFragmentActivity.this), true, VideoListFragmentActivity.this);
                return;
            }

            progressBar.setVisibility(View.VISIBLE);
            progressMask.setVisibility(View.VISIBLE);

            // initClips runs on the io thread; the editor opens only after it returns, on the main
            // thread, using the first pick's path.
            Flowable
                    .just(entranceStr2)
                    .observeOn(Schedulers.io())
                    .doOnNext(new Consumer<String>() {
                        @Override
                        public void accept(String entrance) throws Exception {
                            VideoEditDataManager.getInstance().initClips(paths);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String entranceStr) throws Exception {
                            ThumbnailBean bean = thumbnails.get(0);
                            if (bean == null) {
                                return;
                            }
                            // Mapped entrances open the editor with request code 104 and their
                            // string, unmapped ones with 701 and "2"; onActivityResult resyncs the
                            // selection for both codes. "12" also forwards the material_id and
                            // is_magic extras from this intent.
                            if (!"-1".equals(entranceStr)) {
                                Bundle bundle = new Bundle();
                                if ("12".equals(entranceStr)) {
                                    bundle.putLong("material_id", getIntent().getLongExtra("material_id", 0));
                                    bundle.putBoolean("is_magic", getIntent().getBooleanExtra("is_magic", false));
                                }
                                VideoEditActivity.start(VideoListFragmentActivity.this, bean.getPath(), "com.video.master.action.MOTION_EDIT_AND_PUBLISH", 104, 0, entranceStr, bundle);
                            } else {
                                Bundle bundle = new Bundle();
                                VideoEditActivity.start(VideoListFragmentActivity.this, bean.getPath(), "com.video.master.action.MOTION_EDIT_AND_PUBLISH", 701, 0, "2", bundle);
                            }
                            progressBar.setVisibility(View.GONE);
                            progressMask.setVisibility(View.GONE);
                        }

                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            if (progressBar != null && progressMask != null) {
                                progressBar.setVisibility(View.GONE);
                                progressMask.setVisibility(View.GONE);
                            }
                        }
                    });
        }

        // Runs on every branch that reached this point, including 7 and 11. Type 4 counts as video
        // and anything else as photo; e.g. videos of 3000 and 5000 ms plus one photo give video 2,
        // photo 1, and a total of 8000 plus whatever the photo reports.
        Observable
                .just(thumbnails)
                .subscribeOn(Schedulers.io())
                .map(new Function<ArrayList<ThumbnailBean>, Long>() {
                    @Override
                    public Long apply(ArrayList<ThumbnailBean> thumbnails) throws Exception {
                        long total = 0;
                        for (int i = 0; i < thumbnails.size(); i++) {
                            total += thumbnails.get(i).getDurationMs();
                        }
                        return total;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long total) throws Exception {
                        if (total != null) {
                            int video = 0;
                            int photo = 0;
                            for (int i = 0; i < thumbnails.size(); i++) {
                                if (thumbnails.get(i).getType() == 4) {
                                    video++;
                                } else {
                                    photo++;
                                }
                            }
                            VideoEditStats.reportSelectNext(pagerAdapter.getCurrentPosition(), video, photo, total);
                        }
                    }
                });
    }

    /**
     * Template flow for entrance 18. Mode 3 sends one video to trimming, mode 4 asks via a dialog
     * whether to smooth the photo, and any other mode goes straight to startTemplate.
     */
    private void handleEditEntry(String templateName) {
        if (selectionMode == 3) {
            // Mode 3 caps the pick at one and onSelectionConfirmed has already returned on an
            // empty list, so element 0 is the chosen video.
            String sourcePath = selectedThumbnails.get(0).getPath();
            // Throws NullPointerException when no template data can be parsed from the launch
            // intent.
            TemplateListData templateData = Objects.requireNonNull(TemplateDataModel.parseTemplateListData(getIntent()));
            loadingDialog.dismiss();
            setProgressVisible(false);
            MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
            try {
                metadataRetriever.setDataSource(sourcePath);
                String durationString = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // Duration metadata is in milliseconds; e.g. 8500 ms shows the dialog and later
                // reports a cut of 8.5, while 12000 ms goes to the clip screen. Any failure,
                // including a missing duration that makes parseLong throw, is printed and nothing
                // opens, with the progress already hidden.
                long duration = Long.parseLong(durationString);
                if (duration <= 10 * 1000) {
                    //弹窗
                    CartoonAreaDialog confirmDialog = new CartoonAreaDialog(this);
                    // The dialog reports the smooth choice; trimAndEdit scales the video before
                    // opening the template editor with the duration in seconds.
                    confirmDialog.setListener((dialog, smooth) -> trimAndEdit(sourcePath, templateData, smooth, duration / 1000f));
                    confirmDialog.show();
                } else {
                    //裁剪
                    TemplateVideoClipActivity.Companion.start(this, sourcePath, duration, 0L, 10L, templateData);

                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    metadataRetriever.release();
                } catch (Exception ignored) {
                }
            }
        } else if (selectionMode == 4) {
            loadingDialog.dismiss();
            setProgressVisible(false);
            // Confirm reports "0" and starts without noSmooth; cancel reports "1" and starts with
            // noSmooth true; back does nothing here.
            CommonConfirmDialog commonConfirmDialog = new CartoonAreaDialog(this);
            commonConfirmDialog.setConfirmListener(new CommonConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    StatisticsEvent.EventBuilder eventBuilder = new StatisticsEvent.EventBuilder("c000_select_cartoon_type");
                    eventBuilder.setValue("0");
                    StatisticsTools.upload(eventBuilder.build());

                    startTemplate(templateName, false);
                }

                @Override
                public void onCancel() {
                    StatisticsEvent.EventBuilder eventBuilder = new StatisticsEvent.EventBuilder("c000_select_cartoon_type");
                    eventBuilder.setValue("1");
                    StatisticsTools.upload(eventBuilder.build());

                    startTemplate(templateName, true);
                }

                @Override
                public void onBack() {

                }
            });
            commonConfirmDialog.show();
        } else {
            startTemplate(templateName, false);
        }
    }

    /**
     * Builds one face entry per template photo slot. Slot i takes the bottom bar's i-th picked
     * bean, and an unfilled slot gets a null entry so positions stay aligned. A filled slot with
     * no cached face rect stops everything: the bean is deselected and a toast asks for another
     * photo.
     */
    private void startFaceSwapEdit(TemplateListData templateData,
                                   ArrayList<String> compressPath,
                                   ArrayList<String> originPathList) {
        if (bottomBar == null) {
            return;
        }
        FaceSwapUserSelection userSelection = new FaceSwapUserSelection();
        List<ThumbnailBean> availableThumb = bottomBar.getMultiFaceSwapDelegate().getSelectedBeans();
        ArrayList<String> selectedPath = new ArrayList<>();
        ArrayList<String> originPath = new ArrayList<>();
        Map<Uri, FaceRect> detectFaceCache = bottomBar.getDetectFaceCache();
        StringBuilder facePosIndexBuilder = new StringBuilder();
        // Example: a template with 3 photos and picks [A, B], both with faces, gives face info [A,
        // B, null], two selected paths and the statistics field "1_2".
        for (int i = 0; i < faceSwapTemplate.getTemplatePhoto().size(); i++) {
            ThumbnailBean bean = ListUtils.getOrNull(availableThumb, i);
            if (bean == null) {
                // No origin must write a null
                userSelection.getFaceInfo().add(null);
                continue;
            }
            FaceRect faceRect = detectFaceCache.get(bean.getUri());
            if (faceRect == null) {
                progressBar.setVisibility(View.GONE);
                progressMask.setVisibility(View.GONE);
                selectThumbnailByUri(bean.getUri(), false);
                ToastUtils2.showToast(this, R.string.no_face_detect_tips);
                return;
            }
            // Compression followed selectedThumbnails order, so the bean's index there locates its
            // compressed and original paths.
            int index = selectedThumbnails.indexOf(bean);
            String compressedPath = ListUtils.getOrNull(compressPath, index);
            // No compressed path for that index throws rather than starting the editor with
            // misaligned lists.
            if (compressedPath == null) {
                //接下人脸替换时bottomBar的范围不能大于已选择的图片范围，这里要测试出来
                throw new RuntimeException("Data error!");
            }
            selectedPath.add(compressedPath);
            originPath.add(ListUtils.getOrNull(originPathList, index));

            userSelection.getFaceInfo().add(
                    new FaceSwapUserSelection.Info(
                            faceRect,
                            compressedPath
                    )
            );
            // Builds the 1-based filled-slot list joined by underscores for the statistics event.
            if (facePosIndexBuilder.length() == 0) {
                facePosIndexBuilder.append(i + 1);
            } else {
                facePosIndexBuilder.append("_");
                facePosIndexBuilder.append(i + 1);
            }
        }
        StatisticsTools.uploadEventFields("t000_camera_swap_face", templateData.getModuleName(), facePosIndexBuilder.toString());
        // selectedPath and originPath are parallel, one entry per filled slot in slot order.
        TemplateEditActivity.start(this, templateData,
                selectedPath, originPath, null, userSelection, false, fromHomeTab, isFrontResult, frontEntrance);
        progressBar.setVisibility(View.GONE);
        progressMask.setVisibility(View.GONE);
    }

    /**
     * Non-forced scan; dispatchSelection uses the forced variant when picked files have vanished.
     * Reached after a permission grant, from onRestart and after state restore.
     */
    private void loadFolders() {
        VideoListManager.getInstance().startScan(new WeakCallback(
                VideoListFragmentActivity.this), false, VideoListFragmentActivity.this);
    }

    /**
     * Idempotent: inflates the stub once, and applies the limit mode only for a positive
     * selectLimit.
     */
    private void ensureBottomBar() {
        if (bottomBarStub != null && bottomBar == null) {
            bottomBarStub.inflate();
            bottomBar = (VideoListBottomBar) findViewById(R.id.videolist_bottom_edit_bar);
            bottomBar.setOnBottomEditListener(this);
            if (selectLimit > 0) {
                bottomBar.setSelectionLimitMode(selectLimit);
            }
        }
    }

    /**
     * Back is ignored during a scan, closes the dropdown when it is open, and is ignored while the
     * progress mask shows; otherwise it queues the close overlay ad for non-purchasers when ready
     * and finishes with a result.
     */
    private void handleBackAction() {
        if (isLoading) {
            return;
        }
        if (sortMode == 1) {
            sortMode = lastSortMode;
            updateTitleAndList();
        } else {
            if (progressMask.getVisibility() == View.VISIBLE) {
                return;
            }

            if (closeAdHelper.isAdReady() && !PayManager.isPurchased()) {
                AdOverlayManager.INSTANCE.setPendingAd(fromSource, 0x3ED);
            }
            finishWithResult();
        }

    }

    /**
     * Ads are requested only for users without a purchase; the banner container is looked up again
     * on every callback.
     */
    private void initAds() {
        closeAdHelper = new AdComposeHelper(1005, this);
        closeAdHelper.setCallBack((t, args) -> {
            if (t == AdCore.EventType.CLOSE) {
                finishWithResult();
            }
        });
        bannerAdHelper = new AdComposeHelper(1009, this);
        bannerAdHelper.setCallBack((t, args) -> {
            AdDelegateView bannerAdView = findViewById(R.id.ad_banner_container);
            if (t == AdCore.EventType.LOADED) {
                bannerAdView.setVisibility(View.VISIBLE);
                bannerAdHelper.bindAdView(bannerAdView);
            } else if (t == AdCore.EventType.CLOSE) {
                bannerAdView.setVisibility(View.GONE);
            }
        });
        if (!PayManager.isPurchased()) {
            closeAdHelper.requestAd(true);
            bannerAdHelper.requestAd(true);
        }
    }

    /**
     * Needs fragmentFactory from createHost and the views from initViews. Entrances 8, 9 and 11
     * open on tab 2, entrance 1 on tab 0, others on the adapter's default.
     */
    private void initViewPager() {
        pagerAdapter = new VideoFragmentPagerAdapter(getSupportFragmentManager(), fragmentFactory.getFragments2(), fragmentFactory.getTitles(), entrance);
        pagerAdapter.setupWithPager(viewPager, tabLayout);
        if (entrance == 11 || entrance == 9 || entrance == 8) {
            viewPager.setCurrentItem(2);
        }
        if (entrance == 1) {
            viewPager.setCurrentItem(0);
        }

        // Bound to the list held at this moment, the empty list before any scan; onFoldersLoaded
        // later pushes new folders through updateItems.
        fileAdapter = new VideoListFileAdapter(folders, this, this);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        fileRecycler.setLayoutManager(layoutManager);
        fileRecycler.setAdapter(fileAdapter);
    }

    /**
     * Result 172 normally, 102 when a launched screen returned "not saved"; the back statistic is
     * sent only for a positive entrance.
     */
    private void finishWithResult() {
        setResult(172);
        if (notSaved) {
            setResult(102);
        }
        if (entrance > 0) {
            VideoEditStats.reportSelectBack(entrance);
        }
        finish();
        overridePendingTransition(0, R.anim.video_select_exit);
    }

    /**
     * Has to run before super.onCreate, since createHost and initViews read these fields. Example:
     * entrance 15 gives selectLimit 1 and forced selection; selectionMode 3 gives limit 1 without
     * forcing, yet initViews still hides the tabs through the mode check.
     */
    private void readIntentExtras() {
        entrance = getIntent().getIntExtra("go_through_entrance", -1);
        selectionMode = getIntent().getIntExtra("key_require_selection_mode", 0);
        needClearExtractMusic = getIntent().getBooleanExtra("key_need_clear_extract_music", true);
        selectLimit = getIntent().getIntExtra("key_intent_splice_select_limit", -1);
        defaultSelectPath = getIntent().getStringExtra("key_intent_default_select_path");
        faceSwapTemplate = getIntent().getParcelableExtra("key_multi_face_swap_template");
        fromHomeTab = getIntent().getBooleanExtra("key_is_resource_from_home_tab", false);
        isFrontResult = getIntent().getBooleanExtra("key_is_front_result", false);
        frontEntrance = getIntent().getIntExtra("key_front_entrance", -1);
        fromSource = getIntent().getStringExtra("key_from");
        // these entrances and modes pick exactly one item
        if (entrance == 14 || entrance == 15 || entrance == 16 || entrance == 17
                || selectionMode == 2 || selectionMode == 1) {
            selectLimit = 1;
            isSelectionForced = true;
        }
        if (selectionMode == 3 || selectionMode == 4) {
            selectLimit = 1;
        }
        if (needClearExtractMusic) {
            MediaUtil.clearCache(this);
        }
    }

    /**
     * The observer follows the activity lifecycle; it dismisses the loading dialog on every result
     * but proceeds only when conversion succeeded.
     */
    private void initViewModel() {
        viewModel = ViewModelProviders.of(this).get(VideoListViewModel.class);
        viewModel.getCopyLiveDataState().observe(this, converted -> {
            loadingDialog.dismiss();
            if (converted) {
                onSelectionConfirmed();
            }
        });
    }

    /**
     * Called by the base class inside super.onCreate. Forced selection or mode 4 gives page mode
     * 2, mode 3 gives 1, others 0; e.g. buildSelectIntent's mode 1 forces selection and so yields
     * 2.
     */
    @Override
    protected BaseFragmentController createHost() {
        int mode;
        if (isSelectionForced || selectionMode == 4) {
            mode = 2;
        } else {
            if (selectionMode == 3) {
                mode = 1;
            } else {
                mode = 0;
            }
        }
        return fragmentFactory = new VideoListPagerAdapter(this, this, new WeakCallback(VideoListFragmentActivity.this), mode);
    }

    @Override
    protected void onFirstResume() {
        super.onFirstResume();
        // Resets the title to the all-items text on the first resume.
        titleText.setText(getResources().getString(R.string.video_list_title_all));
    }

    /**
     * Posts to the UI thread so background callbacks can toggle the spinner and mask together.
     */
    public void setProgressVisible(boolean visible) {
        runOnUiThread(() -> {
            if (visible) {
                progressBar.setVisibility(View.VISIBLE);
                progressMask.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
                progressMask.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Does nothing when the stub is absent. The AnimatorSet stored in the view tag fades in for
     * 200 ms, waits 1500 ms and fades out for 200 ms; a call while it runs only changes the text
     * and does not restart it.
     */
    public void showToast(@StringRes int id) {
        runOnUiThread(() -> {
            if (toastStub == null) {
                return;
            }
            if (toastView == null) {
                toastView = (FrameLayout) toastStub.inflate();
            }

            ((TextView) toastView.findViewById(R.id.tv_toast)).setText(id);
            Animator animator = (Animator) toastView.getTag();
            if (animator != null) {
                if (!animator.isRunning()) {
                    animator.start();
                }
            } else {
                ObjectAnimator show = ObjectAnimator.ofFloat(toastView, "alpha", 0.0f, 1.0f);
                ObjectAnimator dismiss = ObjectAnimator.ofFloat(toastView, "alpha", 1.0f, 0.0f);
                show.setDuration(200);
                dismiss.setDuration(200);
                dismiss.setStartDelay(1500);

                animator = new AnimatorSet();
                ((AnimatorSet) animator).playSequentially(show, dismiss);
                toastView.setTag(animator);
                animator.start();
            }
        });
    }

    /**
     * The bottom bar stub depends on faceSwapTemplate, so readIntentExtras must have run. For
     * single-pick modes the tabs are hidden and entrances 17, 15 and 18 report a show event with
     * their resource name and a code of "2", "1" or "3".
     */
    private void initViews() {
        tabLayout = findViewById(R.id.activity_video_list_tab);
        viewPager = (ViewPager) findViewById(R.id.activity_video_list_viewpager);
        commonTitle = (CommonTitle) findViewById(R.id.activity_video_list_title);
        commonTitle.setBackGroundColor(android.R.color.background_dark);
        titleText = (TextView) findViewById(R.id.activity_video_list_title_tv);
        titleLayout = findViewById(R.id.activity_video_list_title_ly);
        titleArrow = (ImageView) findViewById(R.id.activity_video_list_title_iv);
        maskView = findViewById(R.id.activity_video_list_mask);
        fileRecycler = (RecyclerView) findViewById(R.id.activity_video_list_recycle_file);

        progressBar = findViewById(R.id.activity_video_list_bottom_sheet_progress_bar);
        progressMask = findViewById(R.id.activity_video_progress_mask);
        adDelegateView = findViewById(R.id.ad_delegate_view);
        toastStub = findViewById(R.id.viewstub_toast);
        openSettingLayout = findViewById(R.id.open_setting_ly);
        openSettingText = findViewById(R.id.open_setting_tv);
        if (isFaceSwapMode()) {
            bottomBarStub = (ViewStub) findViewById(R.id.activity_video_list_view_stub_face_swap);
        } else {
            bottomBarStub = (ViewStub) findViewById(R.id.activity_video_list_view_stub_bottom);
        }

        titleLayout.setOnClickListener(this);
        commonTitle.setOnBackListener(this);
        maskView.setOnClickListener(this);
        openSettingText.setOnClickListener(this);

        if (isSelectionForced || (selectionMode == 3) || selectionMode == 4) {
            tabLayout.setVisibility(View.GONE);
            if (entrance == 17) {
                StatisticsTools.uploadEventFields("f000_funny_magic_photo_show", MagicVideoConst.getThemeName(getIntent().getIntExtra("key_click_from_magic_id", 0)), "2");
            } else if (entrance == 15) {
                StatisticsTools.uploadEventFields("f000_funny_magic_photo_show", FaceJokeHelper.getFunnyTitle(getIntent().getIntExtra("key_current_joke_resource_id", 0)), "1");
            } else if (entrance == 18) {
                StatisticsTools.uploadEventFields("f000_funny_magic_photo_show", getIntent().getStringExtra("key_video_edit_resource_name"), "3");
            }
        }

        // Front entrances 2 and 3 hide the title back button; system back is blocked separately in
        // onBackPressed when isFrontResult is set.
        if (frontEntrance == 2
                || frontEntrance == 3) {
            commonTitle.hideBackLayout();
        }

    }

    /**
     * Reports the smooth choice ("0" smooth, "1" not) and the trim length with one decimal, e.g.
     * 8.5 gives "8.5". The same one-path list serves as both selected and original paths, noSmooth
     * is !smooth, and the picker finishes.
     */
    private void openTemplateEdit(String sourcePath, TemplateListData templateData, boolean smooth, float cut) {
        StatisticsEvent.EventBuilder eventBuilder = new StatisticsEvent.EventBuilder("c000_select_cartoon_type");
        eventBuilder.setValue(smooth ? "0" : "1");
        StatisticsTools.upload(eventBuilder.build());


        StatisticsEvent.EventBuilder eventBuilder1 = new StatisticsEvent.EventBuilder("c000_select_trim_length");
        eventBuilder1.setValue(String.format(Locale.getDefault(), "%.1f", cut));
        StatisticsTools.upload(eventBuilder1.build());
        ArrayList<String> paths = new ArrayList<>();
        paths.add(sourcePath);
        TemplateEditActivity.start(this, templateData,
                paths, paths, null, null, !smooth, fromHomeTab, isFrontResult, frontEntrance);
        finish();
    }

    /**
     * On failure the error message is shown and the picker stays open for another try.
     */
    private void trimAndEdit(String sourcePath, TemplateListData templateData, boolean smooth, float cut) {
        loadingDialog.showSafely(getSupportFragmentManager());
        viewModel.getScaledVideoPath(sourcePath).subscribe(result -> {
            loadingDialog.dismiss();
            openTemplateEdit(result, templateData, smooth, cut);
        }, throwable -> {
            loadingDialog.dismiss();
            ToastUtils2.showErrorToast(this, throwable.getMessage());
        });
    }

    /**
     * Runs after conversion succeeds and routes on entrance: 14 collage, 15 returns the first path
     * with result 168, 16 compresses before returning, 17 runs body detection, 18 goes to the
     * template flow, and everything else goes to dispatchSelection. An empty selection just
     * finishes for 15, 16 and 18.
     */
    private void onSelectionConfirmed() {
        progressMask.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        if (entrance == 14) {
            progressBar.setVisibility(View.VISIBLE);
            progressMask.setVisibility(View.VISIBLE);
            CollageImageHelper.startCollage(this, selectedThumbnails);
        } else if (entrance == 15) {
            progressBar.setVisibility(View.VISIBLE);
            progressMask.setVisibility(View.VISIBLE);
            if (selectedThumbnails.isEmpty()) {
                finish();
                return;
            }
            StatisticsTools.uploadEventFields("f000_funny_magic_photo_sure", FaceJokeHelper.getFunnyTitle(getIntent().getIntExtra("key_current_joke_resource_id", 0)), "1");
            Intent intent = new Intent();
            intent.putExtra("key_take_photo_save_path", selectedThumbnails.get(0).getPath());
            setResult(168, intent);
            finish();
        } else if (entrance == 16) {
            progressBar.setVisibility(View.VISIBLE);
            progressMask.setVisibility(View.VISIBLE);
            if (selectedThumbnails.isEmpty()) {
                finish();
                return;
            }
            compressAndReturnImage(selectedThumbnails.get(0).getPath());
        } else if (entrance == 17) {
            // The detector is created on the first confirm and reused on later ones.
            if (humanBodyDetector == null) {
                humanBodyDetector = HumanBodyDetectManager.create(this, MagicVideoConst.getThemeName(getIntent().getIntExtra("key_click_from_magic_id", 0)));
            }
            humanBodyDetector.compressAndDetect(selectedThumbnails.get(0).getPath());
        } else if (entrance == 18) {
            if (selectedThumbnails.isEmpty()) {
                finish();
                return;
            }
            String templateName = getIntent().getStringExtra("key_video_edit_resource_name");
            StatisticsTools.uploadEventFields("f000_funny_magic_photo_sure", templateName, "3");
            handleEditEntry(templateName);

        } else {
            dispatchSelection(selectedThumbnails);
        }
    }

    /**
     * Renders sortMode; -1 hides the dropdown and mask without animation.
     */
    private void updateTitleAndList() {
        if (sortMode == -1) {
            fileRecycler.setVisibility(View.GONE);
            maskView.setVisibility(View.GONE);
            titleArrow.setImageResource(R.drawable.icon_video_list_down);
            return;
        }
        if (sortMode == 0) {
            titleArrow.setImageResource(R.drawable.icon_video_list_down);
            if (null != folders && !folders.isEmpty()) {
                pagerAdapter.dispatchFolder(folders.get(0));
            }
            titleText.setText(R.string.video_list_title_all);
            //标记切换展示状态
            if (lastSortMode == 0) {
                ViewAnimator.animateOut(fileRecycler, 300, null);
                ViewAnimator.animateOut(maskView, 300, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        fileRecycler.setVisibility(View.GONE);
                        maskView.setVisibility(View.GONE);
                    }
                });
            }

        } else if (sortMode == 1) {
            titleArrow.setImageResource(R.drawable.icon_video_list_up);
            fileRecycler.setVisibility(View.VISIBLE);
            maskView.setVisibility(View.VISIBLE);
            ViewAnimator.animate(fileRecycler, 300, 0, null);
            ViewAnimator.animate(maskView, 300, 0, null);

        } else if (sortMode == 2) {
            if (null != folders && !folders.isEmpty()) {
                VideoPhotoFolderBean folderBean = folders.get(currentFolderIndex);
                pagerAdapter.dispatchFolder(folderBean);
                titleArrow.setImageResource(R.drawable.icon_video_list_down);
                titleText.setText(folderBean.getName());

                ViewAnimator.animateOut(fileRecycler, 300, null);
                ViewAnimator.animateOut(maskView, 300, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        fileRecycler.setVisibility(View.GONE);
                        maskView.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * Edit mode in the pages follows the bar's visibility.
     */
    private void updateBottomBar(boolean enter, boolean animation) {
        ensureBottomBar();
        bottomBar.animateVisibility(enter, animation);
        pagerAdapter.dispatchEditMode(enter);
    }

    private void addThumbnail(ThumbnailBean bean) {
        selectedThumbnails.add(bean);
    }

    /**
     * Removes every entry with the same non-empty path, not only the same object. The index steps
     * back after each removal so the shifted next element is checked; e.g. [A, B, A'] with A's
     * path leaves [B].
     */
    private void removeThumbnail(ThumbnailBean bean) {
        if (bean != null && selectedThumbnails != null) {
            for (int i = 0; i < selectedThumbnails.size(); ++i) {
                ThumbnailBean current = selectedThumbnails.get(i);
                if (current != null && !TextUtils.isEmpty(current.getPath()) &&
                        current.getPath().equals(bean.getPath())) {
                    selectedThumbnails.remove(current);
                    --i; // fix remove content
                }
            }
        }
    }

    /**
     * The bar appears when the count reaches 1 and hides when it reaches 0; a pick rejected by
     * checkAndAddThumbnail leaves the count unchanged. The bar's list is refreshed on every call.
     */
    private void onThumbnailToggled(ThumbnailBean thumbnail, int sortType, boolean selected) {
        if (thumbnail == null) {
            return;
        }
        if (selected) {
            checkAndAddThumbnail(thumbnail, sortType);
            if (selectedThumbnails.size() == 1) {
                updateBottomBar(true, true);
            }
        } else {
            removeThumbnail(thumbnail);
            if (selectedThumbnails == null || selectedThumbnails.isEmpty()) {
                updateBottomBar(false, true);
            }
        }
        bottomBar.setThumbnails(selectedThumbnails);
    }

    /**
     * After two denials the settings button opens app settings instead of asking again.
     */
    private int permissionDeniedCount = 0;

    private void requestStoragePermission() {
        if (!PermissionUtils.isPermissionGranted(this, STORAGE_PERMISSIONS[0])) {
            ActivityCompat.requestPermissions(this, STORAGE_PERMISSIONS, 10);
        }
    }


    /**
     * Compression runs on the io thread; a failure becomes a null path, so the picker finishes
     * without a result, while success returns the compressed path with result 168.
     */
    @SuppressLint("CheckResult")
    private void compressAndReturnImage(String path) {
        Flowable.just(path)
                .observeOn(Schedulers.io())
                .map(new Function<String, String>() {
                    @Override
                    public String apply(String s) throws Exception {
                        try {
                            return CollageImageHelper.compressImage(s).getPath();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String path) throws Exception {
                        if (path == null) {
                            finish();
                            return;
                        }
                        DebugLog.debug(TAG, "图片压缩完成");
                        Intent intent = new Intent();
                        intent.putExtra("key_take_photo_save_path", path);
                        setResult(168, intent);
                        finish();
                    }
                }, throwable -> finish());
    }

    private int frontEntrance = -1;
    private boolean isFrontResult = false;
    private boolean fromHomeTab = false;
    private String fromSource = "";
    private HumanBodyDetectManager humanBodyDetector;

    /**
     * The first argument only feeds the t000_funny_more_face statistic. All picks are compressed;
     * a null result or missing template data finishes the picker. Face-swap templates branch off,
     * a face limit of 1 needs exactly one large enough face, a limit of 2 needs any detected face,
     * and other templates skip detection.
     */
    private void startTemplate(String smooth, boolean noSmooth) {
        progressBar.setVisibility(View.VISIBLE);
        progressMask.setVisibility(View.VISIBLE);
        PhotoCompressor photoCompressor = PhotoCompressor.fromThumbnails(selectedThumbnails);
        photoCompressor.compressAsync().observe(this, compressPath -> {
            if (compressPath == null) {
                finish();
                return;
            }
            TemplateListData templateData = TemplateDataModel.parseTemplateListData(getIntent());
            if (templateData == null) {
                finish();
                return;
            }
            ArrayList<String> originPathList = photoCompressor.getPhotoList();
            if (faceSwapTemplate != null) {
                startFaceSwapEdit(templateData, compressPath, originPathList);
                return;
            }
            if (templateData.getFaceCountLimit() == 1) {
                RegionDetector.fromPath(compressPath.get(0), (inited, region, ratio) -> {
                    DebugLog.debug("FaceRatioDetect", "人脸比例占比:" + ratio);

                    // Any count other than 1, including zero, shows the "more than one face"
                    // toast; e.g. a ratio of 0.002 with one face shows the "too small" toast
                    // instead, since the minimum is 0.003.
                    if (inited != 1) {
                        runOnUiThread(() -> {
                            ToastUtils2.showToast(this, R.string.template_face_more_than_one);
                            progressBar.setVisibility(View.GONE);
                            progressMask.setVisibility(View.GONE);
                        });
                    } else {
                        if (ratio < 0.003f) {
                            runOnUiThread(() -> {
                                ToastUtils2.showToast(this, R.string.template_face_too_small);
                                progressBar.setVisibility(View.GONE);
                                progressMask.setVisibility(View.GONE);
                            });
                        } else {
                            TemplateEditActivity.start(this, templateData,
                                    compressPath, originPathList, region, null, noSmooth, fromHomeTab, isFrontResult, frontEntrance);

                            finish();
                        }
                    }
                    // Counts above 1 also send the statistic, besides the toast.
                    if (inited > 1) {
                        StatisticsTools.uploadEventField("t000_funny_more_face", smooth);
                    }
                }, true).launch();
            } else if (templateData.getFaceCountLimit() == 2) {
                RegionDetector.fromPath(compressPath.get(0), (faceCount, region, ratio) -> {
                    if (faceCount == 0 || region == null) {
                        runOnUiThread(() -> {
                            ToastUtils2.showToast(this, R.string.no_face_detect_tips);
                            progressBar.setVisibility(View.GONE);
                            progressMask.setVisibility(View.GONE);
                        });
                    } else {
                        TemplateEditActivity.start(this, templateData,
                                compressPath, originPathList, region, null, noSmooth, fromHomeTab, isFrontResult, frontEntrance);

                        finish();
                    }
                }, true).launch();
            } else {
                TemplateEditActivity.start(this, templateData,
                          compressPath, originPathList,null, null, noSmooth, fromHomeTab, isFrontResult, frontEntrance);
                finish();
            }

        });
    }

    private void checkAndAddThumbnail(ThumbnailBean element, int sortType) {
        // A pick from a different sort type resets the filter intensity and stores the new type in
        // VideoListManager.
        if (sortType != VideoListManager.getInstance().getSortType()) {
            FilterManager.resetIntensity();
            VideoListManager.getInstance().setSortType(sortType);
        }
        // Accessible non-video items are added directly; videos and inaccessible items need a URI,
        // at least 10 KiB (10240 bytes) and a positive duration. E.g. an 8000-byte video is
        // refused with a toast and an error report.
        if (element != null && element.getType() != 4
                && FileUtils2.canAccess(this, element.getUri())) {
            addThumbnail(element);
        } else {
            Uri uri = null;
            String type = null;
            uri = element.getUri();
            long size = element.getSize();
            if (uri == null) {
                ToastUtils.makeEventToast(this, getString(R.string.video_list_open_file_error), false);
                ShootStatistics.reportGalleryOpenError("mp4", FormatUtil.formatFileSize(size).toString(), 0, "");
                return;
            }
            long duration = element.getDurationMs();
            type = FileUtils2.getType(this, uri);
            if (size >= 1024 * 10 && duration > 0) {
                addThumbnail(element);
            } else {
                ToastUtils.makeEventToast(this, getString(R.string.video_list_open_file_error), false);
                // 统计非法文件预览的情况
                ShootStatistics.reportGalleryOpenError(type, FormatUtil.formatFileSize(size).toString(), duration, "");
            }
        }
    }

    /**
     * The result arrives through the live data observed in initViewModel.
     */
    private void confirmSelection() {
        loadingDialog.showSafely(getSupportFragmentManager());
        viewModel.convertSelectThumbnails(selectedThumbnails);
    }

    /**
     * Mode 0 with a limit and a preselected path. NEW_TASK is added when the context is not an
     * Activity, as Android requires for starts from other contexts.
     */
    public static Intent buildSpliceIntent(Context context, int from, int selectLimit, String selectPath, String source) {
        Intent intent = new Intent(context, VideoListFragmentActivity.class);
        intent.putExtra("key_intent_splice_select_limit", selectLimit);
        intent.putExtra("go_through_entrance", from);
        intent.putExtra("key_intent_default_select_path", selectPath);
        intent.putExtra("key_require_selection_mode", 0);
        intent.putExtra("key_from", source);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Smooth selects mode 3 (video trimming); otherwise mode 4 (photo with a smoothing dialog).
     */
    public static Intent buildTemplateIntent(Context context, int from, boolean smooth, String source) {
        Intent intent = new Intent(context, VideoListFragmentActivity.class);
        intent.putExtra("go_through_entrance", from);
        if (smooth) {
            intent.putExtra("key_require_selection_mode", 3);
        } else {
            intent.putExtra("key_require_selection_mode", 4);
        }
        intent.putExtra("key_from", source);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Has no entrance extra, so entrance stays -1 and dispatchSelection takes the unmapped branch
     * with request code 701.
     */
    public static Intent buildDefaultIntent(Context context, String source) {
        Intent intent = new Intent(context, VideoListFragmentActivity.class);
        intent.putExtra("key_require_selection_mode", 0);
        intent.putExtra("key_from", source);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }


    /**
     * Mode 2 makes readIntentExtras force single selection; the template also switches the page to
     * face-swap mode.
     */
    public static Intent buildFaceSwapIntent(Context context, int entrance, FaceSwapTemplate faceSwapTemplate, String source) {
        Intent intent = new Intent(context, VideoListFragmentActivity.class);
        intent.putExtra("go_through_entrance", entrance);
        intent.putExtra("key_multi_face_swap_template", faceSwapTemplate);
        intent.putExtra("key_require_selection_mode", 2);
        intent.putExtra("key_from", source);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Mode 1 forces single selection, so readIntentExtras overwrites the passed limit with 1.
     */
    public static Intent buildSelectIntent(Context context, int from, int selectLimit, String selectPath, String source) {
        Intent intent = new Intent(context, VideoListFragmentActivity.class);
        intent.putExtra("key_intent_splice_select_limit", selectLimit);
        intent.putExtra("go_through_entrance", from);
        intent.putExtra("key_intent_default_select_path", selectPath);
        intent.putExtra("key_require_selection_mode", 1);
        intent.putExtra("key_from", source);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    public void onBack() {
        // The title-bar back reports the dropdown close as TYPE_SECOND before handling back the
        // usual way.
        if (sortMode == 1) {
            VideoEditStats.reportEvent("c000_edit_select_sort_close", VideoEditStats.TYPE_SECOND);
        }

        handleBackAction();
    }

    public int getSelectedCount() {
        if (selectedThumbnails == null) {
            return 0;
        }
        return selectedThumbnails.size();
    }

    /**
     * The field is set from the intent in readIntentExtras, before initViews asks.
     */
    public boolean isFaceSwapMode() {
        return faceSwapTemplate != null;
    }

    @Override
    public void onConfirm() {
        confirmSelection();
    }

    /** Delete all in the bottom bar: every picked item is unticked in the pages. */
    @Override
    public void onDeleteAll() {
        // Only the flags and pages are updated here; onCancel2 clears the list when its argument
        // is true.
        for (ThumbnailBean thumbnail : selectedThumbnails) {
            if (thumbnail != null) {
                thumbnail.setMultiSelected(false);
                pagerAdapter.dispatchUriToPage(thumbnail.getUri(), false, false);
            }
        }
    }

    /**
     * Hides the bar with animation in both cases; only true also empties the selection.
     */
    @Override
    public void onCancel2(boolean cancel) {
        if (cancel) {
            selectedThumbnails.clear();
        }
        updateBottomBar(false, true);
    }

    /**
     * Searches only the current folder and stops at the first URI match. The bottom bar may refuse
     * the change; the page is then told the final flag without the extra refresh that
     * onItemSelected asks for. The item's index in the folder is passed as the sort type.
     */
    public void selectThumbnailByUri(Uri uri, boolean select) {
        if (folders != null && folders.size() > currentFolderIndex) {
            VideoPhotoFolderBean folder = folders.get(currentFolderIndex);
            List<ThumbnailBean> thumbnails = folder.getAllThumbnails();
            for (int i = 0; i < thumbnails.size(); i++) {
                ThumbnailBean thumbnailBean = thumbnails.get(i);
                if (thumbnailBean != null && !TextUtils.isEmpty(thumbnailBean.getPath())) {
                    if (thumbnailBean.getUri().equals(uri)) {
                        ensureBottomBar();
                        final int sortType = i;
                        bottomBar.selectThumbnail(thumbnailBean, select, accepted -> {
                            if (accepted) {
                                thumbnailBean.setMultiSelected(true);
                                onThumbnailToggled(thumbnailBean, sortType, select);
                            } else {
                                thumbnailBean.setMultiSelected(false);
                            }
                            pagerAdapter.dispatchUriToPage(thumbnailBean.getUri(), thumbnailBean.isMultiSelected(), false);
                        });
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void onItemSelected(final ThumbnailBean thumbnail, int sortType, boolean selected) {
        ensureBottomBar();
        // The bar decides; when it refuses, the item is unflagged so the page shows it unselected.
        bottomBar.selectThumbnail(thumbnail, selected, accepted -> {
            if (accepted) {
                //更新UI
                onThumbnailToggled(thumbnail, sortType, selected);
            } else {
                thumbnail.setMultiSelected(false);
            }
            pagerAdapter.dispatchUriToPage(thumbnail.getUri(), thumbnail.isMultiSelected(), true);

        });
    }

    public void onReload() {
        pagerAdapter.dispatchReload();
    }

    /**
     * Clears flags only in folder 0, the all-items folder.
     */
    public void clearSelectionFlags() {
        List<ThumbnailBean> thumbnails = null;
        if (folders != null && !folders.isEmpty()) {
            thumbnails = folders.get(0).getAllThumbnails();
            for (int i = 0; i < thumbnails.size(); i++) {
                ThumbnailBean thumbnail = thumbnails.get(i);
                if (thumbnail != null) {
                    thumbnail.setMultiSelected(false);
                }
            }
        }

    }

    /**
     * Removes at most one entry; breaking right after removal keeps the for-each loop from hitting
     * ConcurrentModificationException.
     */
    @Override
    public void onItemRemoved(int pos, Uri uri) {
        for (ThumbnailBean bean : selectedThumbnails) {
            if (bean.getUri() == uri) {
                selectedThumbnails.remove(bean);
                break;
            }
        }

        pagerAdapter.dispatchUri(uri, false);
    }

    /**
     * Folder clicks matter only while the dropdown is open; they switch to mode 2 for the chosen
     * folder.
     */
    @Override
    public void onItemClick(View v, int position) {
        //选择某个文件夹
        if (sortMode == 1) {
            StatisticsTools.uploadEvent("c000_edit_select_sort_click");
            currentFolderIndex = position;
            sortMode = 2;
            updateTitleAndList();
        }
    }

    /**
     * Result 102 marks "not saved". Request 201 brings a preview's URI and check state, applied
     * unless do-nothing is set. Requests 701 and 104 resync from the edit session. Request 204
     * with 2041 deselects all picks, and with 2042 carries a trimmed video to the template editor.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == 102) {
            DebugLog.debug(TAG, "不保存");
            notSaved = true;
        } else {
            //更新预览播放状态
            if (requestCode == 201) {
                final Bundle bundle = data == null ? null : data.getExtras();

                Uri path = null;
                boolean select = false;
                boolean selectDone = false;
                if (bundle != null) {

                    if (bundle.containsKey("KEY_VIDEO_PREVIEW_PATH")) {
                        path = (Uri) bundle.getParcelable("KEY_VIDEO_PREVIEW_PATH");
                    }

                    if (bundle.containsKey("KEY_VIDEO_PREVIEW_CHECK")) {
                        select = bundle.getBoolean("KEY_VIDEO_PREVIEW_CHECK",
                                false);
                    }

                    if (bundle.containsKey("KEY_VIDEO_PREVIEW_DO_NOTHING")) {
                        selectDone = bundle.getBoolean("KEY_VIDEO_PREVIEW_DO_NOTHING",
                                false);
                    }

                    if (!selectDone && path != null) {
                        selectThumbnailByUri(path, select);
                    }
                }
                DebugLog.debug(TAG, "VideoListPreviewActivity path" + path);
            }
        }
        if (requestCode == 701 || requestCode == 104) {

            clearSelectionFlags();
            refreshSelectedFromEdit();

        }

        if (requestCode == 204) {
            if (resultCode == 2041) {

                for (ThumbnailBean thumbnail : selectedThumbnails) {
                    thumbnail.setMultiSelected(false);
                    onItemSelected(thumbnail, 0, false);
                }
            } else if (resultCode == 2042) {
                String content = data.getStringExtra("key_result_video_path");
                Long result_start_second = data.getLongExtra("key_result_start_second", 0);
                long differ = data.getLongExtra("key_result_end_second", 0);
                // The duration is the end value minus the start, e.g. start 2 and end 9 give 7.0.
                float offset = differ - result_start_second;

                CartoonAreaDialog commonConfirmDialog = new CartoonAreaDialog(this);
                TemplateListData templateListData = Objects.requireNonNull(TemplateDataModel.parseTemplateListData(getIntent()));
                commonConfirmDialog.setListener((dialog, smooth) -> {
                    openTemplateEdit(content, templateListData, smooth, offset);
                });
                commonConfirmDialog.show();
            }
        }

    }

    @Override
    public void onBackPressed() {
        // With isFrontResult the system back key does nothing at all.
        if (isFrontResult) {
            return;
        }
        if (sortMode == 1) {
            VideoEditStats.reportEvent("c000_edit_select_sort_close", VideoEditStats.TYPE_THIRD);
        }
        handleBackAction();
    }

    @Override
    public void onClick(View v) {
        if (v.equals(maskView)) {
            if (sortMode == 1) {
                sortMode = lastSortMode;
                updateTitleAndList();
            }

        } else if (v.equals(titleLayout)) {
            if (sortMode == -1) {
                return;
            }
            if (sortMode == 0) {
                lastSortMode = sortMode;
                sortMode = 1;
                updateTitleAndList();
                VideoEditStats.reportRaw("c000_edit_select_sort_open");
            } else if (sortMode == 1) {
                VideoEditStats.reportEvent("c000_edit_select_sort_close", VideoEditStats.TYPE_FIRST);
                sortMode = lastSortMode;
                updateTitleAndList();
                lastSortMode = 1;
            } else if (sortMode == 2) {
                lastSortMode = sortMode;
                sortMode = 1;
                updateTitleAndList();
                VideoEditStats.reportRaw("c000_edit_select_sort_open");
            }

        } else if (v.equals(openSettingText)) {
            // Asks again only while a rationale is due and fewer than two denials have happened;
            // otherwise opens app settings with request code 10.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, STORAGE_PERMISSIONS[0]) && permissionDeniedCount < 2) {
                requestStoragePermission();
            } else {
                PermissionUtils.openAppSettings(this, 10);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class makes the host (createHost) in its onCreate, and the page mode comes from
        // these extras.
        readIntentExtras();
        // Then layout, views, pager (which needs both views and fragmentFactory) and ads, in that
        // order. No scan is started here.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list_view_pager);
        overridePendingTransition(R.anim.video_select_enter, R.anim.empty_anim);

        initViewModel();
        EventBusHelper.register(this);
        VideoEditStats.reportEvent("c000_edit_select_open", entrance);
        initViews();
        initViewPager();
        initAds();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
        // Unregisters from the event bus and cancels disposables added to the shared container.
        disposables.dispose();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDetectFail(PortraitDetectEvent event) {
        // A failed portrait detection hides the spinner and mask so the user can pick again.
        progressMask.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 10) {
            // An empty result, as from a cancelled request, changes nothing.
            if (grantResults.length > 0) {
                boolean granted = true;
                for (int i : grantResults) {
                    if (i != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
                if (granted) {
                    openSettingLayout.setVisibility(View.GONE);
                    loadFolders();
                } else {
                    permissionDeniedCount += 1;
                    openSettingLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning from settings with the permission now granted and the prompt still visible
        // hides the prompt and rescans once.
        if (!PermissionUtils.isPermissionGranted(this, STORAGE_PERMISSIONS[0])) {

        } else {
            if (openSettingLayout.getVisibility() == View.VISIBLE) {
                openSettingLayout.setVisibility(View.GONE);
                loadFolders();
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        DebugLog.error(TAG, "onRestoreInstanceState----");
        // Folders are not saved in the state bundle, so a restore always rescans.
        loadFolders();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        DebugLog.error(TAG, "onSaveInstanceState----");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Asks on each start while the permission is missing.
        requestStoragePermission();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void resetEntrance(ItemPosition position) {
        // Later confirm routing uses this new entrance.
        entrance = position.position;
    }

    /**
     * Selection held back until folders exist; onFoldersLoaded replays and clears it.
     */
    private List<Uri> pendingUris;

    @Override
    public void onItemsChanged(List<Uri> uries) {

        if (null != folders && !folders.isEmpty()) {
            ArrayList<ThumbnailBean> thumbnails = new ArrayList<>();
            selectedThumbnails.clear();
            for (Uri uri : uries) {
                if (uri == null) {
                    thumbnails.add(null);
                } else {
                    pagerAdapter.dispatchUriWithThumbnails(uri, true, true, thumbnails);
                }
            }
            for (ThumbnailBean it : thumbnails) {
                if (it != null) {
                    selectedThumbnails.add(it);
                }
            }
            if (!thumbnails.isEmpty()) {
                bottomBar.setThumbnails(thumbnails);
            }
        } else {
            pendingUris = uries;
        }
    }

    /**
     * Rebuilds the selection from the edit session's clips, matching paths in folder 0, including
     * each existing sub-item of composite clips. The first match per path is taken and missing
     * files are skipped. With no clips it returns right after clearing, leaving the bottom bar
     * untouched.
     */
    public void refreshSelectedFromEdit() {

        selectedThumbnails.clear();
        List<ThumbnailBean> thumbnails = null;
        if (folders != null && !folders.isEmpty()) {
            VideoPhotoFolderBean folderBean = folders.get(0);
            thumbnails = folderBean.getAllThumbnails();

            List<MediaClip> editInfos = VideoEditDataManager.getInstance().getClips();
            DebugLog.error(TAG, "updateMultiSelectedThumbnail----editInfos.size = " + editInfos.size());
            if (editInfos.isEmpty()) {
                return;
            }
            for (MediaClip editInfo : editInfos) {
                if (editInfo != null && editInfo.getVideoInfo() != null && !TextUtils.isEmpty(editInfo.getVideoInfo().getPath())) {

                    if (!FileUtils2.isFileExists(editInfo.getVideoInfo().getPath())) {
                        continue;
                    }
                    for (int j = 0; j < thumbnails.size(); j++) {
                        ThumbnailBean all = thumbnails.get(j);
                        if (all != null && editInfo.getVideoInfo().getPath().equals(all.getPath())) {
                            all.setMultiSelected(true);
                            selectedThumbnails.add(all);
                            // fix duplicated
                            break;
                        }
                    }
                }
                /* 统计出合拍并联的视频 */
                if (editInfo.getVideoInfo() instanceof MediaFileInfo && ((MediaFileInfo) editInfo.getVideoInfo()).getSubItems().length > 0) {
                    for (MediaFileInfo sub : ((MediaFileInfo) editInfo.getVideoInfo()).getSubItems()) {

                        if (sub == null || TextUtils.isEmpty(sub.getPath())) {
                            continue;
                        }

                        if (!FileUtils2.isFileExists(sub.getPath())) {
                            continue;
                        }
                        for (int j = 0; j < thumbnails.size(); j++) {
                            ThumbnailBean all = thumbnails.get(j);
                            if (all != null && sub.getPath().equals(all.getPath())) {
                                all.setMultiSelected(true);
                                selectedThumbnails.add(all);
                                // fix duplicated
                                break;
                            }
                        }
                    }
                }
            }
            ensureBottomBar();
            bottomBar.setThumbnails(selectedThumbnails);
            if (folders != null && !folders.isEmpty() && folders.size() > currentFolderIndex) {
                // Redispatches the current folder so the pages show the refreshed flags.
                pagerAdapter.dispatchFolder(folders.get(currentFolderIndex));
            }
        }
    }

    public FaceSwapTemplate getFaceSwapTemplate() {
        // Reads the template from the intent again when the field is still null.
        if (faceSwapTemplate == null) {
            faceSwapTemplate = getIntent().getParcelableExtra("key_multi_face_swap_template");
        }
        return faceSwapTemplate;
    }
}
