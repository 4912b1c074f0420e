/*
 * Null-tolerant shortcuts for views, RecyclerView and DialogFragment windows. It also walks from a
 * wrapped context to its activity and provides one process-wide fast-click guard. The guard keeps
 * a single static timestamp that every caller shares. The dialog helpers only act once the
 * fragment has a dialog; onDialogCreateView requests its no-title feature, which Android accepts
 * only before the dialog's content is set.
 */
package com.video.master.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

/**
 * View、Dialog与Context的常用操作
 */
public class ContextUtils {
    private static final long FAST_CLICK_MILLIS = 500L;
    /**
     * Shared by all callers, so a tap on one button within 500 ms of an accepted tap on any other
     * button is also rejected. It starts at 0, so the first click passes.
     */
    private static long lastClickTime;

    /**
     * The activity a (wrapped) context belongs to, or null.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T getActivity(Context context) {
        // Unwraps layer by layer. A ContextThemeWrapper around an activity yields that activity;
        // any chain that reaches a context that is not a wrapper without meeting an activity
        // returns null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                // The cast is unchecked, so a T that doesn't match the real activity class fails
                // with ClassCastException at the caller's assignment.
                return (T) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static Activity findActivity(Context context) {
        return getActivity(context);
    }

    /**
     * True when this click follows the last one within half a second (and must be ignored).
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - lastClickTime < FAST_CLICK_MILLIS;
        // Only accepted clicks move the timestamp. Taps at 0, 300 and 600 ms give pass, reject,
        // pass, because 600 - 0 ≥ 500.
        if (!fast) {
            lastClickTime = now;
        }
        return fast;
    }

    public static boolean isFastDoubleClick() {
        return isFastClick();
    }

    public static void setVisibility(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    public static void setViewAlpha(View view, float alpha) {
        if (view != null) {
            view.setAlpha(alpha);
        }
    }

    public static void setText(TextView view, CharSequence text) {
        if (view != null) {
            view.setText(text);
        }
    }

    public static void removeFromParent(View view) {
        ViewUtils2.removeFromParent(view);
    }

    public static int getFirstVisiblePosition(RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // GridLayoutManager extends LinearLayoutManager and is covered too; any other layout
        // manager yields NO_POSITION (-1).
        return manager instanceof LinearLayoutManager
                ? ((LinearLayoutManager) manager).findFirstVisibleItemPosition() : RecyclerView.NO_POSITION;
    }

    public static int getLastVisiblePosition(RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        return manager instanceof LinearLayoutManager
                ? ((LinearLayoutManager) manager).findLastVisibleItemPosition() : RecyclerView.NO_POSITION;
    }

    /**
     * Item changes redraw in place instead of cross-fading.
     */
    public static void setupRecyclerView(RecyclerView recyclerView) {
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        // Custom animators that aren't SimpleItemAnimator keep their change animations.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
    }

    /**
     * A dialog fragment without its own title, on a transparent window.
     */
    public static void onDialogCreateView(DialogFragment fragment) {
        if (fragment.getDialog() != null) {
            Window window = fragment.getDialog().getWindow();
            // Must run before the dialog's content view is set, or Android rejects the feature
            // request.
            fragment.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
    }

    /**
     * Lets the window fill the screen width, so the layout decides the dialog's size.
     */
    public static void onDialogActivityCreated(DialogFragment fragment) {
        if (fragment.getDialog() != null && fragment.getDialog().getWindow() != null) {
            // Full width, with height from the content; this does nothing until the dialog and its
            // window exist.
            fragment.getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Takes pixel sizes or the LayoutParams MATCH_PARENT and WRAP_CONTENT constants.
     */
    public static void setDialogSize(DialogFragment fragment, int width, int height) {
        if (fragment.getDialog() != null && fragment.getDialog().getWindow() != null) {
            fragment.getDialog().getWindow().setLayout(width, height);
        }
    }
}
