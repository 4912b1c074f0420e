/*
 * An abstract download button with three looks: idle, downloading and finished. It switches
 * between them by toggling visibility on the views a subclass binds. initViews runs from
 * onFinishInflate, so the button must be inflated from XML before any state method or setEnabled
 * is called. setProgress writes a fraction to the progress layout and shows it as a whole
 * percentage on the label.
 */
package com.video.master.function.edit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.video.master.R;

public abstract class ProgressRoundButton extends FrameLayout {
    protected ProgressLayout progressLayout;
    protected TextView label;
    protected View normalBackground;
    protected View downloadBackground;
    protected View background;
    protected Context context;

    private boolean finished = false;


    public ProgressRoundButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public ProgressRoundButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Must set label, progressLayout, normalBackground, downloadBackground and background (which
     * showFinished gives the finished look), since setEnabled and the state methods use them.
     */
    protected abstract void initViews();

    /**
     * Idle look with the default download text.
     */
    public void resetToIdle() {
        showIdleText(R.string.choose_emoji_download_text);
    }

    /**
     * This does not clear the finished flag. It also leaves the finished background and white
     * label colour that showFinished applied.
     */
    public void showIdleText(int strRes) {
        setEnabled(true);
        label.setText(strRes);
        normalBackground.setVisibility(VISIBLE);
        progressLayout.setVisibility(GONE);
        downloadBackground.setVisibility(GONE);
    }

    /**
     * setProgress(1) fills the bar and writes "100%". The text is then replaced by the
     * use-in-video string.
     */
    public void showFinished() {
        setEnabled(true);
        setProgress(1);
        finished = true;
        label.setText(context.getResources().getString(R.string.material_store_use_in_video));
        normalBackground.setVisibility(GONE);
        background.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_shop_detail_download_finish));
        label.setTextColor(ContextCompat.getColor(context, R.color.white));
        progressLayout.setVisibility(VISIBLE);
        downloadBackground.setVisibility(VISIBLE);
    }

    /**
     * Disabled while downloading. The bar is reset directly because the label was already set to
     * "0%".
     */
    public void showDownloading() {
        setEnabled(false);
        label.setText("0%");
        normalBackground.setVisibility(GONE);
        progressLayout.setProgress(0);
        progressLayout.setVisibility(VISIBLE);
        downloadBackground.setVisibility(VISIBLE);
    }

    public boolean isFinished() {
        return finished;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    /**
     * Cascades to the bound views, which must already be set by initViews.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        label.setEnabled(enabled);
        progressLayout.setEnabled(enabled);
        normalBackground.setEnabled(enabled);
        downloadBackground.setEnabled(enabled);
    }

    /**
     * Expects a fraction. 0.456 shows as "45%" because the cast truncates.
     */
    public void setProgress(float progress) {
        progressLayout.setProgress(progress);
        label.setText((int) (progress * 100) + "%");
    }
}
