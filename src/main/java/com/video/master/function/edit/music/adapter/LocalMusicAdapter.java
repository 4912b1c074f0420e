/*
 * Shows the AudioEntry list for LocalMusicChooseActivity. Each row shows the title and the
 * duration, and a rotating indicator spins while the entry's mIsSelected is set. Row clicks are
 * forwarded with their position to OnItemClickListener, which is the activity. The activity
 * changes the flags on the shared list and calls notifyDataSetChanged to redraw.
 */
package com.video.master.function.edit.music.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.video.master.R;
import com.video.master.audio.AudioEntry;
import com.video.master.function.edit.music.activity.LocalMusicChooseActivity;
import com.video.master.function.edit.music.view.MusicPlayingRotateView;
import com.video.master.function.edit.view.AutoScaleFitTextView;

import java.util.ArrayList;
import java.util.List;

public class LocalMusicAdapter extends RecyclerView.Adapter<LocalMusicAdapter.ItemViewHolder> {

    private LayoutInflater inflater;

    private List<AudioEntry> entries = new ArrayList<>();

    private LocalMusicChooseActivity activity;

    private OnItemClickListener musicPlayerListener;

    public LocalMusicAdapter(LocalMusicChooseActivity localMusicChooseActivity) {
        this.activity = localMusicChooseActivity;
        this.inflater = LayoutInflater.from(localMusicChooseActivity);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder viewHolder, final int position) {
        // getItemViewType returns 0 for every position, so every row binds through this branch.
        switch (getItemViewType(position)) {
            case 0:
                AudioEntry entry = entries.get(position);
                viewHolder.durationView.setText(entry.getDurationInTimeFormat());
                // INVISIBLE keeps the duration's space in the layout while the spinning indicator
                // marks the selected entry.
                viewHolder.durationView.setVisibility(entry.mIsSelected ? View.INVISIBLE : View.VISIBLE);
                if (entry.mIsSelected) {
                    viewHolder.rotateView.startRotate();
                } else {
                    viewHolder.rotateView.stopRotate();
                }
                viewHolder.itemView.setSelected(entry.mIsSelected);
                viewHolder.titleView.setText(entry.title);
                // The position captured at bind time is the index the activity uses into its own
                // audioEntries.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (musicPlayerListener != null) {
                            musicPlayerListener.onItemClick(v, position);
                        }
                    }
                });
                break;
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                return new ItemViewHolder(inflater.inflate(R.layout.local_music_chooser_item, parent, false));
            default:
                // This layout is used only for a non-zero view type.
                return new ItemViewHolder(inflater.inflate(R.layout.layout_inner_ad_item, parent, false));
        }
    }

    /**
     * A null list is ignored and the previous rows stay. Otherwise the list itself is kept, not
     * copied, so later flag changes by the activity show on the next notify.
     */
    public void setEntries(List<AudioEntry> entries) {
        if (entries == null) {
            return;
        }
        this.entries = entries;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener musicPlayerListener) {
        this.musicPlayerListener = musicPlayerListener;
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        AutoScaleFitTextView durationView;
        MusicPlayingRotateView rotateView;
        TextView titleView;

        ItemViewHolder(View itemView) {
            super(itemView);
            this.durationView = (AutoScaleFitTextView) itemView.findViewById(R.id.tv_local_music_duration);
            this.rotateView = (MusicPlayingRotateView) itemView.findViewById(R.id.iv_local_music_play_rotate);
            this.titleView = (TextView) itemView.findViewById(R.id.tv_local_music_name);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
