/*
 * Forwards download state changes of one filter's resource to a wrapped observer, and shows a
 * network-unavailable toast on status -1. observeConfig switches to a new filter: it drops the
 * previous lifecycle-bound registration, then subscribes the config itself forever and this
 * wrapper tied to the given owner. It remembers the config so stopObserving can detach later.
 */
package com.video.master.function.edit.artfilter;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.video.master.R;
import com.video.master.application.WowApplication;
import com.video.master.function.magicvideo.entity.DownloadState2;
import com.video.master.utils.ToastUtils2;

/**
 * 观察者包装器
 */
public class ArtObserverWrapper implements Observer<DownloadState2> {

    private Observer<DownloadState2> delegate;
    private ArtFilterConfig observedConfig;

    public ArtObserverWrapper(Observer<DownloadState2> handler) {
        this.delegate = handler;
    }

    @Override
    public void onChanged(DownloadState2 downloadState) {
        if (delegate != null) {
            delegate.onChanged(downloadState);
        }
        // The delegate may be null; the toast is shown either way.
        if (downloadState.getStatus() == -1) {
            ToastUtils2.showToast(WowApplication.getApplication(), R.string.network_unavailable);
        }
    }

    public void observeConfig(ArtFilterConfig config, LifecycleOwner handler) {
        stopObserving();
        ArtFilterConfigManager.getInstance().getResourceDownloader()
                .getLiveData(config.getResUrl()).observeForever(config);
        ArtFilterConfigManager.getInstance()
                .getResourceDownloader().getLiveData(config.getResUrl())
                .observe(handler, this);
        observedConfig = config;
    }

    public void stopObserving() {
        if (observedConfig == null) {
            return;
        }
        ArtFilterConfigManager.getInstance()
                .getResourceDownloader().getLiveData(observedConfig.getResUrl())
                .removeObserver(this);
        observedConfig = null;
    }
}
