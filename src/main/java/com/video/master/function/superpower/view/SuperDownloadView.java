/*
 * Tracks one effect's state through a downloading flag. bind derives the flag from the bean's
 * saved progress, a Download tap sets it at once, and MaterialProgressEvents matching the bean's
 * id move it on. Events are heard only while the view is attached to a window. refresh draws the
 * bar and label from that flag; when no download is running, it asks SuperPowerMaterialManager on
 * each call whether the effect is already on the device.
 */
package com.video.master.function.superpower.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.video.master.R;
import com.video.master.application.EventBusHelper;
import com.video.master.function.superpower.SuperPowerMaterialManager;
import com.video.master.function.superpower.bean.SuperPowerBean;
import com.video.master.function.superpower.event.MaterialProgressEvent;
import com.video.master.utils.clientinfo.NetworkUtils2;
import com.video.master.wowhttp.MaterialDownloadState;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The detail page's action button for one super-power effect: "Download" until the effect is on
 * the device (with the progress while it downloads), then "Use". A tap on "Use" starts the effect,
 * a tap on "Download" asks for the download, and the listener hears of each.
 */
public class SuperDownloadView extends FrameLayout implements View.OnClickListener {

    public interface SuperDownloadListener {
        /** The downloaded effect is to be used. */
        void onDownloadStarted(SuperPowerBean bean);

        void onDownloadFailed(String superPowerName);

        /** A download was asked for but cannot start (no network). */
        void onDownloadClickFailed(SuperPowerBean bean);

        /** The effect is to be downloaded. */
        void onDownloadClicked(SuperPowerBean bean);
    }

    private final TextView label;
    private final ProgressBar progressBar;
    private SuperDownloadListener listener;
    private SuperPowerBean bean;
    private int position;
    /**
     * True from a Download tap or a DOWNLOADING event until some other state arrives; while it is
     * true, taps are ignored.
     */
    private boolean downloading;

    public SuperDownloadView(Context context) {
        this(context, null);
    }

    public SuperDownloadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuperDownloadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The horizontal style draws a filled bar out of 100. It is added before the label, so the
        // text draws on top of it.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setVisibility(GONE);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.WHITE);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Starts with the normal background until a caller marks the effect as premium.
        setDownLoadBg(false);
        setOnClickListener(this);
    }

    public void setOnSuperClickListener(SuperDownloadListener listener) {
        this.listener = listener;
    }

    /** Shows the effect at position of the store's list. */
    public void bind(int position, SuperPowerBean bean) {
        this.position = position;
        this.bean = bean;
        // Only a progress strictly between 0 and 100 counts as running. For example, 40 shows the
        // bar at 40, while 0 or 100 shows Download or Use according to isDownloaded.
        downloading = bean != null && bean.getProgress() > 0 && bean.getProgress() < 100;
        refresh();
    }

    /** A premium effect's button shows in gold, another in blue. */
    public void setDownLoadBg(boolean premium) {
        setBackgroundResource(premium ? R.drawable.material_store_detail_pay_button_bg
                : R.drawable.bg_shop_detail_download_normal);
    }

    private boolean isDownloaded() {
        return bean != null && SuperPowerMaterialManager.getInstance().isMaterialDownloaded(bean);
    }

    private void refresh() {
        if (downloading) {
            progressBar.setVisibility(VISIBLE);
            // A tap sets downloading while the bean's progress may still be 0 or below; clamping
            // keeps the bar and text at 0 in that case.
            progressBar.setProgress(Math.max(0, bean.getProgress()));
            label.setText(getResources().getString(R.string.super_power_downloading, Math.max(0, bean.getProgress())));
        } else {
            progressBar.setVisibility(GONE);
            // Asked afresh on each refresh, so the label follows what the manager reports about
            // files on the device.
            label.setText(isDownloaded() ? R.string.super_power_use : R.string.super_power_download);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps during a download do nothing, so the download cannot be asked for twice.
        if (bean == null || listener == null || downloading) {
            return;
        }
        if (isDownloaded()) {
            listener.onDownloadStarted(bean);
        } else if (NetworkUtils2.isNetworkAvailable(getContext())) {
            // Set before the listener is told, so the bar appears at once, before the first
            // progress event.
            downloading = true;
            refresh();
            listener.onDownloadClicked(bean);
        } else {
            listener.onDownloadClickFailed(bean);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MaterialProgressEvent event) {
        // Updates for other effects are dropped; only an event whose material id equals the bean's
        // id counts.
        if (bean == null || event.getMaterialId() != bean.getId()) {
            return;
        }
        if (event.getState() == MaterialDownloadState.DOWNLOADING) {
            downloading = true;
        } else {
            // Any state other than DOWNLOADING ends the progress display. Only DOWNLOAD_FAILED
            // reaches the listener; after any other state, refresh relabels the button from
            // isDownloaded.
            downloading = false;
            if (event.getState() == MaterialDownloadState.DOWNLOAD_FAILED && listener != null) {
                listener.onDownloadFailed(event.getName());
            }
        }
        refresh();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration follows window attachment, so a detached button gets no events until it is
        // attached again.
        EventBusHelper.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBusHelper.unregister(this);
        super.onDetachedFromWindow();
    }
}
