/*
 * Plays the watermark-removal animation on a view and hides the view 1500 ms after the animation
 * ends. Before each step it checks that the fragment is still attached, shown and has a context,
 * so nothing touches the view once the fragment has gone away during the animation or the delay.
 */
package com.video.master.function.edit.view;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.Fragment;

import com.video.master.R;
import com.video.master.application.ThreadUtils;

/**
 * 水印移除动画
 */
public class WaterRemoveAnimator {

    private View targetView;

    private Fragment fragment;

    public WaterRemoveAnimator(View targetView, Fragment fragment) {
        this.targetView = targetView;
        this.fragment = fragment;
    }

    public void hideWithAnimation() {
        // Nothing happens if the fragment is detached, hidden or has no context. The view is made
        // visible first so the animation can be seen even if the view was gone.
        if (fragment != null && !fragment.isDetached() && !fragment.isHidden() && fragment.getContext() != null) {
            targetView.setVisibility(View.VISIBLE);
            Animation loadAnimation = AnimationUtils.loadAnimation(fragment.getContext(), R.anim.water_remove_anim_set);
            // A zero start offset overrides any offset set in the animation resource.
            loadAnimation.setStartOffset(0);
            loadAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Checked here and again inside the delayed runnable, because the fragment can
                    // be detached or hidden between the end of the animation and the 1500 ms
                    // callback.
                    if (fragment != null && !fragment.isDetached() && !fragment.isHidden() && fragment.getContext() != null && fragment.getActivity() != null && targetView != null) {
                        ThreadUtils.runOnMainDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (fragment != null && !fragment.isDetached() && !fragment.isHidden() && fragment.getContext() != null && fragment.getActivity() != null && targetView != null) {
                                    targetView.setVisibility(View.GONE);
                                }
                            }
                        },1500);

                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            targetView.startAnimation(loadAnimation);
        }

    }
}
