/*
 * Helpers that show, hide or detach a view, and do nothing when the view is null.
 */
package com.video.master.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * View显示与移除
 */
public class ViewUtils2 {

    /**
     * VISIBLE or GONE; a null view is ignored.
     */
    public static void setVisible(View view, boolean visible) {
        if (view != null) {
            // GONE rather than INVISIBLE, so a hidden view also takes no space in the layout.
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public static void removeFromParent(View view) {
        if (view == null) {
            return;
        }
        ViewParent parent = view.getParent();
        // A view without a parent, or whose parent is no ViewGroup, is left in place.
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }
}
