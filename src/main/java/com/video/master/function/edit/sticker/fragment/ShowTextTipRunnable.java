/*
 * Runnable that places the magic-text tip view a fixed distance above a guide's on-screen position
 * and pops it in with a scale animation. It is built with a scratch array for the tip's screen
 * position and the guide's screen position. The fragment's tip view must already be laid out when
 * run() executes.
 */
package com.video.master.function.edit.sticker.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.video.master.R;

class ShowTextTipRunnable implements Runnable {
    /**
     * Only the y entry of guideLocation is read. location is overwritten on each run.
     */
    final int[] guideLocation;
    final int[] location;
    final VideoTextEditFragment fragment;

    ShowTextTipRunnable(VideoTextEditFragment fragment, int[] location, int[] guideLocation) {
        this.fragment = fragment;
        this.location = location;
        this.guideLocation = guideLocation;
    }

    @Override
    public void run() {
        // Fills location with the tip's current screen coordinates, so the translation below is
        // the offset relative to where the view is drawn now.
        fragment.magicTextTipsView.getLocationOnScreen(location);
        // Moves the tip up by the gap between the two screen positions, less the press-hold guide
        // height and a spacing dimension.
        fragment.magicTextTipsView.setTranslationY(guideLocation[1]
                - location[1]
                - fragment.getResources().getDimensionPixelOffset(R.dimen.guide_press_hold_height)
                - fragment.getResources().getDimensionPixelOffset(R.dimen.guide_magic_text_tips_sapce));
        // The view grows from zero to full size on both axes, taking 300 ms after a 500 ms delay
        // and overshooting slightly before it settles.
        Animator animator = ObjectAnimator.ofPropertyValuesHolder(fragment.magicTextTipsView,
                PropertyValuesHolder.ofFloat("scaleX", 0.f, 1.0f),
                PropertyValuesHolder.ofFloat("scaleY", 0.f, 1.0f));
        animator.setDuration(300);
        animator.setStartDelay(500);
        animator.setInterpolator(new OvershootInterpolator());
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The view is made visible only at animation start, after the delay, so it never
                // shows at full size before it scales in.
                fragment.magicTextTipsView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

}
