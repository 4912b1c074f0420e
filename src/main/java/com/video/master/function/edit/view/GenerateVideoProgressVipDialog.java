/*
 * Does the same as its parent progress panel but inflates view_progress_vip_layout and can also
 * show a count of functions. The parent constructor calls the overridden initViews, so the vip
 * fields are assigned during the superclass constructor. They keep those values because none of
 * them has an initializer that would run afterwards. The parent's own view fields are never bound,
 * so each accessor is overridden to use the vip views.
 */
package com.video.master.function.edit.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.video.master.R;
import com.video.master.StyleableAttrs;
import com.video.master.function.WowFunctionManager;

/**
 * 剪辑窗口时，保存时的进度条-VIP版
 */

public class GenerateVideoProgressVipDialog extends GenerateVideoProgressDialog {
    private TextView vipTitleView;
    private TextView vipMessageView;
    private View vipProgressContainer;
    private PredictableProgressBar vipProgressBar;
    private TextView vipPercentView;
    private TextView vipCountView;

    public GenerateVideoProgressVipDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    @SuppressLint("StringFormatInvalid")
    public void initViews(Context context, AttributeSet attrs) {
        RelativeLayout.inflate(context, R.layout.view_progress_vip_layout, this);
        vipCountView = findViewById(R.id.activity_edit_progress_text_vip_tv);
        vipTitleView = findViewById(R.id.activity_edit_progress_title_tv);
        vipMessageView = this.findViewById(R.id.activity_edit_progress_text_tv);
        vipProgressContainer = this.findViewById(R.id.activity_edit_progress_view);
        vipProgressBar = findViewById(R.id.activity_edit_progress_bar);
        vipPercentView = findViewById(R.id.activity_edit_progress_text);

        if (attrs != null) {
            // It reads the same styleable as the parent, with index 1 for the title and index 0
            // for the message, and applies the same visibility rules.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.GenerateVideoProgressDialog);
            //初始的文案
            String title = typedArray.getString(1);
            String bottomText = typedArray.getString(0);
            typedArray.recycle();

            if (TextUtils.isEmpty(title)) {
                vipTitleView.setVisibility(INVISIBLE);
            } else {
                vipTitleView.setVisibility(VISIBLE);
                vipTitleView.setText(title);
            }
            if (TextUtils.isEmpty(bottomText)) {
                vipMessageView.setVisibility(GONE);
            } else {
                vipMessageView.setVisibility(VISIBLE);
                vipMessageView.setText(bottomText);
            }

        }

        setKeepScreenOn(true);
    }


    /**
     * percent of progress
     *
     * @param progress 0-1
     */
    @Override
    public void setProgressFraction(float progress) {
        // It clamps and truncates the same way as the parent, so 0.537 shows as 53%.
        if (progress < 0) {
            progress = 0;
        } else if (progress > 1f) {
            progress = 1f;
        } else if (progress < 0.01f) {
            progress = 0;
        }
        int progressInPercent = (int) (progress * 100);
        vipProgressBar.setProgress(progressInPercent);
        vipPercentView.setText(progressInPercent + "%");
    }

    @Override
    public float getProgress() {
        return (float) vipProgressBar.getProgress() / 100;
    }

    @Override
    public void setDialogText(String s) {
        vipMessageView.setVisibility(VISIBLE);
        vipMessageView.setText(s);
    }

    @Override
    public void setDialogTitle(String title) {
        vipTitleView.setVisibility(VISIBLE);
        vipTitleView.setText(title);
    }

    public void showVipFunctionCount() {
        // This view is looked up from the layout, and the method does nothing when it is absent.
        if (vipCountView == null) {
            return;
        }
        // The count is the size of the list the provider returns with setFilter(2); it is
        // formatted into a string resource and rendered as HTML.
        int size = WowFunctionManager.newProvider().setFilter(2).toList().size();
        String str = String.format(this.getResources().getString(R.string.subscribe_vip_function_numbers),
                size);
        vipCountView.setText(Html.fromHtml(str));
    }
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    public GenerateVideoProgressVipDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
