package com.video.master.function.magicvideo.base;

import androidx.annotation.Nullable;

import com.video.master.function.base.ModuleContract;
import com.video.master.function.edit.player.ExoVideoPlayer;
import com.video.master.function.magicvideo.video.MagicVideoFragment;
import com.video.master.function.magicvideo.video.progress.ProgressObserver;
import com.video.master.function.magicvideo.video.progress.ProgressTracker;

/**
 * Video-side contract of MagicVideoFragment. It exposes the ExoVideoPlayer, its prepared state and
 * progress tracking.
 */
public interface MagicVideoHost extends ModuleContract<MagicVideoFragment> {

    boolean isPrepared();

    void pause();

    void reset();

    ExoVideoPlayer getPlayer();

    /**
     * The listener may be null.
     */
    ProgressTracker createProgressTracker(@Nullable ProgressObserver.Listener listener);

}
