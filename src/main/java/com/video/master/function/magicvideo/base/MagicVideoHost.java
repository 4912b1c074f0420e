package com.video.master.function.magicvideo.base;

import androidx.annotation.Nullable;

import com.video.master.function.edit.player.ExoVideoPlayer;
import com.video.master.function.magicvideo.video.MagicVideoFragment;
import com.video.master.function.magicvideo.video.plan.MagicVideoConfig;
import com.video.master.function.magicvideo.video.plan.MagicVideoPlan;

/**
 * Video-side contract of MagicVideoFragment. It exposes the ExoVideoPlayer, its prepared state and
 * progress tracking.
 */
public interface MagicVideoHost {
    /** The fragment itself (a Fragment cannot take ModuleContract's getHost: its own is final). */
    MagicVideoFragment getHostFragment();


    boolean isPrepared();

    void pause();

    void reset();

    ExoVideoPlayer getPlayer();

    /**
     * The builder may be null: then the plan is made from the current data and view size.
     */
    MagicVideoPlan createProgressTracker(@Nullable MagicVideoConfig.Builder builder);

}
