/*
 * Shows the theme list as a horizontal RecyclerView and hides itself on back, a tap on the
 * background layout, or the close button. On view creation it asks ThemeManager for themes and
 * binds every item after position 0 to the folder named by its id. It then hands the list to
 * VideoThemeAdapter on the main thread and preselects the theme named in the arguments, if found.
 * Two EventBus events change listed items: ThemeItemHolder resets an item to not downloaded and
 * deletes its folder, while TimestampEvent removes the item, records its id as wrong and deletes
 * its folder after a delay. The fragment registers on the bus in onCreate and unregisters in
 * onDestroy.
 */
package com.video.master.function.edit.theme.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.video.master.R;
import com.video.master.application.EventBusHelper;
import com.video.master.application.ThreadUtils;
import com.video.master.base.adapter.BaseLinearLayoutManager;
import com.video.master.base.fragment.BaseFragment;
import com.video.master.function.edit.event.ThemeItemEvent;
import com.video.master.function.edit.event.ThemeItemHolder;
import com.video.master.function.edit.event.TimestampEvent;
import com.video.master.function.edit.theme.ThemeManager;
import com.video.master.function.edit.theme.adapter.VideoThemeAdapter;
import com.video.master.function.edit.theme.bean.VideoThemeItemBean;
import com.video.master.function.home.MainActivity;
import com.video.master.function.shot.ShootStatistics;
import com.video.master.utils.StoragePaths;
import com.video.master.utils.log.DebugLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoThemeFragment extends BaseFragment implements View.OnClickListener {
    private VideoThemeAdapter themeAdapter;
    private View rootView;
    private RelativeLayout themeLayout;
    private RecyclerView themeRecyclerView;
    private ImageView closeImage;
    /**
     * Empty until the load callback replaces it, so events arriving before then match nothing.
     * Afterwards it is the same list object the adapter is given.
     */
    private List<VideoThemeItemBean> themeItems = new ArrayList<>();

    /**
     * -1 means no id came in the arguments; the load callback then skips the position search.
     */
    private long newThemeId = -1;

    private boolean openNewThemeOnStart = false;

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix test. Example: base
     * /x/theme and path /x/theme/../other give /x/other, which is rejected. The appended separator
     * keeps a sibling such as /x/theme2 from matching, and it also rejects the base folder itself.
     */
    private static boolean isInsideThemeDir(String path) {
        try {
            String base = new File(StoragePaths.getThemeDirPath()).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void bindClickListeners() {
        themeLayout.setOnClickListener(this);
        closeImage.setOnClickListener(this);
    }

    public void refreshThemes() {
        themeAdapter.clearSelection();
    }

    @Override
    protected boolean dispatchBackPressed() {
        // Back is consumed only while the fragment is visible, by hiding it rather than removing
        // it.
        if (isVisible()) {
            getLifecycleActivity().getSupportFragmentManager().beginTransaction().hide(this).commit();

            return true;
        }
        return super.dispatchBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Both the background layout and the close icon hide the fragment. commitAllowingStateLoss
        // avoids the IllegalStateException that a plain commit throws after the activity has saved
        // its state.
        switch (v.getId()) {
            case R.id.rl_video_theme:
                getLifecycleActivity().getSupportFragmentManager().beginTransaction().hide(this).commitAllowingStateLoss();
                break;
            case R.id.video_theme_close_img:
                getLifecycleActivity().getSupportFragmentManager().beginTransaction().hide(this).commitAllowingStateLoss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here rather than with the view keeps events arriving while the fragment is
        // hidden.
        EventBusHelper.register(this);
    }

    /**
     * Set only when the host is MainActivity; the exit animation uses it to decide whether to
     * notify that activity.
     */
    private boolean hostedInMain;
    private MainActivity mainActivity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.video_theme_fragment, container, false);

        themeLayout = rootView.findViewById(R.id.rl_video_theme);
        themeRecyclerView = rootView.findViewById(R.id.rv_video_themes_list);
        closeImage = rootView.findViewById(R.id.video_theme_close_img);

        themeAdapter = new VideoThemeAdapter(getContext());

        themeRecyclerView.setLayoutManager(new BaseLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        themeRecyclerView.setItemAnimator(new DefaultItemAnimator());
        ((SimpleItemAnimator) themeRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        themeRecyclerView.setAdapter(themeAdapter);

        if (getLifecycleActivity() instanceof MainActivity) {
            hostedInMain = true;
            mainActivity = (MainActivity) getLifecycleActivity();
        }

        // Must come after themeAdapter is created, because the load callback posts work that uses
        // it.
        loadThemeList();

        bindClickListeners();

        return rootView;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Both animations are loaded on every call. On exit, MainActivity.onPoseReady runs before
        // the exit animation is returned.
        Animation animation1 = AnimationUtils.loadAnimation(getContext(), R.anim.base_fragment_enter);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.base_fragment_exit);
        if (enter) {
            return animation1;
        }

        if (hostedInMain) {
            mainActivity.onPoseReady();
        }

        return animation;
    }

    @Override
    public void onDestroy() {
        // Drops the adapter's pending updates and clears ThemeManager's current theme, so a
        // destroyed fragment leaves no theme applied.
        super.onDestroy();

        EventBusHelper.unregisterIfRegistered(this);
        themeAdapter.cancelPendingUpdates();
        ThemeManager.getInstance().resetCurrentTheme();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ThemeItemHolder holder) {
        // A holder with no theme maps to id -1, which matches only a listed item whose id is -1.
        DebugLog.debug("VideoThemeFragment", "主题文件 " + (holder.getThemeItem() != null ? holder.getThemeItem().getName() : null) + " 文件被误删...");

        VideoThemeItemBean itemBean = holder.getThemeItem();
        long id = itemBean != null ? itemBean.getId() : -1;

        for (int i = 0, size = themeItems.size(); i < size; i++) {
            VideoThemeItemBean item = themeItems.get(i);
            if (id != item.getId()) {
                continue;
            }

            // An empty bean is posted and the selection is cleared before the files are touched.
            EventBusHelper.getBus().post(new ThemeItemEvent(new VideoThemeItemBean()));
            ThemeManager.getInstance().resetCurrentTheme();
            themeAdapter.clearSelection();

            //删除不完整的主题包以及未下载时的状态异常
            if (item.getName() != null && !item.getName().isEmpty()) {
                String themePath = StoragePaths.getThemeDirPath() + item.getName();
                // The folder is named from the theme name here. The containment check keeps a name
                // with ".." from deleting outside the theme directory.
                if (isInsideThemeDir(themePath)) {
                    ThemeManager.getInstance().deleteThemeFolder(themePath);
                }
            }
            // Back to state 1 with progress 0. The position is then marked pending with true, and
            // the whole list is redrawn.
            item.setDownloadState(1);
            item.setDownloadProgress(0);
            item.setHasDownload(false);

            DebugLog.debug("VideoThemeFragment", "重新下载主题" + item.getName());

            themeAdapter.setPendingPosition(i, true);
            themeAdapter.notifyDataSetChanged();

            // Only the first item with a matching id is handled.
            return;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (themeAdapter != null) {
            themeAdapter.setInteractionLocked(hidden);
        }
    }

    public void loadThemeList() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Reads the new theme id (default -1) and whether it should be opened on start.
            newThemeId = arguments.getLong("new_theme_id", -1L);
            openNewThemeOnStart = arguments.getBoolean("click_new_theme", false);
            DebugLog.warn("NewTheme", "收到新主题id = " + newThemeId + openNewThemeOnStart);
        } else {
            DebugLog.warn("NewTheme", "没有收到新主题的id（拍摄页面为不显示新主题的Notification）");
        }
        DebugLog.debug("VideoThemeFragment", "start load video theme list data...");
        ThemeManager.getInstance().loadThemes(false, new ThemeManager.ThemeLoadCallback() {
            @Override
            public void onThemesLoaded(List<VideoThemeItemBean> data) {
                themeItems = data;

                // Starts at 1, leaving position 0 untouched. Example: id 17 is bound to
                // <themeDir>/17, and that folder is created if missing. This runs in the callback,
                // before the adapter update that is posted to the main thread.
                for (int i = 1, size = themeItems.size(); i < size; i++) {
                    VideoThemeItemBean item = themeItems.get(i);

                    item.applyThemeFolder(item.getIdString());
                    DebugLog.debug("VideoThemeFragment", "video theme item " + i + " info:" + item.toString());
                }
                int targetPosition = -1;
                // Example: newThemeId 17 found at index 3 makes 3 the pending position, passed
                // with openNewThemeOnStart.
                if (newThemeId != -1) {
                    for (int i = 0; i < data.size(); i++) {
                        if (data.get(i).getId() == newThemeId) {
                            targetPosition = i;
                            break;
                        }
                    }
                }
                // The anonymous Runnable needs an effectively final copy of the position.
                int finalTargetPosition = targetPosition;
                ThreadUtils.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        themeAdapter.setThemeItems(themeItems);
                        if (finalTargetPosition != -1) {
                            themeAdapter.setPendingPosition(finalTargetPosition, openNewThemeOnStart);
                            DebugLog.warn("NewTheme", "找到主题id和新主题id的下标相同的主题，下标为 :" + finalTargetPosition + ",增加默认点击效果");
                        } else {
                            DebugLog.warn("NewTheme", "没有找到主题id和新主题id下标相同的，不做任何处理");
                        }
                    }
                });
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TimestampEvent event) {
        // The event's time value is treated as a theme id. Comparing it with getId unboxes the
        // Long.
        Long id = event.getTimeMillis();
        for (int i = 0, size = themeItems.size(); i < size; i++) {
            final VideoThemeItemBean item = themeItems.get(i);
            if (item.getId() != id) {
                continue;
            }

            DebugLog.debug("VideoThemeFragment", "主题文件 " + item.getName() + "配置错误...");

            // Removing inside the loop is harmless because the method returns right after.
            themeItems.remove(i);
            themeAdapter.notifyDataSetChanged();
            EventBusHelper.getBus().post(new ThemeItemEvent(new VideoThemeItemBean()));
            ThemeManager.getInstance().resetCurrentTheme();

            ThemeManager.getInstance().addWrongThemeId(id);
            ShootStatistics.reportThemeSetError(id);

            // Each event gets its own Timer, which runs the deletion on its own thread after 1500
            // ms and then cancels itself. With an empty name the path is the theme directory
            // itself, which isInsideThemeDir rejects, so nothing is deleted.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    String themePath = StoragePaths.getThemeDirPath() + item.getName();
                    if (isInsideThemeDir(themePath)) {
                        ThemeManager.getInstance().deleteThemeFolder(themePath);
                    }
                    DebugLog.debug("VideoThemeFragment", "删除该配置错误的主题文件" + item.getName());
                    timer.cancel();
                }
            }, 1500);

            // Stops after the first matching item, so only one entry is removed per event.
            return;
        }
    }
}
