/*
 * Shows one magic theme's cover. It uses the downloaded GIF if the file exists, otherwise the
 * theme's bundled cover resource, and otherwise a placeholder drawable. Each holder registers
 * itself with EventBus and as an observer of the host activity's lifecycle. A GifDownloadEvent for
 * the bound theme swaps in the new GIF, the activity's ON_STOP pauses the GIF, and the activity's
 * ON_DESTROY unregisters the holder from EventBus. Whenever a GIF is loaded while the owning
 * fragment is not resumed, it is paused right away.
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
import com.video.master.function.magicvideo.entity.MagicVideoConst;
import com.video.master.function.magicvideo.entity.MagicVideoListData;
import com.video.master.function.magicvideo.manager.MagicGifDownloader;
import com.video.master.utils.GifImageHelper;
import com.video.master.utils.file.FileUtils2;
import com.video.master.utils.log.DebugLog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

class MagicListViewHolder extends RecyclerView.ViewHolder implements LifecycleObserver {
    private ImageView coverView;
    private MagicVideoListData item;
    private View vipFlag;
    private final MagicFragment fragment;

    MagicListViewHolder(MagicFragment fragment, View parentView) {
        // The parent passed in by the adapter is the RecyclerView, cast to ViewGroup so the row
        // layout gets its layout params without being attached.
        super(LayoutInflater.from(parentView.getContext())
                .inflate(R.layout.view_holder_magic_list, (ViewGroup) parentView, false));
        this.fragment = fragment;
        initViews();
    }

    private void initViews() {

        coverView = itemView.findViewById(R.id.iv_face_cover);
        vipFlag = itemView.findViewById(R.id.view_vip_flag);

        // The EventBus registration lasts as long as the activity, not the holder; it is removed
        // in onActivityLifecycleEnd.
        EventBusHelper.registerIfNeeded(this);

        ((AppCompatActivity) itemView.getContext())
                .getLifecycle().addObserver(this);
    }

    void bind(int position, MagicVideoListData item) {
        this.item = item;

        int coverRes = MagicVideoConst.getThemeCoverRes(item.getMagicId());

        String localCover = item.getGifLocalPath();
        // With the GIF file present, the bundled cover is not used.
        if (FileUtils2.exists(item.getGifLocalPath())) {
            GifImageHelper.load(coverView, localCover);
            // The GIF is paused right after loading, so it does not animate while the fragment is
            // outside onResume..onPause.
            if (!fragment.resumed) {
                stopGif();
            }
        } else {
            // A value of 0 or less means the theme has no bundled cover, so the placeholder
            // drawable is shown instead.
            if (coverRes > 0) {
                Glide.with(coverView).load(coverRes).into(coverView);
            } else {
                coverView.setImageResource(R.drawable.magic_none_cover);
            }
        }

        // Hidden on every bind, whatever the item holds.
        vipFlag.setVisibility(View.GONE);
    }

    void startGif() {
        // The null check is harmless for a holder whose views are set, since initViews runs in the
        // constructor.
        if (coverView == null) return;
        GifImageHelper.resume(coverView);
    }

    void stopGif() {
        if (coverView == null) return;
        GifImageHelper.pause(coverView);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onActivityLifecycleEnd() {
        EventBusHelper.unregisterIfRegistered(this);
    }

    /**
     * Called for the activity's stop, not the fragment's, so GIFs pause even if the fragment is
     * never paused.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onActivityLifecycleStop() {
        stopGif();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGifDownloadEvent(MagicGifDownloader.GifDownloadEvent event) {
        // Events for other themes, or those arriving before the first bind, are ignored; a
        // recycled holder matches against the item it shows now.
        if (item == null || item.getMagicId() != event.magicId) return;
        DebugLog.debug("MagicListViewHolder", "Gif下载完成:" + item.getMagicId());
        String localGif = item.getGifLocalPath();
        // Reloads only if the file actually exists at the item's local path.
        if (!FileUtils2.exists(localGif)) return;
        GifImageHelper.load(coverView, localGif);
        if (!fragment.resumed) {
            stopGif();
        }
    }
}
