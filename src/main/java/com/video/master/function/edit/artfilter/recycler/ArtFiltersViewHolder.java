/*
 * Binds one effect item row: name, pro badge, cover, download icon or progress, and selection
 * mark. bind uses the payload to choose what to refresh: 0 refreshes everything, 1 only progress,
 * 2 only selection. It then observes an undownloaded ArtFilterConfig's download state and stops
 * observing once the item reports it is downloaded. The observer callback calls
 * updateProgressState, which reads the item's current download state and switches between the idle
 * layout and the progress layout. The cover source depends on the item's data type.
 */
package com.video.master.function.edit.artfilter.recycler;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.video.master.R;
import com.video.master.application.ThreadUtils;
import com.video.master.function.edit.artfilter.ArtFilterConfig;
import com.video.master.function.edit.artfilter.ArtObserverWrapper;
import com.video.master.function.edit.artfilter.effect.EffectItem;
import com.video.master.function.edit.glitch.data.GlitchType;
import com.video.master.function.magicvideo.entity.DownloadState2;
import com.video.master.image.filter.FilterBean;
import com.video.master.media.cover.BannerHelper;
import com.video.master.subscribe.PayManager;
import com.video.master.utils.ContextUtils;

import pl.droidsonroids.gif.GifImageView;

public class ArtFiltersViewHolder extends RecyclerView.ViewHolder {

    /**
     * Replaced on every bind. All the update methods and the observer callback read it, so bind
     * must run before any of them.
     */
    private EffectItem filter;

    private View downloadLayer;
    private View proBadge;
    private View selectedMark;
    private View needDownloadIcon;
    private ProgressBar progressBar;
    private TextView progressText;
    private TextView nameText;
    private TextView pendingText;
    private GifImageView coverView;
    private Context context;
    private ImageView adjustIcon;
    private BannerHelper coverLoader;
    private ArtObserverWrapper observerWrapper;
    private LifecycleOwner lifecycleOwner;

    public ArtFiltersViewHolder(@NonNull View itemView, LifecycleOwner lifecycleOwner) {
        super(itemView);
        this.lifecycleOwner = lifecycleOwner;
        context = itemView.getContext();
        selectedMark = itemView.findViewById(R.id.view_filter_selected);
        coverView = itemView.findViewById(R.id.iv_filter_cover);
        progressText = itemView.findViewById(R.id.tv_progress);
        pendingText = itemView.findViewById(R.id.tv_download_pending);
        proBadge = itemView.findViewById(R.id.edit_filter_pro);
        downloadLayer = itemView.findViewById(R.id.fl_download_layer);
        needDownloadIcon = itemView.findViewById(R.id.iv_need_download);
        progressBar = itemView.findViewById(R.id.pb_download_progress);
        nameText = itemView.findViewById(R.id.tv_filter_name);
        adjustIcon = itemView.findViewById(R.id.iv_adjust);

        // The callback ignores the delivered state and rereads the item's observable, so it always
        // draws the latest value of the item bound at that moment.
        observerWrapper = new ArtObserverWrapper(state -> {
            updateProgressState();
        });
        coverLoader = new BannerHelper(context);
        // requestOptions is a field initializer, so it already exists when the constructor body
        // runs. Its placeholder applies to glitch and URL covers, not to the local FilterBean
        // images, which use fresh options.
        requestOptions.placeholder(R.drawable.ic_art_filter_loading);
    }

    /**
     * The idle layout always hides the progress layer; the need-download icon shows only while the
     * item is not downloaded.
     */
    private void updateDownloadState() {
        if (filter.isDownloaded()) {
            ContextUtils.setVisibility(needDownloadIcon, View.GONE);
        } else {
            ContextUtils.setVisibility(needDownloadIcon, View.VISIBLE);
        }
        ContextUtils.setVisibility(downloadLayer, View.GONE);
    }

    private RequestOptions requestOptions = new RequestOptions();

    private void bindFilterInfo() {
        nameText.setText(filter.getName());
        if (filter.isNeedPay() && PayManager.isSubscribed()) {
            ContextUtils.setVisibility(proBadge, View.VISIBLE);
        } else {
            ContextUtils.setVisibility(proBadge, View.GONE);
        }
        if (filter.getData() instanceof FilterBean) {
            FilterBean bean = (FilterBean) filter.getData();
            // For a FilterBean, BannerHelper decides the source, and a local image is loaded with
            // no fade animation.
            coverLoader.loadCover(((FilterBean) filter.getData()).getFilterType(), bean, new BannerHelper.ImageLoadListener() {
                @Override
                public void onLocalImage(String resId) {
                    Glide
                            .with(context)
                            .load(resId)
                            .apply(new RequestOptions().dontAnimate())
                            .into(coverView);
                }

                @Override
                public void onRemoteImage(String url) {
                    ThreadUtils.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            });
        } else if (filter.getData() instanceof GlitchType) {
            // Loading into coverView through Glide replaces any earlier request on that view, so a
            // recycled row does not keep showing its old cover.
            RequestManager requestManager = Glide.with(coverView);
            requestManager.applyDefaultRequestOptions(requestOptions);
            requestManager.load(((GlitchType) filter.getData()).getLogoRes()).into(coverView);
            String log = "setArtFilterCover: Glitch " + getAdapterPosition();
        } else {
            String log = "setArtFilterCover: Effect " + getAdapterPosition();
            RequestManager requestManager = Glide.with(coverView);
            requestManager.applyDefaultRequestOptions(requestOptions);
            requestManager
                    .load((filter.getCoverUrl()))
                    .into(coverView);
        }
    }

    /**
     * Shows the progress layer and hides the download icon. The pending text shows at progress 0
     * or status 3. For example, progress 42 with status 1 hides the pending text and shows "42"
     * and a bar at 42.
     */
    private void updateDownloadProgress(DownloadState2 downloadState) {
        int progress = downloadState.getProgress();
        ContextUtils.setVisibility(downloadLayer, View.VISIBLE);
        ContextUtils.setVisibility(needDownloadIcon, View.GONE);
        if (progress == 0 || downloadState.getStatus() == 3) {
            ContextUtils.setVisibility(pendingText, View.VISIBLE);
        } else {
            ContextUtils.setVisibility(pendingText, View.GONE);
        }
        progressText.setText(String.valueOf(progress));
        progressBar.setProgress(progress);
    }

    /**
     * Status -1 shows the idle layout, and statuses 1 and 3 show progress. Status 0 returns to the
     * idle layout only at progress 100, which hides the icon if the item is now downloaded. Any
     * other status or progress leaves the row unchanged.
     */
    private void updateProgressState() {
        DownloadState2 downloadState = filter.getDownloadObservable().getValue();
        switch (downloadState.getStatus()) {
            case -1: {
                updateDownloadState();
                break;
            }
            case 3:
            case 1: {
                updateDownloadProgress(downloadState);
                break;
            }
            case 0: {
                if (downloadState.getProgress() == 100) {
                    updateDownloadState();
                }
                break;
            }
        }
    }

    /**
     * The adjust icon appears only on the selected item, and only when its intensity is
     * adjustable.
     */
    private void updateSelectedState() {
        if (filter.isSelected()) {
            ContextUtils.setVisibility(selectedMark, View.VISIBLE);
            if (filter.isIntensityAdjustable()) {
                ContextUtils.setVisibility(adjustIcon, View.VISIBLE);
            } else {
                ContextUtils.setVisibility(adjustIcon, View.GONE);
            }
        } else {
            ContextUtils.setVisibility(selectedMark, View.GONE);
            ContextUtils.setVisibility(adjustIcon, View.GONE);
        }
    }

    /**
     * Refresh order matters in the full bind: updateDownloadState sets the idle defaults, and
     * updateProgressState can then replace them with the progress layout. A payload other than 0,
     * 1 or 2 redraws nothing but still updates observation.
     */
    void bind(EffectItem filter, int payload) {
        this.filter = filter;
        switch (payload) {
            case 0: {
                bindFilterInfo();
                updateDownloadState();
                updateProgressState();
                updateSelectedState();
                break;
            }
            case 1: {
                updateProgressState();
                break;
            }
            case 2: {
                updateSelectedState();
                break;
            }
        }
        // Only ArtFilterConfig data is observed. Other undownloaded items get progress redraws
        // only through payload 1 from the adapter.
        if (!filter.isDownloaded()) {
            if (filter.getData() instanceof ArtFilterConfig) {
                observerWrapper.observeConfig(((ArtFilterConfig) filter.getData()), lifecycleOwner);
            }
        } else {
            observerWrapper.stopObserving();
        }
    }

}
