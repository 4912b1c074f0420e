/*
 * Fades the export progress layout in, from fully transparent to opaque, once it is posted to the
 * progress view. It carries what export start-up needs: the layout, source path, activity, filter
 * group, first clip and exporter for one run. The animation listener reads these fields when the
 * fade starts and ends.
 */
package com.video.master.function.edit.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import com.video.master.av.edit.VideoExporter;
import com.video.master.function.edit.VideoEditActivity;
import com.video.master.function.edit.data.MediaClip;
import com.video.master.gpuimage.filter.FilterGroup;

class AlphaAnimationRunnable implements Runnable
{

    final VideoEditTopFragment fragment;
    final LinearLayout layout;
    final String path;
    final VideoEditActivity activity;
    final FilterGroup group;
    final MediaClip clip;
    final VideoExporter exporter;

    AlphaAnimationRunnable(VideoEditTopFragment fragment, LinearLayout layout, String path, VideoEditActivity activity, FilterGroup group, MediaClip clip, VideoExporter exporter)
    {
        this.fragment = fragment;
        this.layout = layout;
        this.path = path;
        this.activity = activity;
        this.group = group;
        this.clip = clip;
        this.exporter = exporter;
    }

    @Override
    public void run()
    {
        // Animates the layout's alpha from 0 to 1; startExport sets that layout to alpha 0 before
        // posting this runnable.
        Animator animator = ObjectAnimator.ofPropertyValuesHolder(layout, PropertyValuesHolder.ofFloat("Alpha", 0.0f, 1.0f));
        animator.setDuration(400L);
        animator.setInterpolator(new DecelerateInterpolator());
        // The listener checks the source file when the animation starts and starts the exporter
        // only when it ends, so encoding begins after the 400 ms fade.
        animator.addListener(new ProgressAnimatorListener(this));
        animator.start();
    }

}
