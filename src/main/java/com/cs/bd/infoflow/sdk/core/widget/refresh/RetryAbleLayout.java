/*
 * Implements RefreshController by showing a full-size retry view for showError and hiding it for
 * showLoading and showContent. The view is built on the first showRetry and brought in front of
 * the other children, so it covers the list; a tap hides it and then calls onRetry, which a
 * subclass overrides to reload.
 */
package com.cs.bd.infoflow.sdk.core.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.video.master.R;

/**
 * A page that shows its list, and in front of it a "tap to retry" line when a load failed with
 * nothing to show; a tap hides it and calls onRetry.
 */
public class RetryAbleLayout extends FrameLayout implements RefreshController {
    private TextView retryView;

    public RetryAbleLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Created once; later calls return the same view, so it is added to the layout only once.
     */
    private TextView retryView() {
        if (retryView == null) {
            retryView = new TextView(getContext());
            retryView.setId(R.id.cl_infoflow_retry);
            retryView.setText(R.string.cl_infoflow_retry);
            retryView.setGravity(Gravity.CENTER);
            retryView.setBackgroundColor(0xFFFFFFFF);
            retryView.setVisibility(GONE);
            retryView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideRetry();
                    onRetry();
                }
            });
            addView(retryView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        return retryView;
    }

    public void showRetry() {
        retryView().setVisibility(VISIBLE);
        // Needed each time, because children added after the retry view would otherwise draw above
        // it.
        retryView().bringToFront();
    }

    public void hideRetry() {
        // Does nothing if no error was ever shown, so no view gets created just to be hidden.
        if (retryView != null) {
            retryView.setVisibility(GONE);
        }
    }

    /** The retry line was tapped. */
    public void onRetry() {
    }

    @Override
    public void showLoading() {
        hideRetry();
    }

    @Override
    public void showContent() {
        hideRetry();
    }

    @Override
    public void showError() {
        showRetry();
    }
}
