package com.video.master.function.edit.animbackground;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a theme's animated background over the camera or the editor's preview. It steps through the
 * frames by their durations while running (the intro frames once, the rest in a loop unless the
 * animation plays once), or follows a playback position given to updateProgress. Each pause
 * records the frame it stopped at (getIndexs), so that the recorded clips can be matched to the
 * frames shown.
 */
public class AnimBgImageView extends AppCompatImageView {
    private static final long FADE_MILLIS = 300;

    private AnimBackground animation;
    private String animPath;
    private int index;
    private boolean running;
    private final ArrayList<Integer> indexs = new ArrayList<>();
    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            if (!running || animation == null) {
                return;
            }
            int next = index + 1;
            if (next >= animation.getItemCount()) {
                if (animation.isOneTime()) {
                    running = false;
                    return;
                }
                next = Math.min(animation.getIntroduceCount(), animation.getItemCount() - 1);
            }
            showFrame(next);
            postDelayed(this, animation.getItems().get(index).getDuration());
        }
    };

    public AnimBgImageView(Context context) {
        super(context);
    }

    public AnimBgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimBgImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Loads the animation in path off the main thread, then shows frame startIndex and, with
     * autoPlay, starts it. A folder that can't be loaded leaves the view hidden.
     */
    public void loadAnim(final String path, final boolean showIntroduce, final boolean ignoreBroken,
                         final int startIndex, final boolean autoPlay) {
        stop();
        animPath = path;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final AnimBackground loaded = AnimBackgroundLoader.loadAnimation(path, showIntroduce, ignoreBroken, null);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (!path.equals(animPath)) {
                            return;
                        }
                        animation = loaded;
                        indexs.clear();
                        if (loaded == null || loaded.getItemCount() == 0) {
                            setVisibility(GONE);
                            return;
                        }
                        setVisibility(VISIBLE);
                        showFrame(Math.max(0, Math.min(startIndex, loaded.getItemCount() - 1)));
                        if (autoPlay) {
                            start();
                        }
                    }
                });
            }
        }, "AnimBgLoader").start();
    }

    private void showFrame(int frame) {
        index = frame;
        setImageDrawable(animation.getItems().get(frame).getDrawable());
    }

    public void start() {
        if (animation == null || animation.getItemCount() == 0 || running) {
            return;
        }
        running = true;
        removeCallbacks(nextFrame);
        postDelayed(nextFrame, animation.getItems().get(index).getDuration());
    }

    public void stop() {
        running = false;
        removeCallbacks(nextFrame);
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Stops at the current frame and records it.
     */
    public void pauseAnim() {
        if (animation != null) {
            indexs.add(index);
        }
        stop();
    }

    public void resumeAnim() {
        start();
    }

    /**
     * Fades the view out and stops; with gone it stays hidden, otherwise it comes back on the first
     * frame, ready to start again.
     */
    public void fadeOut(final boolean gone) {
        stop();
        animate().alpha(0f).setDuration(FADE_MILLIS).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (gone) {
                    setVisibility(GONE);
                } else if (animation != null && animation.getItemCount() > 0) {
                    showFrame(0);
                }
                setAlpha(1f);
            }
        }).start();
    }

    /**
     * Back to the first frame, with no recorded pauses.
     */
    public void reset() {
        stop();
        indexs.clear();
        if (animation != null && animation.getItemCount() > 0) {
            showFrame(0);
        }
    }

    /**
     * Forgets the animation (its frames stay cached until release).
     */
    public void clearAnim() {
        stop();
        animation = null;
        animPath = null;
        indexs.clear();
    }

    /**
     * Frees the cached frames.
     */
    public void release() {
        clearAnim();
        AnimBackgroundLoader.clearCache();
    }

    /**
     * Shows the frame due at timeMs of playback.
     */
    public void updateProgress(long timeMs) {
        if (animation == null || animation.getItemCount() == 0) {
            return;
        }
        ArrayList<AnimBackgroundItem> items = animation.getItems();
        long introLength = 0;
        long loopLength = 0;
        for (int i = 0; i < items.size(); i++) {
            if (i < animation.getIntroduceCount()) {
                introLength += items.get(i).getDuration();
            } else {
                loopLength += items.get(i).getDuration();
            }
        }
        long time = timeMs;
        if (time >= introLength + loopLength) {
            if (animation.isOneTime() || loopLength == 0) {
                showFrame(items.size() - 1);
                return;
            }
            time = introLength + (time - introLength) % loopLength;
        }
        long elapsed = 0;
        for (int i = 0; i < items.size(); i++) {
            elapsed += items.get(i).getDuration();
            if (time < elapsed) {
                showFrame(i);
                return;
            }
        }
    }

    /**
     * The frames placed on the video's timeline, one after another from 0; the last one stays to
     * the end. Null when no animation is loaded.
     */
    public AnimBackground getFinalFrames() {
        if (animation == null) {
            return null;
        }
        long start = 0;
        ArrayList<AnimBackgroundItem> items = animation.getItems();
        for (int i = 0; i < items.size(); i++) {
            AnimBackgroundItem item = items.get(i);
            item.setStartTime(start);
            start += item.getDuration();
            item.setEndTime(i == items.size() - 1 ? Long.MAX_VALUE : start);
        }
        return animation;
    }

    public String getAnimPath() {
        return animPath;
    }

    public ArrayList<Integer> getIndexs() {
        return indexs;
    }

    /** Replaces the recorded paused frames by these. */
    public void setIndexs(List<Integer> recorded) {
        indexs.clear();
        indexs.addAll(recorded);
    }

    /** Shows the current frame again, once an animation is loaded. */
    public void refreshFrame() {
        if (animation != null && animation.getItemCount() > 0) {
            showFrame(index);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }
}
