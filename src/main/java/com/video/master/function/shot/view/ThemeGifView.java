/*
 * Shows a looping frame animation built from a list of image URLs, plus two static images, inside
 * an inflated layout. Each URL is fetched through Glide as a bitmap and stored by its list index.
 * The callback that completes the set adds every frame in order at 125 ms each, shows the
 * AnimationDrawable in renderingsView and plays an entrance animation. Once
 * setRenderingsFromNotification has run, bitmaps arriving for setRenderingsViewUrl are dropped.
 * Clicks on the child images reach onItemClick, which passes them to OnThemeItemClickListener
 * unless clickGuard reports a duplicate.
 */
package com.video.master.function.shot.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.video.master.R;
import com.video.master.utils.ClickFilter;

import java.util.HashMap;
import java.util.List;

public class ThemeGifView extends LinearLayout {
    private ImageView newNotificationImg;
    private ImageView renderingsView;
    private ImageView themeImg;
    private List<String> renderings;
    /**
     * Keyed by position in renderings, so frames keep list order even when loads finish out of
     * order.
     */
    private HashMap<Integer, Drawable> frameDrawables;
    private OnThemeItemClickListener itemClickListener;
    private ClickFilter clickGuard;
    /**
     * Gates startAnimation and selects the value that getNotificationFlag returns.
     */
    private boolean notificationVisible;
    /**
     * Set only by setRenderingsFromNotification and never cleared in this class.
     */
    private boolean fromNotification;
    private AnimationDrawable frameAnimation;
    private LinearInterpolator interpolator;
    private Context context;

    public ThemeGifView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThemeGifView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // attachToRoot is true, so the layout's views become children of this LinearLayout and can
        // be found below.
        LayoutInflater.from(context).inflate(R.layout.viedo_shot_theme_gif_layout, this, true);

        newNotificationImg = findViewById(R.id.shot_theme_new_notification_img);
        renderingsView = findViewById(R.id.shot_theme_renderings_view);
        themeImg = findViewById(R.id.shot_theme_img);

        clickGuard = new ClickFilter();
        notificationVisible = true;
        fromNotification = false;
        frameAnimation = new AnimationDrawable();

        // Hides both the renderings view and the notification image until a caller turns them on.
        setNotificationVisible(false);
    }

    /**
     * True only when every index from 0 to renderings.size() - 1 has a drawable, and false before
     * any loader has created the map. An empty list with a map yields true.
     */
    public boolean allFramesLoaded() {
        if (frameDrawables == null) {
            return false;
        }
        for (int i = 0; i < renderings.size(); i++) {
            if (frameDrawables.get(i) == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * "1" while the notification is visible, "2" otherwise.
     */
    public String getNotificationFlag() {
        return notificationVisible ? "1" : "2";
    }

    /**
     * Acts only once per visible period; clearing the drawable detaches the frame animation from
     * the view.
     */
    public void hideNotification() {
        if (notificationVisible) {
            renderingsView.setVisibility(GONE);
            notificationVisible = false;
            newNotificationImg.setVisibility(GONE);
            renderingsView.setImageDrawable(null);
        }
    }

    /**
     * The notification image and the theme image both lead to onThemeClick, and the renderings
     * view leads to onRenderingsClick. Other ids are ignored.
     */
    public void onItemClick(View view) {
        switch (view.getId()) {
            case R.id.shot_theme_new_notification_img:
                if (itemClickListener != null && !clickGuard.isDuplicate(this)) {
                    itemClickListener.onThemeClick();
                }
                break;
            case R.id.shot_theme_renderings_view:
                if (itemClickListener != null && !clickGuard.isDuplicate(this)) {
                    itemClickListener.onRenderingsClick();
                }
                break;
            case R.id.shot_theme_img:
                if (itemClickListener != null && !clickGuard.isDuplicate(this)) {
                    itemClickListener.onThemeClick();
                }
                break;
        }
    }

    public void stopAnimation() {
        if (allFramesLoaded()) {
            frameAnimation.stop();
        }
    }

    /**
     * Runs only while the notification is visible and all frames exist, since the animation has no
     * frames before then.
     */
    public void startAnimation() {
        if (notificationVisible && allFramesLoaded()) {
            frameAnimation.start();
        }
    }

    /**
     * The view fades in, slides up from its measured height and scales up from zero, all together
     * over one second. The notification image is shown as soon as the set starts.
     */
    public void animateIn(View view) {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f);
        ObjectAnimator transUp = ObjectAnimator.ofFloat(view, "translationY", view.getMeasuredHeight(), 0);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 0, 1.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 0, 1.0f);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(1000);
        set.setInterpolator(interpolator);
        set.play(alpha).with(transUp).with(scaleX).with(scaleY);
        set.start();

        newNotificationImg.setVisibility(VISIBLE);
    }

    public void setImageAlpha(int value) {
        newNotificationImg.setImageAlpha(value);
        renderingsView.setImageAlpha(value);
        themeImg.setImageAlpha(value);
    }

    public void setNotificationVisible(boolean visible) {
        notificationVisible = visible;

        if (visible) {
            renderingsView.setVisibility(VISIBLE);
        } else {
            renderingsView.setVisibility(GONE);
            newNotificationImg.setVisibility(GONE);
        }
    }

    // Intentionally ignores visibility changes from outside.
    @Override
    public void setVisibility(int visibility) {
    }

    /**
     * Attaches the listener to the three children instead of this layout, so the View it receives
     * carries one of the ids that onItemClick switches on.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        renderingsView.setOnClickListener(l);
        themeImg.setOnClickListener(l);
        newNotificationImg.setOnClickListener(l);
    }

    public void setOnThemeItemClickListener(OnThemeItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * The flag is set first so callbacks still pending from setRenderingsViewUrl discard their
     * bitmaps. A new map and AnimationDrawable replace the old ones, and the view stays cleared
     * until the new frames are ready.
     */
    public void setRenderingsFromNotification(List<String> renderings) {
        fromNotification = true;
        this.renderings = renderings;
        frameDrawables = new HashMap<>();

        // stop last animation
        if (frameAnimation.isRunning()) {
            frameAnimation.stop();
        }
        frameAnimation = null;
        // create new animation
        frameAnimation = new AnimationDrawable();
        renderingsView.setImageDrawable(null);
        for (int i = 0; i < this.renderings.size(); i++) {
            final int position = i;
            Glide.with(context).asBitmap().load(this.renderings.get(i)).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                    // Whichever load completes the set builds the animation; eight frames at 125
                    // ms give a one second loop.
                    frameDrawables.put(position, new BitmapDrawable(bitmap));
                    if (allFramesLoaded()) {
                        for (int j = 0; j < frameDrawables.size(); j++) {
                            frameAnimation.addFrame(frameDrawables.get(j), 125);
                        }
                        frameAnimation.setOneShot(false);
                        renderingsView.setImageDrawable(frameAnimation);
                        frameAnimation.start();
                        animateIn(renderingsView);
                    }
                }
            });
        }
    }

    /**
     * Has no effect on loaded bitmaps once setRenderingsFromNotification has run. Frames go into
     * a fresh AnimationDrawable.
     */
    public void setRenderingsViewUrl(List<String> renderings) {
        this.renderings = renderings;
        frameDrawables = new HashMap<>();
        if (frameAnimation.isRunning()) {
            frameAnimation.stop();
        }
        frameAnimation = new AnimationDrawable();
        for (int i = 0; i < this.renderings.size(); i++) {
            final int position = i;
            Glide.with(context).asBitmap().load(this.renderings.get(i)).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                    // Ignored once the notification loader has taken over.
                    if (!fromNotification) {
                        frameDrawables.put(position, new BitmapDrawable(bitmap));
                        if (allFramesLoaded()) {
                            for (int j = 0; j < frameDrawables.size(); j++) {
                                frameAnimation.addFrame(frameDrawables.get(j), 125);
                            }
                            frameAnimation.setOneShot(false);
                            renderingsView.setImageDrawable(frameAnimation);
                            frameAnimation.start();
                            animateIn(renderingsView);
                        }
                    }
                }
            });
        }
    }


    public interface OnThemeItemClickListener {
        void onThemeClick();

        void onRenderingsClick();
    }
}
