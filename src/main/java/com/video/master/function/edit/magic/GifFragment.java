/*
 * Runs the magic-gif drawing layer over the edit screen's video preview. The activity passes
 * touches to intercept. While the layer is ready and playback is stopped, intercept adds a sized
 * gif view where a finger lands inside the preview area, feeds it clamped moves, and on release
 * refreshes the preview, clears the pending-save flag and records a statistics event. Sizes from
 * the arguments or from later layout changes go through updateSizes, which rebuilds the touch
 * rectangle and resizes the root view. A separate preview view can be shown centred at a given
 * scale, and setScale removes it when it picks the scale for later gifs.
 */
package com.video.master.function.edit.magic;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.video.master.R;
import com.video.master.function.edit.VideoEditActivity;
import com.video.master.function.edit.fragment.VideoEditBaseFragment;
import com.video.master.statistics.StatisticsTools;
import com.video.master.statistics.bean.StatisticsEvent;

/**
 * Registered with the activity in onActivityCreated as its magic touch handler; the boolean from
 * intercept tells whether an event was taken.
 */
public class GifFragment extends VideoEditBaseFragment implements VideoEditActivity.TouchInterceptor {
    private View rootView;
    private VideoEditActivity activity;
    /**
     * Size of the preview surface and of the area it is centred in; half their difference is the
     * margin that turns raw screen coordinates into layer coordinates and bounds touchBounds.
     */
    private int surfaceWidth;
    private int surfaceHeight;
    private int screenWidth;
    private int screenHeight;
    /**
     * Video size from the arguments, handed to every gif view through setDimensions.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * endToast is shown for a DOWN while the layer is not ready, and selectToast when no gif is
     * chosen.
     */
    private Toast endToast;
    private Toast selectToast;
    /**
     * The gif of the current gesture; it stays set after release, so a later UP while not ready
     * can still finish it.
     */
    private MagicGifImageView gifView;

    private MagicGifImageView previewView;
    /**
     * Size factor for the next gif, set by setScale; 1 when none is given.
     */
    private float scale = 1.0f;
    /**
     * Raw-screen rectangle of the preview surface; null until updateSizes runs on an added
     * fragment, and intercept reads it on DOWN and MOVE.
     */
    private Rect touchBounds;

    /**
     * Creates a gif of the current effect, sizes it from its bitmap, adds it to the root and
     * places it so the effect's anchor point lies under (x, y). Returns false before adding
     * anything when no view, activity or bitmap is available. The id tag ties the view to the
     * panel entry made with the same id.
     */
    private boolean addGifView(float x, float y, long lastGifId) {
        gifView = MagicEffectManager.getInstance().createView(false);
        if (gifView == null){
            if (null != selectToast) {
                selectToast.show();
            }
            return false;
        }
        gifView.setTag(lastGifId);
        gifView.setDimensions(surfaceWidth, surfaceHeight, screenWidth, screenHeight, videoWidth, videoHeight);
        MagicPenConfig effect = MagicEffectManager.getInstance().getCurrentEffect();
        if (null == activity) {
            return false;
        }
        if (null == gifView) {
            Toast.makeText(activity, activity.getResources().getString(R.string.magic_paint_select_tips), Toast.LENGTH_SHORT).show();
            return false;
        }
        BitmapDrawable drawable = (BitmapDrawable) gifView.getDrawable();
        if (drawable == null || drawable.getBitmap() == null) {
            return false;
        }
        // Example: a 200x120 bitmap with effect scale 0.5 and scale 1.5 gives a 150x90 view; the
        // int cast drops fractions.
        int w = (int) (drawable.getBitmap().getWidth() * effect.getScale() * scale);
        int h = (int) (drawable.getBitmap().getHeight() * effect.getScale() * scale);

        gifView.setScale(scale);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h, Gravity.START);
        gifView.setLayoutParams(params);

        ViewGroup viewGroup = (ViewGroup) rootView;
        viewGroup.addView(gifView, params);
        // Subtracts the margin around the centred surface, using integer division: with screen
        // width 1080 and surface width 720 the margin is 180, so a touch at x 500 lands at 320.
        float realX = x - ((screenWidth - surfaceWidth) / 2);
        float realY = y - ((screenHeight - surfaceHeight) / 2);
        boolean ow = this.activity instanceof VideoEditActivity;
        // The anchor decides which point of the view sits under the finger: NONE puts the top-left
        // there, CENTER the middle (x 320 with w 150 gives 245), BOTTOM cases lift the view by its
        // full height, and RIGHT cases shift it left by its full width. Any other anchor leaves
        // the position unset.
        switch (effect.getPenTouchLoc()) {
            case NONE: {
                gifView.setX(realX);
                gifView.setY(realY);
                break;
            }
            case CENTER: {

                gifView.setX(realX - w / 2);
                gifView.setY(realY - h / 2);
                break;
            }
            case CENTER_HORIZONTAL: {
                gifView.setX(realX - w / 2);
                gifView.setY(realY);
                break;
            }
            case CENTER_VERTICAL: {
                gifView.setX(realX);
                gifView.setY(realY - h / 2);
                break;
            }
            case BOTTOM: {
                gifView.setX(realX);
                gifView.setY(realY - h);
                break;
            }
            case BOTTOM_CENTER_HORIZONTAL: {
                gifView.setX(realX - w / 2);
                gifView.setY(realY - h);
                break;
            }
            case BOTTOM_RIGHT: {
                gifView.setX(realX - w);
                gifView.setY(realY - h);
                break;
            }
            case RIGHT: {
                gifView.setX(realX - w);
                gifView.setY(realY);
                break;
            }
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the ready flag sends intercept down its not-ready branch, where a DOWN only
        // shows a tip.
        MagicEffectManager.getInstance().setReady(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the layer ready, so a DOWN inside the surface adds a gif.
        MagicEffectManager.getInstance().setReady(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        MagicEffectManager.getInstance().setReady(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reads the arguments VideoWidth, VideoHeight, SurfaceViewWidth, SurfaceViewHeight,
        // ScreenWidth and ScreenHeight, where a missing key reads as 0. rootView is assigned first
        // because updateSizes resizes it.
        rootView = inflater.inflate(R.layout.fragment_edit_text, container, false);
        activity = (VideoEditActivity) getLifecycleActivity();
        Context context = activity.getApplicationContext();
        videoWidth = getArguments().getInt("VideoWidth");
        videoHeight = getArguments().getInt("VideoHeight");
        endToast = Toast.makeText(context, context.getResources().getString(R.string.magic_paint_end_tips), Toast.LENGTH_SHORT);
        updateSizes(getArguments().getInt("SurfaceViewWidth"),
                getArguments().getInt("SurfaceViewHeight"),
                getArguments().getInt("ScreenWidth"),
                getArguments().getInt("ScreenHeight"));
        selectToast = Toast.makeText(activity, activity.getResources().getString(R.string.magic_paint_select_tips), Toast.LENGTH_SHORT);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers this fragment so the activity can pass touches to intercept.
        activity.setMagicTouchHandler(this);
    }

    /**
     * Removes any preview view, cancelling its pending work first, and stores the size factor for
     * later gifs; null resets it to 1. previewView keeps its reference after removal.
     */
    public void setScale(Float scale) {
        if (previewView != null) {
            previewView.cancelPending();
            ViewGroup viewGroup = (ViewGroup) rootView;
            viewGroup.removeView(previewView);
        }
        if (scale == null) {
            this.scale = 1;
        } else {
            this.scale = scale;
        }
    }

    /**
     * Rescales the preview that is already shown without recreating it; does nothing when none has
     * been shown.
     */
    public void setPreviewScale(float scale) {
        if (previewView != null) {
            previewView.setScaleX(scale);
            previewView.setScaleY(scale);
        }
    }

    /**
     * Adds a fresh preview of the current effect centred in the root, sized from its bitmap and
     * the effect scale only. The scale argument is applied as view scale, so the layout size stays
     * the same. A missing view or drawable shows the select tip instead. The preview plays from
     * frame 0 in sample mode.
     */
    public void showPreview(float scale) {
        previewView = MagicEffectManager.getInstance().createView(true);

        MagicPenConfig effect = MagicEffectManager.getInstance().getCurrentEffect();

        if (null == activity) {
            return;
        }
        if (null == previewView || previewView.getDrawable() == null) {
            Toast.makeText(activity, activity.getResources().getString(R.string.magic_paint_select_tips), Toast.LENGTH_SHORT).show();
            return;
        }
        BitmapDrawable drawable = (BitmapDrawable) previewView.getDrawable();
        int w = (int) (drawable.getBitmap().getWidth() * effect.getScale());
        int h = (int) (drawable.getBitmap().getHeight() * effect.getScale());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h, Gravity.CENTER);
        previewView.setLayoutParams(params);
        ViewGroup viewGroup = (ViewGroup) rootView;
        viewGroup.addView(previewView, params);
        previewView.setScaleX(scale);
        previewView.setScaleY(scale);
        previewView.setSample(true);
        previewView.playFrom(0);
    }


    /** The preview is centred in its container, offset by (offsetX, offsetY) on each side. */
    public void onLayoutChanged(int previewWidth, int previewHeight, int offsetX, int offsetY) {
        // Example: a 720x1280 preview with offsets 180 and 320 gives an outer area of 1080x1920.
        updateSizes(previewWidth, previewHeight, previewWidth + 2 * offsetX, previewHeight + 2 * offsetY);
    }

    /**
     * Stores the sizes and rebuilds touchBounds; the call is ignored when the fragment is not
     * added, so those sizes are not kept.
     */
    public void updateSizes(int surfaceWidth, int surfaceHeight, int screenWidth, int screenHeight) {
        if (!isAdded()) {
            return;
        }
        this.surfaceWidth = surfaceWidth;
        this.surfaceHeight = surfaceHeight;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        // Example: screen 1080x1920 with surface 720x1280 gives Rect(180, 320, 900, 1600).
        touchBounds = new Rect((this.screenWidth - this.surfaceWidth) / 2,
                (this.screenHeight - this.surfaceHeight) / 2,
                this.screenWidth - (this.screenWidth - this.surfaceWidth) / 2,
                this.screenHeight - (this.screenHeight - this.surfaceHeight) / 2);
        final ViewGroup.LayoutParams currentLayoutParams = rootView.getLayoutParams();
        // Before the root is attached it has no layout params, so the resize is posted and reads
        // the size fields when it runs, which picks up any newer call.
        if (currentLayoutParams == null) {
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams currentLayoutParams = rootView.getLayoutParams();
                    if (currentLayoutParams == null) {
                        return;
                    }
                    currentLayoutParams.width = GifFragment.this.surfaceWidth;
                    currentLayoutParams.height = GifFragment.this.surfaceHeight;
                    rootView.setLayoutParams(currentLayoutParams);
                }
            });
        } else {
            currentLayoutParams.width = this.surfaceWidth;
            currentLayoutParams.height = this.surfaceHeight;
            rootView.setLayoutParams(currentLayoutParams);
        }
    }

    @Override
    public boolean intercept(MotionEvent event) {
        // No drawing while the video plays; returning false leaves the event to other handlers.
        if (getProgressFragment().isPlaying()) {
            return false;
        }
        // An UP with no pending gif and a DOWN while one is still pending are both left unhandled,
        // so one gesture ends before another begins.
        if (!MagicEffectManager.getInstance().isPendingSave() && event.getAction() == MotionEvent.ACTION_UP) {
            return false;
        }
        if (MagicEffectManager.getInstance().isPendingSave() && event.getAction() == MotionEvent.ACTION_DOWN) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
        }
        // The ready flag follows the lifecycle callbacks below (set while resumed). While the layer
        // is not ready a DOWN only shows a tip, and an UP finishes the gif still pending; a ready
        // layer adds a gif where the finger goes down.
        if (!MagicEffectManager.getInstance().isReady()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (null == MagicEffectManager.getInstance().getCurrentBean()) {
                    if (null != selectToast) {
                        selectToast.show();
                        return true;
                    }
                }
                endToast.show();
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // An UP while not ready still finishes the gif from the last gesture: it refreshes
                // the preview, notifies the panel and clears the pending save.
                if (gifView != null) {
                    gifView.onTouchEvent(event);
                    getPlayerFragment().refreshPreview(false);
                    getEditPanelController().getMagicPanel().onPaintEffectChanged();
                    MagicEffectManager.getInstance().setPendingSave(false);
                    return true;
                }
            }
        } else {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    // A DOWN outside the surface is declined; points on the edges count as inside.
                    if (event.getRawX() < touchBounds.left || event.getRawX() > touchBounds.right) {
                        return false;
                    }
                    if (event.getRawY() < touchBounds.top || event.getRawY() > touchBounds.bottom) {
                        return false;
                    }
                    // The current time serves as the gif id, shared by the view tag and the panel
                    // entry.
                    long lastGifId = System.currentTimeMillis();
                    boolean add = addGifView(event.getRawX(), event.getRawY(), lastGifId);
                    // Returns true whether or not the gif was added, so the DOWN is consumed
                    // either way.
                    if (add) {
                        getEditPanelController().getMagicPanel().applyPaintEffect(lastGifId);
                        MagicEffectManager.getInstance().setPendingSave(true);
                        gifView.onTouchEvent(event);
                    }
                    return true;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (gifView != null) {
                        // Once the gif reports that its run has ended, further moves are swallowed
                        // until the UP resets the flag.
                        if (gifView.getOnceEnd()) {
                            return true;
                        }
                        MotionEvent source = event;
                        // Moves that leave the surface are clamped to its edge. Above or below it,
                        // y is pinned to that edge and x is kept within left to right; otherwise
                        // only a stray x is pinned. Example with bounds (180, 320, 900, 1600): a
                        // move at (50, 100) becomes (180, 320).
                        if (event.getRawY() < touchBounds.top) {
                            event = MotionEvent.obtain(event.getDownTime(), event.getEventTime(),
                                    event.getAction(), event.getRawX() < touchBounds.left ? touchBounds.left : event.getRawX() > touchBounds.right ? touchBounds.right : event.getRawX(), touchBounds.top,
                                    event.getMetaState());
                        } else if (event.getRawY() > touchBounds.bottom) {
                            event = MotionEvent.obtain(event.getDownTime(), event.getEventTime(),
                                    event.getAction(), event.getRawX() < touchBounds.left ? touchBounds.left : event.getRawX() > touchBounds.right ? touchBounds.right : event.getRawX(), touchBounds.bottom,
                                    event.getMetaState());
                        } else if (event.getRawX() < touchBounds.left) {
                            event = MotionEvent.obtain(event.getDownTime(), event.getEventTime(),
                                    event.getAction(), touchBounds.left, event.getRawY(),
                                    event.getMetaState());
                        } else if (event.getRawX() > touchBounds.right) {
                            event = MotionEvent.obtain(event.getDownTime(), event.getEventTime(),
                                    event.getAction(), touchBounds.right, event.getRawY(),
                                    event.getMetaState());
                        }
                        gifView.onTouchEvent(event);
                        // Only the copy made by obtain is recycled; the incoming event belongs to
                        // the caller.
                        if (event != source) {
                            event.recycle();
                        }
                        return true;
                    }
                }
                // With no gif view a MOVE falls into this case, fails the same null check and ends
                // at the final return false.
                case MotionEvent.ACTION_UP: {
                    if (gifView != null) {
                        getPlayerFragment().refreshPreview(false);
                        MagicEffectManager.getInstance().setPendingSave(false);
                        getEditPanelController().getMagicPanel().onPaintEffectChanged();
                        gifView.onTouchEvent(event);
                        // Resets the end flag so the moves of the next gesture reach the gif.
                        gifView.setOnceEnd(false);
                        // The statistics event carries the current bean's paint name and key and
                        // is sent once for each finished gesture.
                        if (MagicEffectManager.getInstance().getCurrentEffect() != null) {
                            MagicGifBean magicGifBean = MagicEffectManager.getInstance().getCurrentBean();
                            StatisticsEvent.EventBuilder eventBuilder = new StatisticsEvent.EventBuilder("c000_newedit_magic_add");
                            eventBuilder.setName(magicGifBean.getPaintName());
                            eventBuilder.setKey(magicGifBean.getPaintKey());
                            StatisticsTools.upload(eventBuilder.build());
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
