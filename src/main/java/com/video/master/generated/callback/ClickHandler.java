package com.video.master.generated.callback;

import android.view.View;

/**
 * A click listener that a binding sets on a view: it reports the click to the binding with the
 * source id it was made with, so one callback method serves every clickable view of a layout.
 */
public final class ClickHandler implements View.OnClickListener {

    public interface ClickCallback {
        void _internalCallbackOnClick(int sourceId, View view);
    }

    private final ClickCallback callback;
    private final int sourceId;

    public ClickHandler(ClickCallback callback, int sourceId) {
        this.callback = callback;
        this.sourceId = sourceId;
    }

    @Override
    public void onClick(View view) {
        callback._internalCallbackOnClick(sourceId, view);
    }
}
