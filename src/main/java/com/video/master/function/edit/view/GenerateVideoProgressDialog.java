/*
 * Shows a progress panel inflated from view_progress_layout, with a title, message, bar and
 * percent label, and keeps the screen on while it is visible. XML attributes set the starting
 * title and message. Callers pass progress as a 0-1 fraction, which is shown as a whole percent.
 * initViews is public and is called from both constructors, so a subclass can replace the layout
 * and the views it binds.
 */
package com.video.master.function.edit.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.video.master.R;
import com.video.master.StyleableAttrs;

/**
 * 剪辑窗口时，保存时的进度条
 */

public class GenerateVideoProgressDialog extends RelativeLayout {
    private TextView messageView;
    private TextView titleView;
    private View progressContainer;
    private PredictableProgressBar progressBar;
    private TextView percentView;

    public GenerateVideoProgressDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public void initViews(Context context, AttributeSet attrs) {
        RelativeLayout.inflate(context, R.layout.view_progress_layout, this);
        titleView = findViewById(R.id.activity_edit_progress_title_tv);
        messageView = this.findViewById(R.id.activity_edit_progress_text_tv);
        progressContainer = this.findViewById(R.id.activity_edit_progress_view);
        progressBar = findViewById(R.id.activity_edit_progress_bar);
        percentView = findViewById(R.id.activity_edit_progress_text);

        if (attrs != null) {
            // Index 1 is the title and index 0 is the bottom message; an empty title becomes
            // INVISIBLE and keeps its space, while an empty message becomes GONE.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.GenerateVideoProgressDialog);
            //初始的文案
            String title = typedArray.getString(1);
            String bottomText = typedArray.getString(0);
            typedArray.recycle();

            if (TextUtils.isEmpty(title)) {
                titleView.setVisibility(INVISIBLE);
            } else {
                titleView.setVisibility(VISIBLE);
                titleView.setText(title);
            }
            if (TextUtils.isEmpty(bottomText)) {
                messageView.setVisibility(GONE);
            } else {
                messageView.setVisibility(VISIBLE);
                messageView.setText(bottomText);
            }

        }

        setKeepScreenOn(true);
    }


    /**
     * percent of progress
     *
     * @param progress 0-1
     */
    public void setProgressFraction(float progress) {
        // Values are clamped to [0, 1], and anything below 0.01 shows as 0; 0.537 truncates to
        // 53%.
        if (progress < 0) {
            progress = 0;
        } else if (progress > 1f) {
            progress = 1f;
        } else if (progress < 0.01f) {
            progress = 0;
        }
        int progressInPercent = (int) (progress * 100);
        progressBar.setProgress(progressInPercent);
        percentView.setText(progressInPercent + "%");
    }


    public float getProgress() {
        // Reads back the bar's whole percent, so a fraction of 0.537 returns 0.53.
        return (float) progressBar.getProgress() / 100;
    }

    /***
     * 设置进度条背景的文案。
     */
    public void setDialogText(String s) {
        // Makes the message visible again even if the XML attributes hid it.
        messageView.setVisibility(VISIBLE);
        messageView.setText(s);
    }

    public void setDialogTitle(String title) {
        titleView.setVisibility(VISIBLE);
        titleView.setText(title);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    public GenerateVideoProgressDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }
}
