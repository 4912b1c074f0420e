/*
 * Shows a download progress overlay for the current resource until its files are available.
 * onCreateView reads the resource id from the host and subscribes to the shared function view
 * model's download state. It then either starts the download or hides itself at once when the
 * repository already holds the resource. While downloading, the host's click-intercept layer is
 * shown and the view model's downloading flag is true; both are reset when the state reaches
 * ready. Destroying the fragment cancels the download by the resource's zip URL.
 */
package com.video.master.function.joke.result;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.video.master.R;
import com.video.master.function.edit.view.ProgressRoundButton;
import com.video.master.function.joke.base.BaseJokeFragment;
import com.video.master.function.joke.base.LifecycleHost;
import com.video.master.function.joke.entity.FaceJokeListData;
import com.video.master.function.joke.entity.FaceJokeResource;
import com.video.master.function.joke.entity.Resource;
import com.video.master.function.joke.model.JokeFunctionViewModel;
import com.video.master.function.joke.model.FaceJokeRepository;
import com.video.master.utils.LogUtils2;

/**
 * 资源下载Fragment
 */
public class FaceJokeDownloadFragment extends BaseJokeFragment implements LifecycleHost {
    private View rootView;
    private ProgressRoundButton progressButton;
    private View interceptLayer;

    private FaceJokeListData resourceData;
    private JokeFunctionViewModel viewModel;

    private int resourceId;

    public FaceJokeDownloadFragment asFragment() {
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_face_joke_download, container, false);

        // The host's list data supplies both the id used to look up and download the resource and
        // the URL cancelled in onDestroy.
        resourceData = getJokeHost().getListData();
        resourceId = resourceData.getResourceId();

        initViews();
        // Must run before startDownloadIfNeeded, because it assigns viewModel and registers the
        // observer that receives progress for the download started there.
        observeDownloadState();
        startDownloadIfNeeded();

        return rootView;
    }

    private void initViews() {
        progressButton = rootView.findViewById(R.id.download_progress_view);
        // The intercept layer belongs to the host activity's layout, and the activity also toggles
        // it when video playback changes.
        interceptLayer = getJokeHost().getHostOwner().findViewById(R.id.intercept_click_layer);
        progressButton.resetToIdle();
    }

    private void observeDownloadState() {
        viewModel = getJokeHost().getFunctionModel();
        // With this fragment as the lifecycle owner, updates stop once the fragment is destroyed.
        viewModel.getDownloadState().observe(this, new Observer<Resource<FaceJokeResource>>() {
            @Override
            public void onChanged(Resource<FaceJokeResource> res) {
                switch (res.getStatus()) {
                    // All three failure states are handled the same way; the overlay and the
                    // intercept layer stay visible after a failure.
                    case Resource.STATUS_DOWNLOAD_FAILED:
                    case Resource.STATUS_NO_NETWORK:
                    case Resource.STATUS_PARSE_FAILED:
                        onDownloadFailed();
                        break;
                    case Resource.STATUS_STARTED:
                    case Resource.STATUS_DOWNLOADING:
                        updateProgress(res.getProgress());
                        break;
                    case Resource.STATUS_READY:
                        hideDownloadLayer();
                        break;
                    case Resource.STATUS_IDLE:
                    default:
                        break;
                }
            }
        });
    }

    private void startDownloadIfNeeded() {
        if (isNeedDownload()) {
            viewModel.getDownloading().setValue(true);
            interceptLayer.setVisibility(View.VISIBLE);
            viewModel.downloadResource(resourceId);
        } else {
            hideDownloadLayer();
        }
    }

    private boolean isNeedDownload() {
        // A null cached value is the only case treated as not downloaded.
        FaceJokeResource data = FaceJokeRepository.getInstance().getResourceLiveData(resourceId).getValue();
        if (data == null) {
            LogUtils2.debug("JokeConst", "资源Id=" + resourceId + "需要下载");
            return true;
        }
        LogUtils2.debug("JokeConst", "资源Id=" + resourceId + "已下载");
        return false;
    }

    private void updateProgress(int progress) {
        // Progress arrives as 0 to 100 and is scaled to a fraction; casting before dividing avoids
        // integer division, so 45 gives 0.45 rather than 0.
        progressButton.setProgress((float) progress / 100);
        LogUtils2.debug("JokeConst", "资源下载进度:" + progress);
    }

    private void hideDownloadLayer() {
        viewModel.getDownloading().setValue(false);
        interceptLayer.setVisibility(View.GONE);
        rootView.setVisibility(View.GONE);
    }

    private void onDownloadFailed() {
        // The button goes back to empty so that a later retry starts from zero.
        progressButton.setProgress(0);
        Toast.makeText(getJokeHost().getHostOwner(), R.string.network_unavailable, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // resourceData is set in onCreateView, so this check covers a fragment destroyed before
        // its view was created.
        if (resourceData != null) {
            FaceJokeRepository.getInstance().cancelDownload(resourceData.getResourceZipUrl());
        }
    }

    @Override
    public LifecycleOwner getHostOwner() {
        return asFragment();
    }
}
