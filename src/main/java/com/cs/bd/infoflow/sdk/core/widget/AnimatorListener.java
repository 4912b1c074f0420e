/*
 * Implements all four Animator.AnimatorListener callbacks with empty bodies, so a subclass can
 * override just the one it needs, such as onAnimationEnd.
 */
package com.cs.bd.infoflow.sdk.core.widget;

import android.animation.Animator;

/** An animator listener whose callbacks do nothing until overridden. */
public class AnimatorListener implements Animator.AnimatorListener {
    @Override
    public void onAnimationStart(Animator animation) {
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
}
