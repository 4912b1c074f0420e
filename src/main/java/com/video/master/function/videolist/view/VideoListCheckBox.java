/*
 * Checkbox-like view made of two stacked icons: offIcon for unchecked and onIcon for checked.
 * updateChecked either switches the icons at once, or scales onIcon from 0 to 1 to check and from
 * 1 to 0 to uncheck over 200 ms. In the animated case, the final visibilities are set in the
 * animation's end listener. Only one animation runs at a time, because each animated call cancels
 * the current set and replaces it.
 */
package com.video.master.function.videolist.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.video.master.R;

public class VideoListCheckBox extends RelativeLayout {

    /**
     * 选中状态
     */
    public ImageView onIcon;

    /**
     * 非选中状态
     */
    public ImageView offIcon;

    private AnimatorSet animatorSet;

    public VideoListCheckBox(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VideoListCheckBox(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(@NonNull Context context) {
        // The inflated layout must contain both icon ids; otherwise the icon fields stay null.
        inflate(context, R.layout.view_select_check_box, this);
        onIcon = findViewById(R.id.main_act_gallery_item_ic_on);
        offIcon = findViewById(R.id.main_act_gallery_item_ic_off);
        // Replaced by a new AnimatorSet on every animated toggle.
        animatorSet = new AnimatorSet();
    }

    public void updateChecked(boolean isChecked, boolean isAnim) {
        if (isAnim) {
            onIcon.setVisibility(VISIBLE);
            // Cancelling first stops any running animation before the grow or shrink starts.
            animatorSet.cancel();
            // Cancelling an earlier set still fires its end listener, so the icons first snap to
            // that animation's final state before the new animation begins.
            animatorSet = new AnimatorSet();
            if (isChecked) {
                /*
                 * 选中
                 */
                animatorSet.playTogether(ObjectAnimator.ofFloat(onIcon, "scaleX", 0, 1),
                        ObjectAnimator.ofFloat(onIcon, "scaleY", 0, 1));
                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        onIcon.setVisibility(VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The unchecked icon is hidden only after the grow finishes, so it stays
                        // visible under onIcon while onIcon grows.
                        offIcon.setVisibility(View.GONE);
                        onIcon.setVisibility(VISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                });
            } else {
                /*
                 * 未选中
                 */
                animatorSet.playTogether(ObjectAnimator.ofFloat(onIcon, "scaleX", 1, 0),
                        ObjectAnimator.ofFloat(onIcon, "scaleY", 1, 0));
                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Both icons show during the shrink, so offIcon is uncovered as onIcon
                        // shrinks away.
                        onIcon.setVisibility(VISIBLE);
                        offIcon.setVisibility(VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        onIcon.setVisibility(View.GONE);
                        offIcon.setVisibility(VISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                });
            }
            // Setting the duration on the set applies 200 ms to both scale animators.
            animatorSet.setDuration(200);
            animatorSet.start();
        } else {
            if (isChecked) {
                // Resets the scale because an earlier uncheck animation leaves onIcon at scale 0,
                // where it would stay invisible.
                onIcon.setScaleX(1f);
                onIcon.setScaleY(1f);
                onIcon.setVisibility(VISIBLE);
                offIcon.setVisibility(View.GONE);
            } else {
                // The scale is left as it is, since the next check either resets it here or
                // animates from 0.
                onIcon.setVisibility(View.GONE);
                offIcon.setVisibility(VISIBLE);
            }
        }
    }
}
