/*
 * Binds collage items from CollageTimeManager into list rows, in reverse order. Each row has a
 * thumbnail, a selection background, a timeline strip and a range seek bar limited to the
 * manager's overall range. Adapter positions run opposite to manager indices, and reversePosition
 * converts between the two. Dragging a bar on an unselected row selects it. Dragging a handle on
 * the selected row writes the new time to the manager and the item, then reports it through
 * TimeChangeListener. selectItem keeps exactly one row selected.
 */
package com.video.master.function.edit.collage;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.video.master.R;
import com.video.master.base.adapter.BaseAdapter;
import com.video.master.base.adapter.BaseViewHolder;
import com.video.master.function.edit.sticker.view.StickerDetailBg;
import com.video.master.function.edit.text.bean.TextBean;
import com.video.master.function.edit.trim.RangeSeekBar;

import java.util.Collections;

public class CollageTimeAdapter extends BaseAdapter<CollageTimeManager.Item, BaseViewHolder> {

    public interface TimeChangeListener {
        void onTimeChanged(boolean isStart, long cur, TextBean tag);

        void onItemSelected(int cur);
    }

    private TimeChangeListener listener;
    private CollageTimeManager.Range range;

    public CollageTimeAdapter(Context context) {
        // dataList is reversed in place, so adapter position 0 holds the manager's last item;
        // reversePosition maps it back.
        super(context, R.layout.ik, CollageTimeManager.getInstance().getItems());
        range = CollageTimeManager.getInstance().getRange();
        Collections.reverse(dataList);
    }

    @Override
    public void onItemChanged(int position) {
        super.onItemChanged(position);
        notifyItemChanged(position);
    }

    /**
     * Only rows whose selection actually changes are redrawn.
     */
    public void clearSelection() {
        for (int i = 0; i < getItemCount(); i++) {
            CollageTimeManager.Item item = dataList.get(i);
            if (item.isSelected()) {
                item.setSelected(false);
                notifyItemChanged(i);
            }
        }
    }

    @Override
    protected void convert(BaseViewHolder holder, CollageTimeManager.Item item, int position) {
        final ImageView ivThumb = (ImageView) holder.getView(R.id.atf);
        // A nonzero resource id takes priority over the file path as the thumbnail source.
        if (item.getTextBean().getResId() != 0) {
            Glide.with(context).load(item.getTextBean().getResId()).into(ivThumb);
        } else {
            Glide.with(context).load(item.getTextBean().getPath()).into(ivThumb);
        }
        if (item.isSelected()) {
            holder.setBackgroundRes(R.id.atg, R.color.lt);
        } else {
            holder.setBackgroundRes(R.id.atg, R.color.lq);
        }

        final StickerDetailBg deilBg = (StickerDetailBg) holder.getView(R.id.ate);
        deilBg.bindData(item, range);

        final RangeSeekBar seekBar = (RangeSeekBar) holder.getView(R.id.ath);
        long curMin, curMax;
        // Clamps the item's time into the bar's range. With range 1000–5000: an item at 500–800
        // gives 1000–1000, an item at 3000–7000 gives 3000–5000, and an item at 6000–7000 gives
        // 5000–5000.
        if (item.getTimeRange().getEnd() < range.getStart()) {
            curMin = range.getStart();
            curMax = range.getStart();
        } else if (item.getTimeRange().getStart() > range.getEnd()) {
            curMin = range.getEnd();
            curMax = range.getEnd();
        } else {
            curMin = (item.getTimeRange().getStart() < range.getStart() ? range : item.getTimeRange()).getStart();
            curMax = (item.getTimeRange().getEnd() > range.getEnd() ? range : item.getTimeRange()).getEnd();
        }
        // Bind-time copies that the listener compares against to tell whether a handle moved.
        final long start = curMin;
        final long end = curMax;
        seekBar.setRangeValues(range.getStart(), range.getEnd());
        seekBar.setSelectedMinValue(start);
        seekBar.setSelectedMaxValue(end);
        seekBar.setNotifyWhileDragging(true);
        seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeChangeListener<Long>() {

            @Override
            public void onRangeChanged(RangeSeekBar<?> bar, Long minValue, Long maxValue) {

                // Comparing Long with long unboxes, so the test is numeric. Unselected rows reach
                // the inner return only when nothing moved; unselected rows with moved values fall
                // to the else branch and become selected.
                if (item.isSelected() || (minValue == start && maxValue == end)) {
                    if (!item.isSelected()) {
                        return;
                    }
                    if (listener != null) {
                        // Only one end is applied per callback, and a moved start takes
                        // precedence. Each branch sends the full new start–end pair to the manager
                        // before updating the item.
                        if (minValue != start) {
                            CollageTimeManager.getInstance().updateStart(minValue, item.getTimeRange().getEnd());
                            listener.onTimeChanged(true, minValue, item.getTextBean());
                            item.setTime(minValue, item.getTimeRange().getEnd());
                        } else if (maxValue != end) {
                            CollageTimeManager.getInstance().updateStart(item.getTimeRange().getStart(), maxValue);
                            listener.onTimeChanged(false, maxValue, item.getTextBean());
                            item.setTime(item.getTimeRange().getStart(), maxValue);
                        } else {
                            return;
                        }
                    }
                    // The strip and handles are redrawn with the new values before the row is
                    // reselected.
                    deilBg.refresh(item);
                    seekBar.setSelectedMinValue(minValue);
                    seekBar.setSelectedMaxValue(maxValue);
                    selectItem(position);
                } else {
                    deilBg.refresh(item);
                    seekBar.setSelectedMinValue(minValue);
                    seekBar.setSelectedMaxValue(maxValue);
                    selectItem(position);
                    // The bounds check guards against a stale captured position after the list has
                    // changed.
                    if (listener != null && position >= 0 && position < getItemCount()) {
                        listener.onItemSelected(position);
                    }
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!item.isSelected()) {
                    selectItem(position);
                    CollageTimeManager.getInstance().setSelectedIndex(reversePosition(position));
                    if (listener != null && position >= 0 && position < getItemCount()) {
                        listener.onItemSelected(position);
                    }
                }
            }

        });

    }

    /**
     * With 5 items, adapter position 0 maps to manager index 4, and position 4 maps to index 0.
     */
    public int reversePosition(int position) {
        return getItemCount() - position - 1;
    }

    /**
     * Out-of-range positions are ignored. Otherwise the manager index is updated, the target row
     * is redrawn, and only previously selected rows are cleared.
     */
    public void selectItem(int position) {
        if (position < 0 || position >= dataList.size()) {
            return;
        }

        CollageTimeManager.getInstance().setSelectedIndex(reversePosition(position));

        for (int i = 0; i < getItemCount(); i++) {
            CollageTimeManager.Item item = dataList.get(i);

            if (position == i) {
                item.setSelected(true);
                notifyItemChanged(position);
            } else if (item.isSelected()) {
                item.setSelected(false);
                notifyItemChanged(i);
            }
        }
    }



    public void setListener(TimeChangeListener listener) {
        this.listener = listener;
    }
}
