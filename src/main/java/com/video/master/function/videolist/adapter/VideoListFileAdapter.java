/*
 * Binds a list of folder beans to RecyclerView rows, each showing the folder name, its video and
 * photo counts, and a thumbnail taken from the first entry of the folder's combined thumbnail
 * list. The adapter keeps its own copy of the list, which updateItems replaces wholesale before
 * rebinding every row. Row taps go to an optional click listener together with the adapter
 * position. A first entry of type 4 is loaded through VideoThumbLoader, any other type through
 * Glide with center-crop, and folders with no thumbnails get their image cleared.
 */
package com.video.master.function.videolist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.video.master.R;
import com.video.master.function.home.ThumbnailBean;
import com.video.master.function.videolist.bean.VideoPhotoFolderBean;
import com.video.master.function.videolist.glide.VideoThumbLoader;
import com.video.master.utils.log.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class VideoListFileAdapter extends RecyclerView.Adapter<VideoListFileAdapter.ViewHolder> {
    private List<VideoPhotoFolderBean> items;
    private Context context;
    private OnItemClickListener listener; // 点击事件监听器

    // 定义点击事件接口
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public VideoListFileAdapter(List<VideoPhotoFolderBean> items, Context context, OnItemClickListener listener) {
        // The list is copied, so later edits to the caller's list do not reach the rows without a
        // new updateItems call; a null argument makes the ArrayList constructor throw.
        this.items = new ArrayList<VideoPhotoFolderBean>(items);
        this.context = context;
        this.listener = listener;
    }

    @Nullable
    public VideoPhotoFolderBean getItem(int position) {
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_videolist_file, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final VideoPhotoFolderBean item = items.get(position);
        if(item!=null){
            holder.nameView.setText(item.getName());
            // 设置item点击事件
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The listener receives the position that was captured when this row was
                        // bound.
                        listener.onItemClick(v, position);
                    }
                }
            });

            holder.videoCountView.setText(String.valueOf(item.getVideos().size())); // 视频数量
            holder.photoCountView.setText(String.valueOf(item.getPhotos().size())); // 图片数量
            // Holders are recycled, so the pending Glide request and the old drawable are cleared;
            // otherwise a reused row could keep, or later receive, the previous folder's image.
            if(item.getAllThumbnails().isEmpty()){
                Glide.with(context).clear(holder.thumbnailView);
                holder.thumbnailView.setImageDrawable(null);
                return;
            }

            // 类型 4 的条目用专门的缩略图加载
            if(item.getAllThumbnails().get(0).getType() == 4){
                VideoThumbLoader.loadThumb(context, item.getAllThumbnails().get(0).getUri(), holder.thumbnailView);
            }else{
                BaseRequestOptions<RequestOptions> requestOptions = new RequestOptions();
                requestOptions.centerCrop();
                Glide.with(context).load(item.getAllThumbnails().get(0).getUri()).apply(requestOptions).into(holder.thumbnailView);
            }
        }

    }

    public void updateItems(List<VideoPhotoFolderBean> items) {

        // The list is copied again, and notifyDataSetChanged rebinds every visible holder against
        // the new copy.
        this.items = new ArrayList<VideoPhotoFolderBean>(items);
        notifyDataSetChanged(); // 调用此方法通知 RecyclerView 数据发生了变化，它会重新绑定所有 ViewHolder
        DebugLog.debug("VideoLIstActivity","notify data set change: "+this.items.size());
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Looks up the four child views once, when the row is inflated, so binding does not repeat the
     * findViewById calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnailView;
        public TextView nameView;
        public TextView videoCountView;
        public TextView photoCountView;
        public View itemView;
        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            thumbnailView = (ImageView) itemView.findViewById(R.id.iv_item_videolist_file_photo);
            nameView = (TextView) itemView.findViewById(R.id.tv_item_videolist_name);
            videoCountView = (TextView) itemView.findViewById(R.id.tv_item_videolist_number_video);
            photoCountView = (TextView) itemView.findViewById(R.id.tv_item_videolist_number_photo);
        }
    }
}
