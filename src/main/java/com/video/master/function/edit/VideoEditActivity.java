/*
 * Hosts the video editing screen. It finds the source video from the launching intent (clip data,
 * data URI or a file path extra), loads the clips through VideoEditDataManager, hands them to the
 * center fragment and builds the exit confirm dialog. Preview size changes reported through
 * PreviewScaleController reach the trim, filter and magic panels. Back presses pass through
 * shouldInterceptExit before releaseEditState resets the shared editing singletons, and onDestroy
 * clears caches. Touches reach a dispatch listener first, and events that no child consumes go to
 * an interceptor picked by which tool fragment is visible.
 */
package com.video.master.function.edit;

import android.app.Activity;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.Toast;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProviders;

import com.cs.bd.buychannel.BuyChannelApi;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.video.adsdk.view.AdDelegateView;
import com.video.master.R;
import com.video.master.ad.view.AdLoadMaskControlHelper;
import com.video.master.application.AppCore;
import com.video.master.application.EventBusHelper;
import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.av.play.RuptChildClickRelativeLayout;
import com.video.master.base.fragment.BaseFragmentActivity;
import com.video.master.common.ui.dialog.CommonConfirmDialog;
import com.video.master.common.ui.dialog.Confirm1Dialog;
import com.video.master.config.EmptyConfig;
import com.video.master.function.WowFunctionManager;
import com.video.master.function.edit.artfilter.ArtFilterConfigManager;
import com.video.master.function.edit.data.MediaClip;
import com.video.master.function.edit.data2.ClipTimeManager;
import com.video.master.function.edit.data2.EditTimeline;
import com.video.master.function.edit.filter.VideoEditFilterFragment;
import com.video.master.function.edit.fragment.VideoEditCenterFragment;
import com.video.master.function.edit.fragment.center.PreviewScaleController;
import com.video.master.function.edit.fragment.data.VideoEditData;
import com.video.master.function.edit.fragment.data.VideoEditGlobalViewModel;
import com.video.master.function.edit.glitch.GlitchEditManager;
import com.video.master.function.edit.keytheme.resource.KeyThemeManager;
import com.video.master.function.edit.magic.MagicEffectManager;
import com.video.master.function.edit.music.AudioEditInfo;
import com.video.master.function.edit.music.MusicManager;
import com.video.master.function.edit.music.cache.AudioCacheManager;
import com.video.master.function.edit.theme.bean.VideoThemeItemBean;
import com.video.master.function.home.HomeStatistics;
import com.video.master.function.home.home2.HomeFunction2Activity;
import com.video.master.function.joke.entity.FaceJokeHelper;
import com.video.master.function.joke.entity.FaceJokeListData;
import com.video.master.function.joke.model.FaceJokeRepository;
import com.video.master.function.magicvideo.entity.MagicVideoConst;
import com.video.master.function.shot.ShootStatistics;
import com.video.master.gpuimage.filter.FilterGroup;
import com.video.master.gpuimage.filter.PassThroughFilter;
import com.video.master.gpuimage.scale.GPUImageScaleType;
import com.video.master.image.filter.FilterManager;
import com.video.master.preference.ABTestManager;
import com.video.master.reward.unlock.RewardUnlockManager;
import com.video.master.subscribe.data.SubscribeEntrance;
import com.video.master.statistics.StatisticsTools;
import com.video.master.subscribe.opp.ui.OppRewardAdController;
import com.video.master.subscribe.ui.SubscribeActivity;
import com.video.master.ui.FeatureSwitches;
import com.video.master.utils.FormatUtil;
import com.video.master.utils.ListUtils;
import com.video.master.utils.MathUtil;
import com.video.master.utils.MediaUtil;
import com.video.master.utils.file.FileUtils2;
import com.video.master.utils.LogUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.AutoSizeCompat;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The host built in createHost is also kept in fragmentHelper, so the base class host and this
 * field are one object.
 */
public class VideoEditActivity extends BaseFragmentActivity<VideoEditFragmentHelper> implements PreviewScaleController.SizeListener {

    /**
     * Stays -1 until onCreate sets it: the channel type when the buy channel is known, -100 when
     * it is not, or the bundle's "gui_user_from" value for entrance "6".
     */
    private int buyChannelId = -1;

    private VideoEditGlobalViewModel viewModel;

    private VideoEditFragmentHelper fragmentHelper;

    /**
     * Clips taken from VideoEditDataManager in onCreate, and null before that; reportVideoInfo
     * checks for null, but hasUnsavedChanges and the filter setup in onCreate expect at least one
     * clip.
     */
    private List<MediaClip> editInfos;


    /**
     * Returning true means the event was consumed, and onTouchEvent passes that result straight
     * back.
     */
    public interface TouchInterceptor {
        boolean intercept(MotionEvent event);
    }

    private TouchInterceptor overlayTouchHandler;
    private TouchInterceptor effectTouchHandler;
    private TouchInterceptor musicTouchHandler;
    private TouchInterceptor filterTouchHandler;
    private TouchInterceptor magicTouchHandler;
    private TouchInterceptor panelTouchHandler;

    public interface TouchDispatchListener {
        void dispatchTouchEvent(MotionEvent event);
    }

    /**
     * Sees every touch before normal dispatch but cannot consume it, because dispatchTouchEvent
     * always goes on to super.
     */
    private TouchDispatchListener dispatchListener;

    public void setDispatchListener(TouchDispatchListener dispatchListener) {
        this.dispatchListener = dispatchListener;
    }

    private RuptChildClickRelativeLayout parentLayout;
    public AdDelegateView adDelegateView;
    private AdLoadMaskControlHelper adHelper;

    public AdLoadMaskControlHelper getAdHelper() {
        return adHelper;
    }

    public RuptChildClickRelativeLayout getParentLayout() {
        return parentLayout;
    }

    /**
     * Built in onCreate only after the clips have loaded, so it exists whenever
     * shouldInterceptExit can show it.
     */
    private Confirm1Dialog exitDialog;
    /**
     * The launch source code: read from the "entrance" extra, restored from saved state, or
     * overwritten by resolveVideoPath with "3" or "4" for videos opened from outside the app.
     */
    private String entrance;

    public String getEntrance() {
        return entrance;
    }

    /**
     * Maps the entrance to a compact statistics code. For example "12" gives "5" and "11" gives
     * "9", while "-1" and "2" both give "2"; empty, null and unknown values all give "".
     */
    public String getEntranceCode() {
        if (!TextUtils.isEmpty(entrance)) {
            if (entrance.equals("1")) {
                return "1";
            } else if (entrance.equals("-1") || entrance.equals("2")) {
                return "2";
            } else if (entrance.equals("3")) {
                return "3";
            } else if (entrance.equals("4")) {
                return "4";
            } else if (entrance.equals("12")) {
                return "5";
            } else if (entrance.equals("8")) {
                return "6";
            } else if (entrance.equals("9")) {
                return "7";
            } else if (entrance.equals("10")) {
                return "8";
            } else if (entrance.equals("11")) {
                return "9";
            }
        } else {
            return "";
        }
        return "";
    }

    private String filePath;
    private String themeMusic = null;
    private VideoThemeItemBean themeBean;

    //预选滤镜
    //这里与FilterManager中的selectedIndex是不一样的，他是永远指向了编辑页初始的滤镜
    private int preFilter = -1;


    /**
     * Set by onSizeChanged, and stays zero until the first preview layout.
     */
    private int previewWidth = 0;
    private int previewHeight = 0;

    private int offsetX = 0;
    private int offsetY = 0;

    public int getPreviewHeight() {
        return previewHeight;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    private long resumeTime = 0;
    private long elapsedMillis = 0;

    /**
     * Adds the time since resumeTime (stamped in onResume) to the running total and returns it.
     * For example, a call 5300 ms after resuming returns 5300, which the exit paths divide by 1000
     * and round to 5.3 seconds.
     */
    public long getElapsedMillis() {
        elapsedMillis += (System.currentTimeMillis() - resumeTime);
        return elapsedMillis;
    }

    private VideoEditCenterFragment centerFragment;


    /**
     * The player offsets are read before any panel is told, so every panel gets the same origin.
     * Trim and filter panels get both the layout and the size, the magic panel only the layout,
     * and the player surface is resized last.
     */
    @Override
    public void onSizeChanged(int previewWidth, int previewHeight) {
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        this.offsetX = fragmentHelper.getPlayerFragment().getOffsetX();
        this.offsetY = fragmentHelper.getPlayerFragment().getOffsetY();
        fragmentHelper.getPanelManager().getTrimPanel().onLayoutChanged(previewWidth, previewHeight, offsetX, offsetY);
        fragmentHelper.getPanelManager().getFilterPanel().onLayoutChanged(previewWidth, previewHeight, offsetX, offsetY);
        fragmentHelper.getPanelManager().getTrimPanel().onSizeChanged(previewWidth, previewHeight);
        fragmentHelper.getPanelManager().getFilterPanel().onSizeChanged(previewWidth, previewHeight);
        fragmentHelper.getPanelManager().getMagicPanel().onLayoutChanged(previewWidth, previewHeight, offsetX, offsetY);
        MagicEffectManager.getInstance().layoutViews(previewWidth, previewHeight);
        centerFragment.getPlayerFragment().onSurfaceSizeChanged(previewWidth, previewHeight);
    }

    /**
     * Reads the bundle again on each call and caches the result in themeBean; returns null when
     * the intent has no "extra_bundle".
     */
    public VideoThemeItemBean getThemeBean() {
        if (getIntent().getBundleExtra("extra_bundle") != null) {
            Bundle bundle = getIntent().getBundleExtra("extra_bundle");
            themeBean = bundle.getParcelable("extra_theme_bean");
            return themeBean;
        }
        return null;
    }

    public String getThemeMusic() {
        return themeMusic;
    }

    /**
     * Uses filePath, so it must run after resolveVideoPath, as onCreate orders it. Returns "" when
     * there is no bundle, otherwise the bundle's "theme_music" value, which may be null.
     */
    public String loadThemeMusic() {
        String path = "";
        Bundle bundle = getIntent().getBundleExtra("extra_bundle");
        if (bundle != null) {
            path = bundle.getString("theme_music");
            if (!TextUtils.isEmpty(path)) {
                themeMusic = path;
                int musicDuration = MediaUtil.getDurationFromPath(themeMusic);
                int videoDuration = MediaUtil.retrieveDurationFromPath(filePath);
                // The music clip starts at 0 and lasts the shorter of the two durations. For
                // example, 30000 of music over a 12000 video gives a length of 12000.
                AudioEditInfo audioEditInfo = new AudioEditInfo(themeMusic, 0,
                        (videoDuration < musicDuration) ? videoDuration : musicDuration);
                VideoEditDataManager.getInstance().setAudioEditInfo(audioEditInfo);
            }
        }
        return path;
    }

    public int getPreFilter() {
        return preFilter;
    }


    /**
     * The paths of the opened video. resolveVideoPath fills it for external opens, otherwise
     * onCreate fills it from the loaded clips, and the exit confirm reloads clips from it.
     */
    private List<String> selectedPaths = new ArrayList<>();

    /**
     * Only entrance "2" reports file details before closing.
     */
    public void showErrorAndFinish(int messageId) {
        Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show();
        if (null != entrance && entrance.equals("2")) {
            reportVideoInfo();
        }
        finish();
    }

    private void reportVideoInfo() {
        // With no path or no clips there is nothing to report, so nothing is sent.
        if (TextUtils.isEmpty(filePath) || editInfos == null || editInfos.isEmpty()) {
            return;
        }
        long fileSize = new File(filePath).length();
        long duration = editInfos.get(0).getVideoInfo().getDuration();
        String fileName = new File(filePath).getName();
        // The suffix is the text after the last dot, so "/a/b.clip.mp4" gives "mp4". A path with
        // no dot yields the whole path.
        String[] splitString = filePath.split("\\.");
        String fileSuffix = "";
        if (splitString.length > 0) {
            fileSuffix = splitString[splitString.length - 1];
        }
        ShootStatistics.reportGalleryOpenError(fileSuffix, FormatUtil.format(fileSize).toString(), duration, fileName);
    }

    /**
     * Each check returns true on the first edit it finds, so the cheaper panel counters are
     * consulted before the loop over every clip.
     */
    private boolean hasUnsavedChanges() {
        int trim = fragmentHelper.getPanelManager().getTrimPanel().getChangeCount();
        if (trim != 0)
            return true;
        if (fragmentHelper.getPanelManager().getFilterPanel().getChangeCount() != 0)
            return true;
        if (MagicEffectManager.getInstance().countActive() != 0)
            return true;
        if (KeyThemeManager.getInstance().getEditState().getThemeId() != -1)
            return true;
        for (MediaClip clip : editInfos) {
            // An untouched clip's trim span equals its duration times 1000. For example, a clip of
            // duration 10 trimmed from 0 to 10000 counts as unchanged, while 0 to 8000 counts as
            // an edit.
            if (clip.getTrim().getEndTime() - clip.getTrim().getStartTime() != clip.getVideoInfo().getDuration() * 1000L)
                return true;
        }

        if (fragmentHelper.getPlayerFragment().getScaleController().getScaleType() != GPUImageScaleType.NONE) {
            return true;
        }

        if (getHost().getPlayerFragment().getEditSettings().isModified()) {
            return true;
        }

        // Entrances "16", "17" and "18" always count as changed. For the others, only a filter
        // change on entrance "2" counts: with preFilter -1 and filter index 3 on entrance "2" this
        // returns true, and the same edit on entrance "5" returns false.
        if (!"16".equals(entrance) && !"17".equals(entrance) && !"18".equals(entrance)) {
            int filter = editInfos.get(0).getFilterState().getIndex();
            // 无预选滤镜时以0为初始滤镜
            boolean filterChanged = preFilter == -1 ? filter != 0 : filter != preFilter;
            return filterChanged && "2".equals(entrance);
        }
        return true;
    }

    /**
     * When an intent is present, preloads the reward unlock and the reward ad so they are ready
     * later in the session.
     */
    private void logIntentAction() {
        Intent intent = getIntent();
        if (intent == null) return;
        intent.getAction();
        RewardUnlockManager.INSTANCE.loadReward();
        OppRewardAdController.Companion.preload();
    }

    /**
     * Both exit paths (back press and dialog confirm) call this. It resets the process-wide
     * timeline, clip times and function state and sets the limit switch, so the next editor
     * session starts empty.
     */
    private void releaseEditState() {
        FeatureSwitches.isLimitEnabled = true;
        EditTimeline.getInstance().reset();
        ClipTimeManager.getInstance().clear();
        WowFunctionManager.clear();
        //释放编辑器
        getHost().getTopFragment().getPlayerFragment().getEditControl().clearAll();
        fragmentHelper.getPlayerFragment().resetPlayer();
        VideoEditDataManager.getInstance().clearSplitGroups();
    }

    /**
     * Order matters. A visible panel that takes Back blocks exit first. Then a back press that
     * closes the filter page is consumed. Then unsaved work shows the confirm dialog and pauses
     * playback. The back report "1" is sent only when exit goes ahead.
     */
    private boolean shouldInterceptExit() {
        if (getHost().isBusy()) {
            return true;
        }
        if (fragmentHelper.getAuxManager().getFilterFragment().exitFilterPage()) {
            return true;
        }
        if (hasUnsavedChanges()) {
            exitDialog.show();
            getHost().getPlayerFragment().pausePlayer();
            return true;
        }
        EditStatistics.reportEditBack(entrance, "1");
        return false;
    }

    /**
     * Tries three sources in order: the first clip data item, the data URI, and the
     * "extra_file_path" extra. Each external source loads its path into the data manager as a
     * one-clip list and into selectedPaths. The extra path leaves the clips as they were loaded
     * before launch. A null result makes onCreate show the open-failed message and finish.
     */
    private String resolveVideoPath() {
        Intent intent = getIntent();

        if (null == intent) {
            FirebaseCrashlytics.getInstance().log("视频列表打开视频失败, intent 为空！！！");
            return null;
        }
        Uri uri = intent.getData();
        if (null != intent.getClipData() && intent.getClipData().getItemCount() != 0) {
            // VIEW actions mark entrance "3" and SEND actions "4". The file and content branches
            // below then set "4" anyway.
            if (intent.getAction().contains("VIEW")) {
                entrance = "3";
            } else if (intent.getAction().contains("SEND")) {
                entrance = "4";
            }
            Uri clipDataUri = intent.getClipData().getItemAt(0).getUri();
            List<String> paths = new ArrayList<>();
            String srcPath;
            if (clipDataUri != null) {
                if (clipDataUri.getScheme().equals("file")) {
                    entrance = "4";
                    srcPath = new File(clipDataUri.getPath()).getAbsolutePath();
                    paths.add(srcPath);
                    VideoEditDataManager.getInstance().initClips(paths);
                    this.selectedPaths = paths;
                    return srcPath;
                } else if (clipDataUri.getScheme().equals("content")) {
                    // A content URI is resolved to a file path by querying the DATA column and
                    // reading the first row.
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    CursorLoader clipCursorLoader = new CursorLoader(this, clipDataUri, filePathColumn, null, null, null);
                    Cursor actualImageCursor = clipCursorLoader.loadInBackground();
                    if (actualImageCursor != null) {
                        try {
                            int actual_image_column_index = actualImageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                            actualImageCursor.moveToFirst();
                            entrance = "4";
                            srcPath = actualImageCursor.getString(actual_image_column_index);
                            paths.add(srcPath);
                            VideoEditDataManager.getInstance().initClips(paths);
                            this.selectedPaths = paths;
                            actualImageCursor.close();
                            return srcPath;
                        } catch (Exception e) {
                            StringBuilder builder = new StringBuilder();
                            String[] names = actualImageCursor.getColumnNames();
                            for (String name : names) {
                                builder.append(name);
                                builder.append(", ");
                            }
                            FirebaseCrashlytics.getInstance().recordException(new Exception(
                                    "外部导入视频失败, 没有_data列（1）,actualImageCursor.getColumnNames() = " + builder.toString() + ", Exception = " + e.toString()));
                            actualImageCursor.close();
                        }
                    }

                } else {
                    FirebaseCrashlytics.getInstance().log("外部导入视频失败, clipData.getScheme() ！= content ！！！");
                    return null;
                }
            }
        }
        // The second source, used when there is no clip data or the clip data branch did not
        // return.
        if (uri != null && !TextUtils.isEmpty(uri.getPath())) {
            if (intent.getAction().contains("VIEW")) {
                entrance = "3";
            } else if (intent.getAction().contains("SEND")) {
                entrance = "4";
            }
            List<String> paths = new ArrayList<>();
            String srcPath;
            // URIs whose path contains "media" are looked up through the cursor. Others are
            // resolved through FileUtils2 on KitKat and above, and through the raw URI path below
            // that.
            if (uri.getPath().contains("media")) {
                //解析外部导入视频
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                CursorLoader cursorLoader = null;
                try {
                    cursorLoader = new CursorLoader(this, uri, filePathColumn, null, null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().log("外部导入视频失败, 没有_data列（2）！！！");
                    return null;
                }
                Cursor cursor = cursorLoader.loadInBackground();
                if (cursor != null) {
                    try {
                        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        entrance = "4";
                        srcPath = cursor.getString(column_index);
                        paths.add(srcPath);
                        VideoEditDataManager.getInstance().initClips(paths);
                        this.selectedPaths = paths;
                        cursor.close();
                        return srcPath;
                    } catch (Exception e) {
                        cursor.close();
                        FirebaseCrashlytics.getInstance().recordException(e);
                        return null;
                    }
                } else {
                    FirebaseCrashlytics.getInstance().log("外部导入视频失败，空表！！！");
                    return null;
                }
            } else {

                //解析其它工具传过来的视频
                entrance = "3";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    srcPath = FileUtils2.getPathFromUri(this, uri);
                } else {
                    srcPath = uri.getPath();
                }
                paths.add(srcPath);
                VideoEditDataManager.getInstance().initClips(paths);
                this.selectedPaths = paths;
                return srcPath;
            }
        }

        // The launch built by start() puts the path here, and the clips are expected to be loaded
        // already.
        return intent.getStringExtra("extra_file_path");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (dispatchListener != null) {
            dispatchListener.dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Runs the task at once if the activity is resumed, otherwise queues it for the next onResume.
     * The queue is a plain list, so calls belong on the main thread.
     */
    @MainThread
    public void runOnResume(Runnable runnable) {
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            runnable.run();
        } else {
            resumeTasks.add(runnable);
        }
    }

    /**
     * Drained in order and then cleared after super.onResume.
     */
    public List<Runnable> resumeTasks = new ArrayList<>();

    /**
     * The preselect extra is written only when it is not -1, so onCreate's default of -1 means
     * none. The bundle is attached only when non-null, and the caller receives result 102 through
     * requestCode when the editor exits.
     */
    public static void start(Activity activity, String filePath, String action, int requestCode, int preSelectFilter, String from, Bundle data) {
        if (activity != null) {
            Intent intent = new Intent(activity, VideoEditActivity.class);
            intent.setAction(action);
            if (preSelectFilter != -1) {
                intent.putExtra("pre_select_filter", preSelectFilter);
                LogUtils2.debug("Video_Edit", "put pre select filter: " + preSelectFilter);
            }
            intent.putExtra("entrance", from);
            intent.putExtra("extra_file_path", filePath);
            if (data != null) {
                intent.putExtra("extra_bundle", data);
            }
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Once nothing intercepts, edit state is released, active time is reported in seconds rounded
     * to two decimals, and result 102 is set before the default back handling closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (shouldInterceptExit()) {
            return;
        }
        releaseEditState();
        EditStatistics.reportActiveEditTime(MathUtil.roundTo(getElapsedMillis() / 1000f, 2));
        setResult(102, getIntent());
        super.onBackPressed();
    }

    /**
     * There are two start paths: restore from saved state, or a fresh launch from the intent. Both
     * meet at the empty path check, after which the layout, clips and exit dialog are set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusHelper.register(this);

        // On restore, the restored fragment back stack is popped, the saved fields are read back
        // and music is reset. Without a saved path, the screen finishes with result 601.
        if (savedInstanceState != null) {
            getSupportFragmentManager().popBackStackImmediate();
            filePath = savedInstanceState.getString("extra_file_path");
            themeBean = savedInstanceState.getParcelable("extra_theme_bean");
            savedInstanceState.getInt("extra_clip_size", 1);
            preFilter = savedInstanceState.getInt("extra_pre_filter");
            entrance = savedInstanceState.getString("extra_filter_entrance", "");
            MusicManager.getInstance().reset();
            if (filePath == null) {
                setResult(601);
                finish();
                return;
            }
        } else {
            entrance = getIntent().getStringExtra("entrance");

            // Entrance "21" (SubscribeEntrance type 21) opens the subscribe page over the editor,
            // which it goes back to.
            if ("21".equals(entrance)) {
                SubscribeActivity.startWithBack(this, SubscribeEntrance.VIDEO_STORE_STICKER, true);
            }

            //无买量渠道时记为-100
            if (BuyChannelApi.getBuyChannelBean(getApplicationContext()).isChannelKnown()) {
                buyChannelId = BuyChannelApi.getBuyChannelBean(this).getChannelType();
            } else {
                buyChannelId = -100;
            }
            // resolveVideoPath can replace entrance, so the open app report below checks entrance
            // only after it runs.
            filePath = resolveVideoPath();
            if (entrance.equals("3")) {
                HomeStatistics.reportOpenApp(3);
            } else if (entrance.equals("4")) {
                HomeStatistics.reportOpenApp(4);
            }
            themeBean = getThemeBean();
            themeMusic = loadThemeMusic();

            preFilter = FilterManager.getSelectedIndex();
            LogUtils2.debug(TAG, "pre select filter: " + preFilter);

            // Entrance "6" skips the open report and takes its channel id from the bundle's
            // "gui_user_from" value instead.
            if (!TextUtils.isEmpty(entrance) && !"6".equals(entrance)) {
                EditStatistics.reportOpenEdit(entrance, buyChannelId);
            } else if (!TextUtils.isEmpty(entrance) && "6".equals(entrance)) {
                Intent intent = getIntent();
                Bundle data = intent.getBundleExtra("extra_bundle");
                buyChannelId = data.getInt("gui_user_from");
            }

            ABTestManager prefs = AppCore.getInstance().getPrefs();
            // Writes 1 only while the stored value is still 0, so a later value is not
            // overwritten.
            if (prefs.getInt("key_vip_page_should_show", 0) == 0) {
                prefs.saveIntNow("key_vip_page_should_show", 1);
            }
        }

        if (TextUtils.isEmpty(filePath)) {
            showErrorAndFinish(R.string.video_edit_open_failed_outside);
            return;
        }

        setContentView(R.layout.activity_edit_layout);

        initViews();

        centerFragment = (VideoEditCenterFragment) getSupportFragmentManager().findFragmentById(R.id.activity_edit_center_fragment);
        editInfos = VideoEditDataManager.getInstance().getClips();
        // When resolveVideoPath did not record a path, the list is built from the clips loaded
        // before launch and then handed to the data manager as pending paths.
        if (selectedPaths.size() == 0) {
            for (int i = 0; i < editInfos.size(); i++) {
                selectedPaths.add(editInfos.get(i).getVideoInfo().getPath());
            }
        }
        VideoEditDataManager.getInstance().setPendingPaths(selectedPaths);
        if (ListUtils.isEmpty(editInfos)) {
            showErrorAndFinish(R.string.video_edit_open_failed_outside);
            return;
        }
        centerFragment.setEditItems(editInfos);


        exitDialog = new Confirm1Dialog(this, true);
        exitDialog.setMessageGravity(Gravity.CENTER);
        exitDialog.setTitleText(R.string.give_up_edit_dialog_title);
        exitDialog.setMessageText(R.string.give_up_edit_dialog_desc);
        exitDialog.setCancelText(R.string.cancel);
        exitDialog.setConfirmText(R.string.exit);
        exitDialog.setConfirmListener(new CommonConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // Reloads the clips from the opened paths, which discards the edits in the shared
                // data manager before the screen closes.
                VideoEditDataManager.getInstance().initClips(selectedPaths);//放弃退出之后，重置列表
                selectedPaths.clear();

                EditStatistics.reportEditBack(entrance, "2");
                EditStatistics.reportActiveEditTime(MathUtil.roundTo(getElapsedMillis() / 1000f, 2));
                // These entrances return to HomeFunction2Activity and clear the activities above
                // it.
                if ("16".equals(entrance) || "17".equals(entrance) || "18".equals(entrance)) {
                    Intent intent = new Intent(VideoEditActivity.this, HomeFunction2Activity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                setResult(102, getIntent());
                finish();

                // Restores the global filter selection to the preselected index: filterType 1
                // restores a plain filter, 2 an art filter, and any other value leaves it as is.
                if (preFilter != -1) {
                    switch (VideoEditFilterFragment.filterType) {
                        case 1:
                            FilterManager.selectFilter(preFilter);
                            break;
                        case 2:
                            FilterManager.selectArtFilter(preFilter);
                            break;
                    }
                }
                // finish() does not stop this method, so the release still runs after the result
                // is set.
                releaseEditState();
            }

            @Override
            public void onBack() {
                EditStatistics.reportEditBack(entrance, "3");
            }

            @Override
            public void onCancel() {
                EditStatistics.reportEditBack(entrance, "3");
            }
        });

        // Replaces the preFilter set in either branch above with the launch extra, which is -1
        // when absent, and applies it to the first clip.
        preFilter = getIntent().getIntExtra("pre_select_filter", -1);
        if (preFilter != -1) {
            editInfos.get(0).getFilterState().setIndex(preFilter);
        }

        // With no theme (null or id 0) and a preselected filter, that local filter is selected at
        // intensity 0. Otherwise the editor gets a pass-through filter group.
        if ((themeBean == null || themeBean.getId() == 0) && preFilter != -1) {
            fragmentHelper.getPlayerFragment().getFilterController().selectLocalFilter(preFilter);
            fragmentHelper.getPlayerFragment().getFilterController().setIntensity(0);
        } else {
            FilterGroup group = new FilterGroup();
            group.addFilter(new PassThroughFilter());
            fragmentHelper.getPlayerFragment().getVideoEditor().setFilterGroup(group);
        }

        logIntentAction();

        // Sends a per-entrance usage event. For "16", a resource id missing from the repository
        // skips the event.
        if ("16".equals(entrance)) {
            int resId = getIntent().getBundleExtra("extra_bundle").getInt("key_bundle_resource_id");
            FaceJokeListData item = FaceJokeRepository.getInstance().getById(resId);
            if (item == null) {
                return;
            }
            StatisticsTools.uploadEventFields("a000_funny_edit_sub", FaceJokeHelper.getFunnyStatisticsLv2(item.getResourceId()), "1");
        } else if ("17".equals(entrance)) {
            int resIndex = getIntent().getBundleExtra("extra_bundle").getInt("intent_res_id");
            StatisticsTools.uploadEventFields("a000_funny_edit_sub", MagicVideoConst.getThemeName(resIndex), "2");
        } else if ("18".equals(entrance)) {
            Bundle bundle = getIntent().getBundleExtra("extra_bundle");
            StatisticsTools.uploadEventFields("a000_funny_edit_sub", bundle.getString("key_video_edit_resource_name"), "3");
        }
    }

    public void setEffectTouchHandler(TouchInterceptor effectTouchHandler) {
        this.effectTouchHandler = effectTouchHandler;
    }

    public void setFilterTouchHandler(TouchInterceptor filterTouchHandler) {
        this.filterTouchHandler = filterTouchHandler;
    }

    public void setPanelTouchHandler(TouchInterceptor panelTouchHandler) {
        this.panelTouchHandler = panelTouchHandler;
    }

    public void setMagicTouchHandler(TouchInterceptor touchHandler) {
        this.magicTouchHandler = touchHandler;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Must run after setContentView, because it looks up views in the inflated layout.
     */
    private void initViews() {
        viewModel = ViewModelProviders.of(this).get(VideoEditGlobalViewModel.class);
        parentLayout = (RuptChildClickRelativeLayout) findViewById(R.id.activity_edit_parent_layout);
        adDelegateView = findViewById(R.id.ad_delegate_view);
        viewModel.scheduleReset();
        adHelper = new AdLoadMaskControlHelper(this, adDelegateView);
    }

    public void setThemeMusic(String themeMusic) {
        this.themeMusic = themeMusic;
    }

    private static final String TAG = "Video_Edit";

    @Override
    protected VideoEditFragmentHelper createHost() {
        fragmentHelper = new VideoEditFragmentHelper(this);
        return fragmentHelper;
    }

    /**
     * super.onDestroy is wrapped so that a failure there still lets the process-wide caches,
     * music, effect and filter state below be cleared.
     */
    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        AudioCacheManager.INSTANCE.clearCache();
        EventBusHelper.unregisterIfRegistered(this);
        VideoEditBitmapManager.Instance.clear();
        BitmapCacheManager.getInstance().clear();
        WowFunctionManager.clear(); //清除
        MagicEffectManager.getInstance().cancelAll();
        MagicEffectManager.getInstance().reset();
        VideoEditDataManager.getInstance().clearFrameCache();
        VideoEditDataManager.getInstance().clearAudioEdit();
        //音乐资源的清理
        MusicManager.getInstance().reset();
        FunctionUsingManager.getInstance().reset();
        GlitchEditManager.INSTANCE.clearAll();
        ArtFilterConfigManager.getInstance().resetFilters();
        // the session's save settings (its music mix among them) go with it
        VideoEditData.Companion.clearInstance();
    }

    /**
     * Delivered on the main thread while registered (from onCreate until onDestroy); any
     * EmptyConfig event closes the editor with the open-failed message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EmptyConfig config) {
        showErrorAndFinish(R.string.video_edit_open_failed_outside);
    }

    /**
     * Density is converted before super.onResume, then resumeTime is stamped for getElapsedMillis,
     * and then the queued tasks run.
     */
    @Override
    protected void onResume() {
        AutoSizeCompat.autoConvertDensityOfGlobal(getResources());
        super.onResume();
        resumeTime = System.currentTimeMillis();
        for (Runnable runnable : resumeTasks) {
            runnable.run();
        }
        resumeTasks.clear();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    /**
     * Reached only for events that no child view consumed. The overlay interceptor goes first,
     * then the first branch whose condition holds. The music and effect handlers both depend on
     * the music tool fragment being visible, the filter handler on the effect fragment, and the
     * panel handler on playback or a visible sticker fragment.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (overlayTouchHandler != null && overlayTouchHandler.intercept(event))
            return true;

        if (musicTouchHandler != null && fragmentHelper.getAuxManager().getMusicToolFragment().isVisible())
            return musicTouchHandler.intercept(event);
        else if (effectTouchHandler != null && fragmentHelper.getAuxManager().getMusicToolFragment().isVisible())
            return effectTouchHandler.intercept(event);
        else if (filterTouchHandler != null && fragmentHelper.getAuxManager().getEffectFragment().isVisible())
            return filterTouchHandler.intercept(event);
        else if (magicTouchHandler != null && fragmentHelper.getAuxManager().getMagicEditFragment().isVisible())
            return magicTouchHandler.intercept(event);
        else if (panelTouchHandler != null && (fragmentHelper.getProgressFragment().isPlaying() || fragmentHelper.getAuxManager().getStickerFragment().isVisible())) {
            return panelTouchHandler.intercept(event);
        } else
            return super.onTouchEvent(event);
    }

}
