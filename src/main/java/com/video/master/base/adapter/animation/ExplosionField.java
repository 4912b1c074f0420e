/*
 * Plays a short animation that grows a view to 1.5 times its size while fading it out. At the end
 * it restores scale and alpha, sets the chosen visibility and calls the listener. The instance
 * keeps its running animators so `clear` can cancel them.
 */
package com.video.master.base.adapter.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 让一个View"爆开"消失：放大并淡出，结束后回调
 */
public class ExplosionField {

    public interface OnExplodeEndListener {
        void onExplodeEnd(Animator animator);
    }

    /**
     * One explosion lasts 600 ms.
     */
    private static final long DURATION = 600L;
    /**
     * The running animators; each one removes itself when it ends.
     */
    private final List<ValueAnimator> animators = new ArrayList<>();

    private ExplosionField() {
    }

    public static ExplosionField attachTo(Activity activity) {
        // Each call returns a new field with its own animator list.
        return new ExplosionField();
    }

    /**
     * @param hide true to leave the view invisible afterwards, false to restore it
     */
    public void explode(final View view, final boolean hide, final OnExplodeEndListener listener) {
        final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                // At the last frame the scale reaches 1.5 and the alpha reaches 0.
                view.setScaleX(1f + fraction * 0.5f);
                view.setScaleY(1f + fraction * 0.5f);
                view.setAlpha(1f - fraction);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Also runs when the animator is cancelled, so a cancelled view is restored too
                // and the listener still fires.
                animators.remove(animator);
                view.setScaleX(1f);
                view.setScaleY(1f);
                view.setAlpha(1f);
                view.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
                if (listener != null) {
                    listener.onExplodeEnd(animation);
                }
            }
        });
        animators.add(animator);
        animator.start();
    }

    public void clear() {
        // Iterates over a copy, because each cancel ends the animator and its end listener removes
        // it from the list.
        for (ValueAnimator animator : new ArrayList<>(animators)) {
            animator.cancel();
        }
        animators.clear();
    }
}
