/*
 * Drives export start-up around the progress fade-in. When the fade starts it checks that the
 * source video still exists. It then shows the layout, saves the audio track and pauses playback.
 * If the animated background is shown, its final frames are added to the export filters. When the
 * fade ends it starts the exporter unless the source was missing.
 */
package com.video.master.function.edit.fragment;

import android.animation.Animator;
import android.view.View;

import com.video.master.R;
import com.video.master.function.share.ShareStatistics;
import com.video.master.utils.file.FileUtils2;

class ProgressAnimatorListener implements Animator.AnimatorListener
{

    final AlphaAnimationRunnable runnable;

    /**
     * Set when the animation starts and read when it ends, so the exporter never starts for a
     * source file that was not found.
     */
    private boolean sourceMissing;

    ProgressAnimatorListener(AlphaAnimationRunnable runnable)
    {
        this.runnable = runnable;
    }

    @Override
    public void onAnimationCancel(Animator animator)
    {

    }

    @Override
    public void onAnimationEnd(Animator animator)
    {
        if (sourceMissing) {
            return;
        }
        runnable.exporter.start();
    }

    @Override
    public void onAnimationRepeat(Animator animator)
    {

    }

    @Override
    public void onAnimationStart(Animator animator)
    {
        sourceMissing = !FileUtils2.exists(runnable.path);
        if (sourceMissing) {
            // On a missing source the activity shows an error and finishes; the layout stays
            // hidden and nothing else is prepared.
            runnable.activity.showErrorAndFinish(R.string.video_not_exist);
            return;
        }
        runnable.layout.setVisibility(View.VISIBLE);
        runnable.fragment.saveAudioTrack();
        runnable.fragment.getPlayerFragment().pausePlayer();

        if (runnable.fragment.getPlayerFragment().getAnimBgView().getVisibility() == View.VISIBLE) {
            runnable.fragment.getPlayerFragment().getAnimBgView().reset();
            ShareStatistics.reportThemeSave(runnable.activity.getThemeBean().getId(), runnable.activity.getThemeBean().getName(), runnable.fragment.getEditControlHub().getTextEditFragment().getDisplayText());
            // Frames are appended here, before onAnimationEnd starts the exporter, so the filter
            // group holds them when encoding begins; the first clip's width and height size the
            // layers.
            runnable.fragment.appendFinalFrames(runnable.group, runnable.clip.getVideoInfo().getWidth(), runnable.clip.getVideoInfo().getHeight());
        }
    }

}
