/*
 * Shows clips in a RecyclerView with an optional header and footer view around the items list, so
 * positions are converted between adapter and data indexes throughout. The selected clip is
 * tracked twice, by selectedPosition (a data index) and by each ClipItem's selected flag. Clicks
 * and drag moves update both, rebind the affected rows and push the new index to
 * VideoEditDataManager. Drag moves swap entries in items and in VideoEditDataManager together and
 * then report to ClipActionListener. Holders wrap either the header or footer view, or an inflated
 * single- or double-picture row chosen by view type.
 */
package com.video.master.function.edit.clip;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.VideoDecoder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.video.master.R;
import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.function.edit.view.DoublePicView;
import com.video.master.function.videolist.adapter.ActionModeListener;
import com.video.master.function.videolist.adapter.ItemTouchListener;
import com.video.master.utils.DensityUtils;
import com.video.master.utils.log.DebugLog;

import java.util.Collections;
import java.util.List;

/**
 * 剪辑列表适配器
 */
public class VideoClipListAdapter extends RecyclerView.Adapter<VideoClipListAdapter.ClipViewHolder> implements ItemTouchListener {
    private Context context;

    /**
     * Data index into items (header excluded) of the selected clip. onItemMove and the cover click
     * handler both index items with it, so it must point inside items whenever they run.
     */
    private int selectedPosition;

    private List<ClipItem> items;

    /**
     * Receives drag, reorder, selection and preview callbacks; it is called without a null check
     * everywhere except onActionModeStart.
     */
    private ClipActionListener listener;
    /**
     * Optional views at adapter position 0 and after the last clip; each one that is set adds one
     * to the count, and the header also shifts every clip position by one.
     */
    private View headerView;
    private View footerView;

    /**
     * Maps an items index to a RecyclerView position, adding one when a header takes position 0.
     */
    private int toAdapterPosition(int dataPosition) {
        return headerView != null ? dataPosition + 1 : dataPosition;
    }

    @Override
    public int getItemCount() {
        // Example: a header, three clips and a footer give 3 + 1 + 1 = 5 rows.
        return items.size() + (headerView == null ? 0 : 1) + (footerView == null ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        // View types are 0 header, 1 single clip, 2 footer and 3 double-picture clip. With a
        // header, three clips and a footer, position 0 is 0, positions 1..3 map to data 0..2 and
        // give 1 or 3, and position 4 is 2 because 4 >= 3 + 1.
        if (headerView != null && position == 0) {
            return 0;
        }
        if (footerView != null && position >= (items.size() + (headerView != null ? 1 : 0))) {
            return 2;
        }
        if (items.get(toDataPosition(position)).isDoublePic()) {
            return 3;
        }
        return 1;
    }

    /**
     * Inverse of toAdapterPosition; the header's own position 0 maps to -1.
     */
    public int toDataPosition(int adapterPosition) {
        return headerView != null ? adapterPosition - 1 : adapterPosition;
    }

    public static class SpacerViewHolder {
        public SpacerViewHolder(int length) {

        }
    }

    @Override
    public void onItemDismiss(int position) {
        // Here position is already a data index: it indexes items directly and is converted only
        // for the notification. Example: with clip 2 selected, removing clip 0 moves the selection
        // to 1.
        items.remove(position);
        // The selection follows its clip down one, or moves to the new last clip when it was the
        // removed last one, so that it stays within items.
        if (selectedPosition > position || selectedPosition == items.size()) {
            selectedPosition--;
        }
        notifyItemRemoved(toAdapterPosition(position));
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Both positions arrive as adapter positions and are turned into data indexes before items
        // is touched.
        fromPosition = toDataPosition(fromPosition);
        toPosition = toDataPosition(toPosition);

        // The old selection is cleared before the swap, while selectedPosition still names the
        // clip that holds the flag.
        items.get(selectedPosition).setSelected(false);
        notifyItemChanged(toAdapterPosition(selectedPosition));

        // Only the two entries trade places, and clips between them don't shift. The clip that now
        // sits at toPosition becomes the selected one.
        Collections.swap(items, fromPosition, toPosition);
        selectedPosition = toPosition;
        notifyItemMoved(toAdapterPosition(fromPosition), toAdapterPosition(toPosition));

        items.get(selectedPosition).setSelected(true);
        notifyItemChanged(toAdapterPosition(selectedPosition));

        // The editor's clip data is swapped with the same data indexes so it keeps the list's
        // order, and then its progress moves to the selected clip.
        VideoEditDataManager.getInstance().swapClips(fromPosition, toPosition);

        VideoEditDataManager.getInstance().updateProgress(selectedPosition);

        // The listener gets data indexes. The method always returns true.
        listener.onItemReorder(fromPosition, toPosition);
        return true;
    }

    /**
     * Holder for every view type; child views are looked up only for clip rows.
     */
    class ClipViewHolder extends RecyclerView.ViewHolder implements ActionModeListener {
        private ImageView thumbnail;
        private View cover;
        private View selectView;
        private TextView lengthText;

        private AnimatorSet scaleAnimator = new AnimatorSet();
        private float scaleFactor = 1.05f;
        private View maskView;

        public ClipViewHolder(View itemView) {
            super(itemView);

            // Header and footer views have no clip children, so their fields stay null.
            // onBindViewHolder returns early for those types before it uses them.
            if (itemView == headerView || itemView == footerView) {
                return;
            }

            thumbnail = (ImageView) itemView.findViewById(R.id.clip_list_item_type_iv);
            cover = itemView.findViewById(R.id.clip_list_item_cover);
            selectView = itemView.findViewById(R.id.clip_list_item_select);
            lengthText = (TextView) itemView.findViewById(R.id.clip_list_item_length);
            maskView = itemView.findViewById(R.id.clip_list_item_mask);
        }

        @Override
        public void onActionModeStart() {
            // Entering action mode shrinks the row from scaleFactor to normal size over 200 ms and
            // tells the listener an item was selected.
            scaleAnimator.playTogether(ObjectAnimator.ofFloat(this.itemView, "scaleX", scaleFactor, 1f),
                    ObjectAnimator.ofFloat(this.itemView, "scaleY", scaleFactor, 1f));
            scaleAnimator.setDuration(200);
            scaleAnimator.start();
            if (listener != null) {
                listener.onItemSelected();
            }
        }

        @Override
        public void onActionModeEnd() {
            // Leaving action mode grows the row from normal size to scaleFactor, the reverse of
            // onActionModeStart.
            scaleAnimator.playTogether(ObjectAnimator.ofFloat(this.itemView, "scaleX", 1f, scaleFactor),
                    ObjectAnimator.ofFloat(this.itemView, "scaleY", 1f, scaleFactor));
            scaleAnimator.setDuration(200);
            scaleAnimator.start();
        }

        public void bindMedia(ClipItem clipItem) {
            // An ImageView cover takes one path. Any other cover is cast to DoublePicView and
            // takes paths[0] and paths[1], so those items need two paths.
            if (cover instanceof ImageView) {
                if (clipItem.isVideo()) {
                    // Videos show the frame at the clip's timestamp. The application context ties
                    // these Glide loads to the application's lifecycle rather than to a screen's.
                    RequestOptions options = new RequestOptions().frame(clipItem.getTimestamp()).centerCrop().set(VideoDecoder.FRAME_OPTION, 2).dontAnimate();
                    Glide.with(context.getApplicationContext()).load(clipItem.getPaths()[0]).apply(options).into((ImageView) cover);
                } else {
                    Glide.with(context.getApplicationContext()).load(clipItem.getPaths()[0]).apply(new RequestOptions().centerCrop()).into((ImageView) cover);
                }
            } else {
                ((DoublePicView) cover).setPaths(clipItem.getPaths()[0], clipItem.getPaths()[1]);
            }
        }

        public void bindLength(String length) {
            // A null or empty length hides the label with GONE, so it takes no space.
            if (!TextUtils.isEmpty(length)) {
                lengthText.setVisibility(View.VISIBLE);
                lengthText.setText(length);
            } else {
                lengthText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBindViewHolder(final ClipViewHolder holder, int position) {
        // Header and footer rows carry no clip data, so binding stops there.
        if (getItemViewType(position) == 0) {
            return;
        } else if (getItemViewType(position) == 2) {
            return;
        }

        final ClipItem clip = items.get(toDataPosition(position));

        // The small type icon shows whether the clip is a video or a photo.
        if (clip.isVideo()) {
            Glide.with(context.getApplicationContext()).load(R.drawable.clip_list_item_type_video).apply(new RequestOptions().centerCrop()).into(holder.thumbnail);
        } else {
            Glide.with(context.getApplicationContext()).load(R.drawable.clip_list_item_type_photo).apply(new RequestOptions().centerCrop()).into(holder.thumbnail);
        }

        holder.bindMedia(clip);
        // Selected rows show the selection view and hide the mask; other rows do the opposite.
        holder.selectView.setVisibility(clip.isSelected() ? View.VISIBLE : View.GONE);
        holder.maskView.setVisibility(clip.isSelected() ? View.GONE : View.VISIBLE);
        holder.bindLength(clip.getLength());
        holder.cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind time, because
                // drags can move the holder after binding.
                int clickPosition = toDataPosition(holder.getLayoutPosition());
                if (clickPosition == selectedPosition) {
                    return;
                }

                // Deselects the old clip and selects the clicked one, then moves selectedPosition
                // and the editor's progress to it.
                items.get(selectedPosition).setSelected(false);
                notifyItemChanged(toAdapterPosition(selectedPosition));

                items.get(clickPosition).setSelected(true);
                notifyItemChanged(toAdapterPosition(clickPosition));
                selectedPosition = clickPosition;
                VideoEditDataManager.getInstance().updateProgress(clickPosition);
                try {
                    int center[] = new int[2];
                    holder.cover.getLocationOnScreen(center);
                    int screenW = DensityUtils.getScreenWidth(context.getApplicationContext());
                    // The offset is the cover's horizontal center minus the screen's center.
                    // Example: screen 1080, left edge 700, width 200 gives 700 - 540 + 100 = 260,
                    // so a positive value means right of center.
                    listener.onItemPreview(center[0] - screenW / 2 + holder.cover.getWidth() / 2, clickPosition, clip.isVideo());
                } catch (Exception e) {
                    // A failure here is only logged, and the selection change above has already
                    // been applied.
                    DebugLog.debug("tomlove", "VideoClipListAdapter - onClick: " + e);
                }

            }
        });

        holder.cover.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.startDrag(holder);
                // Returning false leaves the long click unconsumed after the drag starts.
                return false;
            }

        });
    }

    @Override
    public void onBindViewHolder(@NonNull ClipViewHolder holder, int position, @NonNull List<Object> payloads) {
        // No payloads means a full bind. A first payload of Integer 100 rebinds the cover media
        // and the length text from the current item, and later payloads are not inspected.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            Object payload = payloads.get(0);
            if (payload instanceof Integer && (Integer) payload == 100) {
                ClipItem item = items.get(toDataPosition(position));
                holder.bindMedia(item);
                holder.bindLength(item.getLength());
            }
        }
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public VideoClipListAdapter.ClipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header and footer types reuse the given views. Type 3 inflates the double-picture row
        // and every other type the single row, with attachToRoot false so the RecyclerView
        // attaches the row itself.
        if (headerView != null && viewType == 0) {
            return new ClipViewHolder(headerView);
        }
        if (footerView != null && viewType == 2) {
            return new ClipViewHolder(footerView);
        }
        if (viewType == 3) {
            return new ClipViewHolder(LayoutInflater.from(context).inflate(R.layout.fragment_clip_list_item_double, parent, false));
        }
        return new ClipViewHolder(LayoutInflater.from(context).inflate(R.layout.fragment_clip_list_item, parent, false));
    }

    /**
     * Posted after a theme was applied to the clips, with the theme's id.
     */
    public static class ThemeChangedEvent {
        private final int themeId;

        public ThemeChangedEvent(int themeId) {
            this.themeId = themeId;
        }
    }
}
