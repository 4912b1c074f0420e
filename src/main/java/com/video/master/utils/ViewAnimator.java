package com.video.master.utils;

import android.animation.Animator;
import android.view.View;

/**
 * 淡入淡出动画
 */
public class ViewAnimator {

    /**
     * Shows the view and fades it in after delay.
     */
    public static void animateWithDelay(View view, long duration, long delay, Animator.AnimatorListener listener) {
        if (view == null) {
            return;
        }
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(duration).setStartDelay(delay).setListener(listener).start();
    }

    public static void animate(View view, long duration, long delay, Animator.AnimatorListener listener) {
        animateWithDelay(view, duration, delay, listener);
    }

    /**
     * Fades the view out; the listener decides what happens to it at the end.
     */
    public static void animateOut(View view, long duration, Animator.AnimatorListener listener) {
        view.animate().alpha(0f).setDuration(duration).setStartDelay(0).setListener(listener).start();
    }

    /**
     * Slides the view sideways from fromX to toX (translationX, in pixels) after delay.
     */
    public static void translate(View view, float fromX, float toX, long duration, long delay, Animator.AnimatorListener listener) {
        if (view == null) {
            return;
        }
        view.setTranslationX(fromX);
        view.animate().translationX(toX).setDuration(duration).setStartDelay(delay).setListener(listener).start();
    }

    /**
     * Moves the view up or down from fromY to toY (translationY, in pixels) after delay.
     */
    public static void animateTranslation(View view, float fromY, float toY, long duration, long delay, Animator.AnimatorListener listener) {
        if (view == null) {
            return;
        }
        view.setTranslationY(fromY);
        view.animate().translationY(toY).setDuration(duration).setStartDelay(delay).setListener(listener).start();
    }

    /**
     * Fades the view in while it moves from fromY to toY (translationY) after delay.
     */
    public static void animateIn(View view, float fromY, float toY, long duration, long delay, Animator.AnimatorListener listener) {
        if (view == null) {
            return;
        }
        view.setAlpha(0f);
        view.setTranslationY(fromY);
        view.animate().alpha(1f).translationY(toY).setDuration(duration).setStartDelay(delay).setListener(listener).start();
    }

    /**
     * Fades the view out while it moves from fromY to toY (translationY) after delay; the listener
     * decides what happens to it at the end.
     */
    public static void animateOut(View view, float fromY, float toY, long duration, long delay, Animator.AnimatorListener listener) {
        if (view == null) {
            return;
        }
        view.setTranslationY(fromY);
        view.animate().alpha(0f).translationY(toY).setDuration(duration).setStartDelay(delay).setListener(listener).start();
    }
}
