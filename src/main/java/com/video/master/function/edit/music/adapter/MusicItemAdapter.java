/*
 * Binds the tracks of one music category to rows showing cover, name, download progress and a
 * selection marker. Tapping a track that is not available starts its download through MusicManager
 * and reports it for statistics. Tapping an available track makes it the only selected one,
 * repaints every row with payload 200 and posts a MusicChosenEvent. onDownloadUpdate stores
 * progress, marks failures and, when a track waiting for selection finishes, selects it on the
 * main thread. Partial binds use Integer payloads: values above 100 repaint selection only, and
 * other values show progress or the finished state.
 */
package com.video.master.function.edit.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.video.master.R;
import com.video.master.application.EventBusHelper;
import com.video.master.application.ThreadUtils;
import com.video.master.function.edit.EditStatistics;
import com.video.master.function.edit.music.MusicManager;
import com.video.master.function.edit.music.bean.MusicCategoryBean;
import com.video.master.function.edit.music.bean.MusicItemBean;
import com.video.master.function.edit.music.volume.MusicChosenEvent;
import com.video.master.utils.ClickUtils;
import com.video.master.utils.ToastUtils2;
import com.video.master.utils.log.DebugLog;
import com.video.master.utils.clientinfo.NetworkUtils2;
import com.video.master.wowhttp.DownloadState;

import java.util.ArrayList;
import java.util.List;

public class MusicItemAdapter extends RecyclerView.Adapter<MusicItemAdapter.ItemViewHolder> {
    /**
     * Replaced by reference in setItems; selection and download flags are written onto these
     * beans.
     */
    private List<MusicItemBean> items = new ArrayList<>();
    private OnItemSelectListener selectListener;
    private Context context;

    public MusicItemAdapter(Context context) {
        this.context = context;
    }

    /**
     * Clears every flag before setting the one, so exactly one track is selected; the event
     * carries the track's category id and track id.
     */
    private void selectItem(MusicItemBean item) {
        for (MusicItemBean bean : items) {
            bean.setSelected(false);
        }
        item.setSelected(true);
        for (int i = 0; i < items.size(); i++) {
            // 200 is above 100, so each row takes the selection-only partial bind and no cover
            // reload happens.
            notifyItemChanged(i, 200);
        }
        EventBusHelper.postEvent(new MusicChosenEvent(item.getCategoryId(), item.getId(), null));
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.music_item_layout, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        DebugLog.debug("hancher", "onBindViewHolder 全局刷新");
        final MusicItemBean item = items.get(position);
        holder.nameText.setVisibility(View.VISIBLE);
        holder.nameText.setText(item.getName());
        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.edit_music_default_cover);
        options.error(R.drawable.edit_music_default_cover);
        Glide.with(context)
                .load(item.getCoverUrl())
                .apply(options)
                .into(holder.cover);
        // The marker is selected only for available tracks and made visible here only for them.
        holder.selectView.setSelected(item.isAvailable() && item.isSelected());
        if (item.isAvailable()) {
            holder.selectView.setVisibility(View.VISIBLE);
        }
        // 如果已下载，则不需要处理进度
        if (!item.isDownloaded()) {
            if (item.isDownloading()) {
                if (item.isDownloadFailed()) {
                    DebugLog.info("download_optimize", "下载失败" );
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    holder.nameText.setVisibility(View.VISIBLE);
                    holder.progressLayout.setVisibility(View.GONE);
                } else {
                    if (item.getProgress() >= 0) {
                        holder.showProgress(item.getProgress());
                    } else {
                        holder.downloadIcon.setVisibility(View.VISIBLE);
                        holder.progressLayout.setVisibility(View.GONE);
                    }
                }
            } else {
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.progressLayout.setVisibility(View.GONE);
            }
        } else {
            holder.downloadIcon.setVisibility(View.GONE);
            holder.progressLayout.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 禁止快速点击
                if (!ClickUtils.canClick(this, 500L)) {
                    return;
                }
                if (selectListener != null) {
                    selectListener.onPositionSelected(position);
                }
                // A tap on a download still in progress (0 to 99, not failed) calls downloadMusic
                // again with the same flags and skips the network check.
                if (item.isDownloading() && !item.isDownloadFailed() && item.getProgress() >= 0 && item.getProgress() < 100) {
                    MusicManager.getInstance().downloadMusic(item, true, false);
                } else if (!item.isAvailable()) {
                    // Without a network the tap shows a toast and leaves the track's state
                    // unchanged.
                    if (!NetworkUtils2.isNetworkAvailable(context)) {
                        ToastUtils2.showToast(context, R.string.network_unavailable);
                        return;
                    }
                    // State is reset to downloading at 0 and the row fully rebound, so it shows
                    // the waiting text before the download begins.
                    item.setDownloading(true);
                    item.setDownloadFailed(false);
                    item.setProgress(0);
                    notifyItemChanged(position);
                    holder.selectView.setVisibility(View.GONE);
                    MusicManager.getInstance().downloadMusic(item, true, false);
                    // 统计下载次数
                    MusicCategoryBean categoryBean = MusicManager.getInstance().findCategory(item.getCategoryId());
                    // Statistics are sent only when MusicManager finds the track's category.
                    if (categoryBean != null) {
                        EditStatistics.reportMusicDown(item.getName(), categoryBean.getName(), categoryBean.getId());
                    }
                } else {
                    // Available tracks are selected at once; no download is started.
                    selectItem(item);
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position, List<Object> payloads) {
        // Integer payloads above 100 repaint selection only. Otherwise downloading rows show
        // progress, and a payload of exactly 100 on a non-downloading row shows the finished
        // state.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            MusicItemBean bean = items.get(position);
            if (payloads.get(0) instanceof Integer && (int) payloads.get(0) > 100) {
                holder.setSelectedState(bean.isSelected());
            } else {
                if (bean.isDownloading()) {
                    holder.showProgress(bean.getProgress());
                } else if (payloads.get(0) instanceof Integer && (int) payloads.get(0) == 100) {
                    DebugLog.debug("MusicItemAdapter", "WowHttpDownloader pre download finish");
                    holder.showDownloaded();
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setSelectListener(OnItemSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public interface OnItemSelectListener {
        void onPositionSelected(int position);
    }

    public void setItems(List<MusicItemBean> items) {
        // A null list is ignored and the current one is kept.
        if (items == null) {
            return;
        }
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Handles only the first track whose id matches, overwriting its progress with the given
     * value.
     */
    public void onDownloadUpdate(String itemId, DownloadState state, int progress) {
        for (int i = 0, len = items.size(); i < len; i++) {
            MusicItemBean item = items.get(i);
            if (item.getId().equals(itemId)) {
                item.setProgress(progress);
                if (state == DownloadState.STATE_SUCCESS) {
                    // A finished track waiting for selection is selected through a zero-delay
                    // main-thread post; the loop stops here because selectItem repaints every row.
                    if (item.isPendingSelect() && item.isDownloading()) {
                        ThreadUtils.runOnMainDelayed(() -> selectItem(item), 0);
                        break;
                    }
                } else if (state == DownloadState.STATE_FAIL) {
                    // The failure flag makes the next full bind show the download icon and name
                    // instead of progress.
                    item.setDownloadFailed(true);
                }
                // Progress -1 or 0 triggers a full rebind; other values go out as a payload, e.g.
                // 100 for a finished download.
                if (progress == -1 || progress == 0) {
                    notifyItemChanged(i);
                } else {
                    notifyItemChanged(i, progress);
                }
                break;
            }
        }
    }

    /**
     * Holds the views of music_item_layout used for cover, name, marker and download progress.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView nameText;
        View selectView;
        View progressLayout;
        View downloadIcon;

        ProgressBar progressBar;
        TextView waitingText;
        TextView progressText;

        ItemViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.iv_music_item_cover);
            nameText = (TextView) itemView.findViewById(R.id.tv_music_item_name);
            selectView = itemView.findViewById(R.id.iv_music_item_select);
            downloadIcon = itemView.findViewById(R.id.iv_music_download);
            progressLayout = itemView.findViewById(R.id.rl_music_item_download_progress);
            progressBar = (ProgressBar) itemView.findViewById(R.id.pb_music_item_download_progress_bar);
            progressText = (TextView) itemView.findViewById(R.id.tv_music_item_download_progress_text);
            waitingText = (TextView) itemView.findViewById(R.id.tv_music_item_download_waiting_text);
        }

        /**
         * At 100 the row switches to the finished look; below that the marker is cleared.
         */
        public void showProgress(int progress) {
            progressLayout.setVisibility(View.VISIBLE);
            downloadIcon.setVisibility(View.GONE);
            nameText.setVisibility(View.GONE);
            progressBar.setProgress(progress);
            progressText.setText("" + progress);
            if (progress == 0) {
                waitingText.setVisibility(View.VISIBLE);
            } else {
                waitingText.setVisibility(View.GONE);
            }
            if (progress == 100) {
                showDownloaded();
            } else {
                selectView.setSelected(false);
            }
        }

        /**
         * Selecting forces the finished look with a visible marker; deselecting only clears the
         * marker's selected state.
         */
        public void setSelectedState(boolean selected) {
            if (selected) {
                nameText.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
                downloadIcon.setVisibility(View.GONE);
                selectView.setVisibility(View.VISIBLE);
            }
            selectView.setSelected(selected);
        }

        /**
         * Shows the name and hides progress and download icon, leaving the marker untouched.
         */
        public void showDownloaded() {
            nameText.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
            downloadIcon.setVisibility(View.GONE);
        }
    }
}
