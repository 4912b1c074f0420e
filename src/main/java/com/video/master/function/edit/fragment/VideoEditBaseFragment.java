/*
 * Shared base for the edit screen's panels. It reaches sibling panels (player, progress, bottom,
 * top, track) through the host of the attached VideoEditActivity, and returns null whenever the
 * fragment is detached or the host is missing. It lazily creates an activity-scoped view model and
 * a bridge object, and it defers back-stack pops until ON_RESUME when the FragmentManager has
 * already saved its state. Timeline units and screen pixels are converted through TrimTimeMapper.
 * Every player listener callback and panel hook here is an empty default, so subclasses override
 * only what they use.
 */
package com.video.master.function.edit.fragment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProviders;

import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.base.fragment.BaseFragment;
import com.video.master.function.edit.EditFragmentBridge;
import com.video.master.function.edit.VideoEditActivity;
import com.video.master.function.edit.data.MediaClip;
import com.video.master.function.edit.fragment.bottom.VideoTrackFragment;
import com.video.master.function.edit.fragment.center.VideoEditPlayerFragment;
import com.video.master.function.edit.fragment.data.VideoEditGlobalViewModel;
import com.video.master.function.edit.player.IMediaPlayerListener;
import com.video.master.function.edit.player.MediaPlayerException;
import com.video.master.function.edit.trim.TrimTimeMapper;

import java.util.List;

/**
 * 视频编辑Fragment基类
 */
public class VideoEditBaseFragment extends BaseFragment implements IMediaPlayerListener {
    /**
     * Made on the first call to getEditFragmentController and then kept for the fragment's life;
     * the bridge is built around this fragment.
     */
    private EditFragmentBridge editFragmentController;
    /**
     * Cached view model taken from the activity's store; because it is scoped to
     * VideoEditActivity, every edit fragment on that activity gets the same instance.
     */
    private VideoEditGlobalViewModel globalViewModel;

    /**
     * 获取当前播放器Fragment
     */
    @Nullable
    public VideoEditPlayerFragment getPlayerFragment() {
        // The activity is looked up again on each call rather than cached, so the result follows
        // attach and detach; the same guard repeats in each container getter below.
        if (getActivityOrNull() == null || getActivityOrNull().getHost() == null) {
            return null;
        }
        return getActivityOrNull().getHost().getPlayerFragment();
    }

    @Nullable
    public VideoEditProgressFragment getProgressFragment() {
        if (getActivityOrNull() == null || getActivityOrNull().getHost() == null) {
            return null;
        }
        return getActivityOrNull().getHost().getProgressFragment();
    }

    @Nullable
    public VideoEditBottomFragment getBottomFragment() {
        if (getActivityOrNull() == null || getActivityOrNull().getHost() == null) {
            return null;
        }
        return getActivityOrNull().getHost().getBottomFragment();
    }

    @Nullable
    public VideoEditTopFragment getTopFragment() {
        if (getActivityOrNull() == null || getActivityOrNull().getHost() == null) {
            return null;
        }
        return getActivityOrNull().getHost().getTopFragment();
    }

    @Nullable
    public VideoTrackFragment getTrackFragment() {
        // Reached through the bottom panel, which owns the track fragment; null if either one is
        // unavailable.
        VideoEditBottomFragment bottomFragment = getBottomFragment();
        if (bottomFragment != null) {
            return bottomFragment.getTrackFragment();
        }
        return null;
    }

    public VideoEditGlobalViewModel getGlobalViewModel() {
        // Fast path without the lock once the view model is cached; the second null check inside
        // the lock keeps a concurrent caller from fetching it again.
        if (globalViewModel != null) {
            return globalViewModel;
        }
        synchronized (this) {
            if (globalViewModel == null) {
                // Depends on attachedContext being the VideoEditActivity, since getEditActivity
                // casts it.
                globalViewModel = ViewModelProviders.of(getEditActivity())
                    .get(VideoEditGlobalViewModel.class);
            }
            return globalViewModel;
        }
    }

    @NonNull
    public EditFragmentBridge getEditFragmentController() {
        if (editFragmentController != null) {
            return editFragmentController;
        }
        synchronized (this) {
            if (editFragmentController == null) {
                // Built under the same check, lock, check pattern as the view model above.
                editFragmentController = new EditFragmentBridge(this);
            }
            return editFragmentController;
        }
    }

    public VideoEditActivity getEditActivity() {
        // Casts the context held by BaseFragment; if it is not a VideoEditActivity the cast throws
        // ClassCastException.
        return (VideoEditActivity) attachedContext;
    }

    /**
     * Pops the entry named entryName together with every entry above it
     * (POP_BACK_STACK_INCLUSIVE); does nothing when the fragment has no FragmentManager.
     */
    public void popBackStackByName(final String entryName) {
        if (getFragmentManager() == null) {
            return;
        }
        // 如果FM已经被SaveState，那么立即pop会Crash，这里等到ON_RESUME再pop
        if (getFragmentManager().isStateSaved()) {
            getLifecycle().addObserver(new LifecycleEventObserver() {
                @Override
                public void onStateChanged(@NonNull LifecycleOwner lifecycleOwner, @NonNull Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_RESUME) {
                        // The observer removes itself first, so the pop happens once even if the
                        // fragment resumes again later; the manager is checked again because the
                        // fragment may have been detached while waiting.
                        getLifecycle().removeObserver(this);
                        if (getFragmentManager() != null) {
                            getFragmentManager().popBackStack(entryName, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        }
                    }
                }
            });
        } else {
            getFragmentManager().popBackStack(entryName, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Same deferral as popBackStackByName, but it pops only the topmost back-stack entry.
     */
    public void popTopBackStack() {
        if (getFragmentManager() == null) {
            return;
        }
        // 如果FM已经被SaveState，那么立即pop会Crash，这里等到ON_RESUME再pop
        if (getFragmentManager().isStateSaved()) {
            getLifecycle().addObserver(new LifecycleEventObserver() {
                @Override
                public void onStateChanged(@NonNull LifecycleOwner lifecycleOwner, @NonNull Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_RESUME) {
                        getLifecycle().removeObserver(this);
                        if (getFragmentManager() != null) {
                            getFragmentManager().popBackStack();
                        }
                    }
                }
            });
        } else {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Timeline units to pixels through TrimTimeMapper; the int cast truncates toward zero, so a
     * mapped 12.9 becomes 12.
     */
    public int toScreenPixels(int timelineUnits) {
        return (int) TrimTimeMapper.timelineToPosition(timelineUnits);
    }

    /**
     * Reverse mapping of toScreenPixels, also truncated by the int cast.
     */
    public int toScreenUnits(int pixelPosition) {
        return (int) TrimTimeMapper.positionToTimeline(pixelPosition);
    }

    public List<MediaClip> getEditMediaList() {
        // Returns the list held by the VideoEditDataManager singleton, the same one every panel
        // reads.
        return VideoEditDataManager.getInstance().getClips();
    }

    /** Called with a track position (in screen units) when the track is seeked; empty here. */
    public void onTrackSeek(int position) {
    }

    /** Called when the tracks are reset to their first state; empty here. */
    public void onTrackReset() {
    }

    /** Called when the panel is reset to its first state; empty here. */
    public void onReset() {
    }

    /** The counterpart of onShow: called when the fragment is hidden; empty here. */
    protected void onHide() {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only hiding is forwarded; becoming visible again triggers no hook at this level.
        if (hidden) {
            onHide();
        }
    }

    /** Panel hooks (position moved, trim started/applied, edit resumed, subpage switched, panel
     * entered/left/returned to); empty here, so subclasses override only the ones they need. */
    public void onPositionChanged(int position) {
    }

    public void onTrimStarted() {
    }

    public void applyTrimChanges() {
    }

    public void onEditResumed() {
    }

    public void onSubpageChanged(int subpage) {
    }

    public void onEnterPanel() {
    }

    public void onLeavePanel() {
    }

    public void onReturnToPanel() {
    }

    /**
     * The IMediaPlayerListener callbacks from here on are empty defaults; panels that follow
     * playback override the ones they need.
     */
    @Override
    public void onSeekComplete() {
    }

    @Override
    public void onProgressChanged(int progress) {

    }

    @Override
    public void onLoadingStatusChanged(IMediaPlayerListener.LoadingStatue loadingStatue) {

    }

    @Override
    public void onPlayError(MediaPlayerException exception) {

    }

    @Override
    public void onVideoSizeChanged(int width, int height, int degree, boolean isVideo, long minTimeStamp, long maxTimeStamp) {

    }

    @Override
    public void onResumePlayer() {

    }

    @Override
    public void onPausePlayer() {

    }

    @Override
    public void onFirstFrameRender(int position) {

    }

    @Override
    public void onPlayComplete() {

    }

    @Override
    public void onPlayNext(int index, boolean isPeriodTransition) {

    }

    // ============================================================
    //
    //   获取每个Container主体
    //
    // ============================================================

    @Nullable
    public VideoEditActivity getActivityOrNull() {
        // Null before attach and after detach; the cast assumes the host activity is a
        // VideoEditActivity.
        return (VideoEditActivity) getActivity();
    }

    @Nullable
    public VideoEditPanelManager getEditPanelController() {
        if (getActivityOrNull() == null || getActivityOrNull().getHost() == null) {
            return null;
        }
        return getActivityOrNull().getHost().getAuxManager();
    }

    @Nullable
    /** Lets a panel re-read its state; nothing to re-read at this level. */
    public void refreshState() {
    }

    /**
     * Returns null when detached or when the host is missing, so callers must either be attached
     * or check the result.
     */
    public VideoEditCenterManager getEditControlHub() {
        if (getActivityOrNull() == null || getActivityOrNull().getHost() == null) {
            return null;
        }
        return getActivityOrNull().getHost().getPanelManager();
    }
}
