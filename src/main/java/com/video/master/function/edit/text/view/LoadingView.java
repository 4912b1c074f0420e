/*
 * Shows a single shared loading overlay: a centered 3x3 grid of colored squares that shrink and
 * regrow in a diagonal wave, looping until the overlay is dismissed. getInstance captures the
 * application context once and builds the child views. showWithColor and show attach the overlay
 * across a given parent and start the loop, and reset and dismissAnimated detach it. The idle flag
 * records whether the overlay is out: the loop restarts itself only while idle is false, and
 * showIfIdle checks it so the overlay is not added twice. Failure text, image and a retry button
 * are also built, and a retry click hides them and restarts the loop.
 */
package com.video.master.function.edit.text.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.video.master.R;

import java.util.ArrayList;
import java.util.List;

public class LoadingView extends RelativeLayout {
    
    /**
     * There is one color per grid cell, in row-major order, so colorIds[i] colors dot i.
     */
    private int[] colorIds = new int[] {
            R.color.edit_loading_color1, R.color.edit_loading_color2, R.color.edit_loading_color3,
            R.color.edit_loading_color4, R.color.edit_loading_color5, R.color.edit_loading_color6,
            R.color.edit_loading_color7, R.color.edit_loading_color8, R.color.edit_loading_color9
    };
    
    private GridLayout grid;
    private TextView failText;
    private ImageView failImage;
    private View retryButton;
    private ViewGroup parentView;
    private List<View> dotViews = new ArrayList<>(9);
    private AnimatorSet[] dotAnimators = new AnimatorSet[9];
    private AnimatorSet loopAnimator;
    /**
     * This is true while the overlay is not shown. Showing and retrying set it to false. reset
     * sets it back to true at once, and dismissAnimated does so only after its fade ends.
     */
    private boolean idle = true;
    
    private RetryListener retryListener;
    /**
     * This is static and stays null until the first getInstance call. The holder below reads it
     * during class initialization.
     */
    private static Context appContext;
    
    /**
     * The holder class is initialized, and the view constructed, only on first access to instance,
     * which getInstance makes only after it has set appContext. This way the constructor gets the
     * application context and not null.
     */
    static class InstanceHolder {
        private static LoadingView instance = new LoadingView(appContext);
    }
    
    private LoadingView(Context context) {
        super(context);
    }
    
    public static LoadingView getInstance(Context context) {
        // Only the first call builds the views. Later calls ignore their context argument and
        // return the same instance.
        if (appContext == null) {
            appContext = context.getApplicationContext();
            InstanceHolder.instance.buildViews();
        }
        return InstanceHolder.instance;
    }
    
    /**
     * This must run once only, because a second call would add a duplicate grid, duplicate failure
     * views and a new animator chain.
     */
    public void buildViews() {
        grid = new GridLayout(appContext);
        grid.setColumnCount(3);
        grid.setRowCount(3);
        grid.setId(android.R.id.content);
        
        LayoutParams gridLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        gridLayoutParams.addRule(CENTER_IN_PARENT);
        addView(grid, gridLayoutParams);
        
        for (int i = 0; i < 9; i++) {
            View dotView = new View(appContext);
            dotView.setBackgroundColor(appContext.getResources().getColor(colorIds[i]));
            ViewGroup.LayoutParams childLayoutParams = new ViewGroup.LayoutParams(
                    appContext.getResources().getDimensionPixelSize(R.dimen.loading_width),
                    appContext.getResources().getDimensionPixelSize(R.dimen.loading_height));
            grid.addView(dotView, childLayoutParams);
            dotViews.add(dotView);
            
            // Each dot scales from 1 to 0 and, through one REVERSE repeat, back to 1. With the 300
            // ms duration below, each pulse lasts 600 ms.
            AnimatorSet set = new AnimatorSet();
            ObjectAnimator scaleAnimatorX = ObjectAnimator.ofFloat(dotView, "scaleX", 1.0f, 0f);
            ObjectAnimator scaleAnimatorY = ObjectAnimator.ofFloat(dotView, "scaleY", 1.0f, 0f);
            scaleAnimatorX.setRepeatCount(1);
            scaleAnimatorX.setRepeatMode(ValueAnimator.REVERSE);
            scaleAnimatorY.setRepeatCount(1);
            scaleAnimatorY.setRepeatMode(ValueAnimator.REVERSE);
    
            // scale
            set.playTogether(scaleAnimatorX, scaleAnimatorY);
            set.setDuration(300);
            set.setInterpolator(new LinearInterpolator());
    
            // A clone is stored so that each cell has its own animator set aimed at its own dot.
            dotAnimators[i] = set.clone();
        }
    
        // Cells are numbered 0 1 2 / 3 4 5 / 6 7 8. Dot 6 starts first, then 3 and 7 at 100 ms,
        // the diagonal 0, 4, 8 at 200 ms, then 1 and 5 at 300 ms, and 2 at 400 ms. The wave
        // therefore runs from the bottom-left cell to the top-right one, and a pass ends at about
        // 1000 ms.
        AnimatorSet ring1_1 = new AnimatorSet();
        ring1_1.playTogether(dotAnimators[3], dotAnimators[7]);
        ring1_1.setStartDelay(100);
        AnimatorSet ring1_2 = new AnimatorSet();
        ring1_2.playTogether(dotAnimators[0], dotAnimators[4], dotAnimators[8]);
        ring1_2.setStartDelay(200);
        AnimatorSet ring1_3 = new AnimatorSet();
        ring1_3.playTogether(dotAnimators[1], dotAnimators[5]);
        ring1_3.setStartDelay(300);
        dotAnimators[2].setStartDelay(400);
        loopAnimator = new AnimatorSet();
        loopAnimator.setStartDelay(200);
        loopAnimator.playTogether(dotAnimators[6], ring1_1, ring1_2, ring1_3, dotAnimators[2]);
    
        loopAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            
            }
    
            @Override
            public void onAnimationEnd(Animator animation) {
                // The loop restarts only while the overlay is shown. Once reset or the fade in
                // dismissAnimated sets idle, the current pass runs out and the loop stops.
                if (!idle) {
                    // The delay is set again before each start, so every pass begins 200 ms after
                    // the one before it ends.
                    loopAnimator.setStartDelay(200);
                    loopAnimator.start();
                }
            
            }
    
            @Override
            public void onAnimationCancel(Animator animation) {
            
            }
    
            @Override
            public void onAnimationRepeat(Animator animation) {
            
            }
        });
    
        failText = new TextView(appContext);
        failText.setText(R.string.loading_fail);
        // This id lets failImage be placed ABOVE the text.
        failText.setId(android.R.id.text1);
        failText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        failText.setTextColor(appContext.getResources().getColor(R.color.common_minor_text));
        LayoutParams failTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        failTextParams.addRule(CENTER_IN_PARENT);
        addView(failText, failTextParams);
        
        failImage = new ImageView(appContext);
        failImage.setImageResource(R.drawable.loading_fail);
        failImage.setScaleType(ImageView.ScaleType.CENTER);
        
        // The image is 162 by 162 raw pixels, not density-scaled.
        LayoutParams failImageParams = new LayoutParams(162, 162);
        failImageParams.addRule(ABOVE, android.R.id.text1);
        failImageParams.addRule(CENTER_HORIZONTAL);
        failImageParams.setMargins(0, 0, 0, appContext.getResources().getDimensionPixelOffset(R.dimen.edit_text_back_space));
        addView(failImage, failImageParams);
        
        // With attachToRoot true, inflate returns this view, so findViewById finds the button root
        // inside the layout just added here.
        retryButton = LayoutInflater.from(appContext).inflate(R.layout.shot_try_again_button_layout, this, true).findViewById(R.id.rootView);
        // A retry click returns to the loading state: it shows the grid, makes the background
        // transparent, hides the failure views and the button itself, and restarts the loop before
        // it notifies the listener.
        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                grid.setVisibility(VISIBLE);
                setBackgroundColor(appContext.getResources().getColor(android.R.color.transparent));
                failText.setVisibility(INVISIBLE);
                failImage.setVisibility(INVISIBLE);
                v.setVisibility(INVISIBLE);
                loopAnimator.setStartDelay(200);
                loopAnimator.start();
                idle = false;
                
                if (retryListener != null) {
                    retryListener.onRetry();
                }
            }
        });
        
    }

    public boolean isIdle() {
        // The read takes the same lock that reset, showIfIdle and dismissAnimated use.
        synchronized (this) {
            return idle;
        }
    }

    public void showWithColor(@NonNull ViewGroup parent, int color, @Nullable RetryListener listener) {
        // reset first removes the overlay from any earlier parent. A view can have only one
        // parent, so without this the addView below would throw when the overlay is shown again
        // elsewhere.
        reset();
        retryListener = listener;
        parentView = parent;
        setBackgroundColor(color);

        failText.setVisibility(GONE);
        failImage.setVisibility(GONE);
        retryButton.setVisibility(GONE);
        grid.setVisibility(VISIBLE);

        // These are RelativeLayout params that match the parent both ways, so the overlay covers
        // the whole parent.
        parentView.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        loopAnimator.setStartDelay(200);
        loopAnimator.start();
        idle = false;

        // An empty listener makes the overlay clickable, so taps are used up here and never reach
        // the views beneath it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //添加拦截 防止事件触发
            }
        });
    }

    public void show(@NonNull ViewGroup parent, @Nullable RetryListener listener) {
        showWithColor(parent, appContext.getResources().getColor(android.R.color.transparent), listener);
    }
    
    /**
     * The check and the show happen under one lock, so a call made while the overlay is out does
     * nothing. No retry listener is passed.
     */
    public void showIfIdle(@NonNull ViewGroup parent) {
        synchronized (this) {
            if (!idle) {
                return;
            }
            show(parent, null);
        }
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The listener is dropped so it is not held after the overlay leaves the window.
        retryListener = null;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key detaches the overlay and clears the listener. The event still goes to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (parentView != null) {
                parentView.removeView(this);
                parentView = null;
            }
            retryListener = null;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * This detaches the overlay at once, marks it idle, and undoes the fade state and the click
     * interceptor. The loop is not cancelled here; it stops when its current pass ends.
     */
    public void reset() {
        synchronized (this) {
            if (parentView != null) {
                parentView.removeView(this);
                parentView = null;
            }
            retryListener = null;
            idle = true;
            // Cancelling the fade from dismissAnimated skips its end action, so the detach and the
            // alpha reset done here stand in for it.
            animate().cancel();
            setAlpha(1f);
            setOnClickListener(null);
        }
    }

    /**
     * The overlay fades to alpha 0 over 200 ms, then is detached and set back to alpha 1 so the
     * next show is visible. idle turns true only after the fade, so showIfIdle does nothing while
     * the fade runs. With no parent, only the click interceptor is removed.
     */
    public void dismissAnimated() {
        synchronized (this) {
            if (parentView != null) {
                animate().alpha(0f).setDuration(200).withEndAction(() -> {
                    // The end action runs later on the UI thread, outside the lock held when the
                    // fade was started.
                    parentView.removeView(this);
                    parentView = null;
                    retryListener = null;
                    idle = true;
                    setAlpha(1f);
                }).start();
            }
            setOnClickListener(null);
        }
    }

    public interface RetryListener {
        void onRetry();
    }
}
