/*
 * One row of the face joke list. bind picks the cover source and sets the VIP flag. The holder
 * listens on EventBus for finished GIF downloads, so a cover can switch to the animation once its
 * file exists. It also observes the host activity's lifecycle, pausing GIFs on stop and
 * unregistering from EventBus on destroy. The fragment's resumed flag decides whether a newly
 * loaded GIF starts paused.
 */
package com.video.master.function.joke.entry;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.video.master.R;
import com.video.master.application.EventBusHelper;
import com.video.master.function.joke.entity.FaceJokeHelper;
import com.video.master.function.joke.entity.FaceJokeListData;
import com.video.master.function.joke.model.JokeGifDownloader;
import com.video.master.subscribe.PayManager;
import com.video.master.utils.GifImageHelper;
import com.video.master.utils.file.FileUtils2;
import com.video.master.utils.log.DebugLog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

class FaceJokeListViewHolder extends RecyclerView.ViewHolder implements LifecycleObserver {
    private final FunnyFaceFragment fragment;
    private ImageView coverImage;
    private FaceJokeListData data;
    private View vipFlagView;

    FaceJokeListViewHolder(FunnyFaceFragment fragment, View parent) {
        // Inflates with attachToRoot false, because RecyclerView attaches the row view itself.
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_face_joke_list, (ViewGroup) parent, false));
        this.fragment = fragment;
        initViews();
    }

    private void initViews() {
        coverImage = itemView.findViewById(R.id.iv_face_cover);
        vipFlagView = itemView.findViewById(R.id.view_vip_flag);
        // Each holder registers once here and is tied to the host activity's lifecycle. The cast
        // below requires the inflating context to be an AppCompatActivity.
        EventBusHelper.registerIfNeeded(this);
        ((AppCompatActivity) itemView.getContext()).getLifecycle().addObserver(this);
    }


    void bind(int index, FaceJokeListData faceJokeListData) {

        this.data = faceJokeListData;

        // A value of 0 means this ID has no bundled cover.
        int coverResId = FaceJokeHelper.getCoverResId(faceJokeListData.getResourceId());

        // The order of choice is a downloaded GIF, then a bundled cover drawable, then the remote
        // cover URL. For example, with no GIF file and an ID unknown to getCoverResId, Glide loads
        // getCoverImageUrl.
        if (FileUtils2.isFileExist(faceJokeListData.getGifLocalPath())) {
            GifImageHelper.load(coverImage, faceJokeListData.getGifLocalPath());
            // A GIF loaded while the fragment is not resumed is paused at once.
            if (!fragment.resumed) {
                stopGif();
            }
        } else if (coverResId > 0) {
            Glide.with(coverImage)
                    .load(coverResId)
                    .into(coverImage);
        } else {
            Glide.with(coverImage)
                    .load(faceJokeListData.getCoverImageUrl())
                    .into(coverImage);
        }
        boolean visibility;
        // The VIP flag shows only when nothing is purchased and the item needs payment.
        if (PayManager.isNotPurchased() && faceJokeListData.isNeedPay()) {
            visibility = true;
        } else {
            visibility = false;
        }
        vipFlagView.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    void clearGif() {
        // All three GIF controls do nothing while coverImage is unset.
        if (coverImage == null) return;
        GifImageHelper.clearGif(coverImage);
    }

    void startGif() {
        if (coverImage == null) return;
        GifImageHelper.resume(coverImage);
    }

    void stopGif() {
        if (coverImage == null) return;
        GifImageHelper.pause(coverImage);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onActivityLifecycleEnd() {
        // Holders stay registered until the activity is destroyed, not when they are recycled.
        EventBusHelper.unregisterIfRegistered(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onActivityLifecycleStop() {
        // Resuming is not done here; it comes from the adapter's resumeGifs.
        stopGif();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGifDownloadEvent(JokeGifDownloader.GifDownloadEvent event) {
        // Every registered holder receives every download event, so only the holder currently
        // bound to that resource ID reacts. A recycled holder that now shows another item ignores
        // it.
        if (data == null || data.getResourceId() != event.resourceId) return;
        DebugLog.debug("JokeConst", "Gif下载完成:" + data.getFaceJokeName());
        String filePath = data.getGifLocalPath();
        // If the expected file is not on disk, the current cover stays in place.
        if (!FileUtils2.isFileExist(filePath)) return;
        GifImageHelper.load(coverImage, filePath);
        if (!fragment.resumed) {
            stopGif();
        }
    }

}
