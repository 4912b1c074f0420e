/*
 * Flips between two stacked edit icons with a 3D turn every few seconds and replays a one-shot
 * frame animation on the back icon each time it turns in. scheduleFlip posts a delayed message to
 * a main-thread Handler. handleMessage answers it with toggleFlip, which flips in the direction
 * given by flipState and then schedules the next message, so the cycle keeps itself going. stop()
 * sets idle and drops queued messages, and a message handled while idle is consumed without
 * flipping.
 */
package com.video.master.function.home.home2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.video.master.R;

public class EditIconFlipper implements Handler.Callback {
    private ImageView editView;
    private ImageView editBackView;
    private final int MSG_FLIPPER = 10086;
    /**
     * 0 means the next flip turns editBackView out and editView in; 1 means the reverse.
     */
    private int flipState = 0;
    private Handler handler;
    private boolean idle = true;
    private AnimationDrawable backAnimation;

    private EditIconFlipper(View view) {
        // Bound to the main looper, so flips and view animations run on the UI thread whichever
        // thread creates this object.
        handler = new Handler(Looper.getMainLooper(), this);
        editView = (ImageView) view.findViewById(R.id.iv_home_edit);
        editBackView = (ImageView) view.findViewById(R.id.iv_home_edit_back);
        backAnimation = (AnimationDrawable) editBackView.getDrawable();
        // One-shot playback holds on the last frame, so each replay needs stop() then start().
        backAnimation.setOneShot(true);
        editBackView.post(() -> backAnimation.start());
    }

    public static EditIconFlipper create(View view) {
        return new EditIconFlipper(view);
    }

    /**
     * Turns from 0 to 90 degrees, ending edge-on, while shrinking to 0.9. animateFlipIn starts at
     * -90, so the incoming icon continues the same turn. Each half takes 400 ms, about 800 ms per
     * flip against the 5200 ms interval.
     */
    private Animator animateFlipOut(View view) {
        ObjectAnimator rotationYAnimator = ObjectAnimator.ofFloat(view, View.ROTATION_Y, 0, 90);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, View.SCALE_X, 1, 0.9f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1, 0.9f);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(400);
        set.playTogether(rotationYAnimator, scaleX, scaleY);
        set.start();
        return set;
    }

    private Animator animateFlipIn(View view) {
        ObjectAnimator rotationYAnimator = ObjectAnimator.ofFloat(view, View.ROTATION_Y, -90, 0);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, View.SCALE_X, 0.9f, 1);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 0.9f, 1);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(400);
        set.playTogether(rotationYAnimator, scaleX, scaleY);
        set.start();
        return set;
    }

    private void toggleFlip() {
        if (flipState == 0) {
            flip(true);
            flipState = 1;
        } else {
            flip(false);
            flipState = 0;
        }
        // toggleFlip runs only from handleMessage, so rescheduling here is what keeps the cycle
        // alive.
        scheduleFlip();
    }

    // Turns the visible side away, then turns the other side in once that finishes
    private void flip(boolean isBack) {
        View view = isBack ? editBackView : editView;
        Animator out = animateFlipOut(view);
        out.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (isBack) {
                    backAnimation.stop();
                } else {
                    // Resetting first makes the animation play from its first frame as
                    // editBackView turns back in.
                    backAnimation.stop();
                    backAnimation.start();
                }
                animateFlipIn(isBack ? editView : editBackView).start();
            }
        });
        out.start();
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what != MSG_FLIPPER) {
            return false;
        }
        if (idle) {
            return true;
        }
        toggleFlip();
        return true;
    }

    public void scheduleFlip() {
        idle = false;
        // Each call queues one more message; stop() removes every queued one.
        handler.sendEmptyMessageDelayed(MSG_FLIPPER, 5200);
    }

    public void stop() {
        idle = true;
        handler.removeMessages(MSG_FLIPPER);
        backAnimation.stop();
    }
}
