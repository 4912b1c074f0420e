/*
 * Binds each timeline text item into a row that holds a background strip, a range seek bar and a
 * thumbnail. Every seek bar spans the shared outer range, and its thumbs start at the item's own
 * span clamped into that range. On a selected row, moving one thumb writes the new start or end
 * into the EditTimeline singleton, reports it to the listener and stores it on the item. On an
 * unselected row, a drag or a tap only selects the row. Adapter positions run in reverse of
 * EditTimeline indexes, and setRange and setStickerWidgets must both be called before the first
 * bind.
 */
package com.video.master.function.edit.text.adapter;

import android.view.View;
import android.widget.ImageView;

import com.video.master.R;
import com.video.master.base.adapter.BaseAdapter;
import com.video.master.base.adapter.BaseViewHolder;
import com.video.master.function.edit.data2.EditTimeline;
import com.video.master.function.edit.data2.StickerBinder;
import com.video.master.function.edit.text.view.TextDetailBg;
import com.video.master.function.edit.text.view.TextEditStickerWidget;
import com.video.master.function.edit.trim.RangeSeekBar;

import java.util.List;

public class TextDetailAdapter extends BaseAdapter<EditTimeline.EditTimelineItem, BaseViewHolder> {


    /**
     * Thumbnail sources looked up by the row's layout position and drawn into the row image by
     * imageLoader.
     */
    private List<TextEditStickerWidget> stickerWidgets;
    private StickerBinder imageLoader;

    private TextDetailListener listener;

    /**
     * Outer time span that every row's seek bar covers; convert reads it without a null check.
     */
    private EditTimeline.TimeRange range;

    protected TextDetailAdapter() {
        super(null, 0);
    }

    public void setRange(EditTimeline.TimeRange range) {
        this.range = range;
    }

    public void setStickerWidgets(List<TextEditStickerWidget> stickerWidgets, StickerBinder imageLoader) {
        this.stickerWidgets = stickerWidgets;
        this.imageLoader = imageLoader;
    }

    public void setListener(TextDetailListener listener) {
        this.listener = listener;
    }


    /**
     * Builds one row and installs drag and click handlers that capture this row's item, position
     * and starting thumb values.
     */
    @Override
    protected void convert(BaseViewHolder helper, final EditTimeline.EditTimelineItem item, final int position) {
        final TextDetailBg bg = (TextDetailBg) helper.getView(R.id.video_edit_text_detail_choose_bg);
        bg.setDetailWithRange(item, range);
        final RangeSeekBar<Long> seekBar = (RangeSeekBar<Long>) helper.getView(R.id.video_edit_text_detail_range_seek_bar);
        //计算选中区间，限制在总区间内
        long minLong;
        long maxLong;
        // Clamps the item span into range, for example range 1000–5000 with item 500–3000 gives
        // thumbs 1000 and 3000, while an item wholly before the range collapses both thumbs onto
        // 1000.
        if (item.getTimeRange().getEndTime() < range.getStartTime()) {
            minLong = range.getStartTime();
            maxLong = range.getStartTime();
        } else {
            if (item.getTimeRange().getStartTime() > range.getEndTime()) {
                minLong = range.getEndTime();
                maxLong = range.getEndTime();
            } else {
                minLong = item.getTimeRange().getStartTime() < range.getStartTime() ? range.getStartTime() : item.getTimeRange().getStartTime();
                maxLong = (item.getTimeRange().getEndTime() > range.getEndTime() ? range : item.getTimeRange()).getEndTime();
            }
        }
        // Handlers compare every later thumb position against these values fixed at bind time, not
        // against the previous drag.
        final long initialMin = minLong;
        final long initialMax = maxLong;

        //这里设置的是：RangeSeekbar的 最大值和最小值 ，（最小到最大）
        seekBar.setRangeValues(
                range.getStartTime(),
                range.getEndTime()
        );

        //这里设置的是：RangeSeekbar自带的Minvalue和MaxValue
        seekBar.setSelectedMinValue(initialMin);
        seekBar.setSelectedMaxValue(initialMax);

        // Makes the change listener fire continuously while a thumb is being dragged, so the
        // timeline follows the finger.
        seekBar.setNotifyWhileDragging(true);
        seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Long>() {
            @Override
            public void onValuesChanged(RangeSeekBar<?> bar, Long minValue, Long maxValue) {
                // A selected row takes the editing path. An unselected row whose thumbs still sit
                // at their starting values returns at once. An unselected row whose thumbs moved
                // falls to the selection branch.
                if (item.isEnabled() || minValue == initialMin && maxValue == initialMax) {
                    if (!item.isEnabled()) {
                        return;
                    }
                    if (listener != null) {
                        // A moved left thumb wins, for example initial 1000–3000 dragged to
                        // 1500–3000 reports left=true with 1500; when only the right thumb moved,
                        // the else path reports left=false.
                        if (minValue != initialMin) {
                            // 拖左相框
                            EditTimeline.getInstance().updateRange(minValue, item.getTimeRange().getEndTime());
                            listener.onRangeChanged(true, minValue, item.getTextBean().getId());
                            item.setTimeRange(minValue, item.getTimeRange().getEndTime());
                        } else {
                            if (maxValue == initialMax) {
                                return;
                            }
                            // 拖右相框
                            EditTimeline.getInstance().updateRange(item.getTimeRange().getStartTime(), maxValue);
                            listener.onRangeChanged(false, maxValue, item.getTextBean().getId());
                            item.setTimeRange(item.getTimeRange().getStartTime(), maxValue);
                        }
                    }
                    // Redraws the strip from the item, which may now hold the updated span, and
                    // puts the thumbs back to the values the bar reported.
                    bg.setDetail(item);
                    seekBar.setSelectedMinValue(minValue);
                    seekBar.setSelectedMaxValue(maxValue);
                    selectItem(position);
                } else {
                    // The drag on an unselected row only selects it; the item span and the
                    // timeline are left unchanged.
                    bg.setDetail(item);
                    seekBar.setSelectedMinValue(minValue);
                    seekBar.setSelectedMaxValue(maxValue);

                    selectItem(position);
                    if (listener != null && position >= 0 && position < getItemCount()) {
                        listener.onItemSelected(position);
                    }
                }
            }
        });
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //未选中时
                if (!item.isEnabled()) {
                    //选中当前特效
                    selectItem(position);
                    EditTimeline.getInstance().setCurrentIndex(toReversedPosition(position));
                    if (listener != null && position >= 0 && position < getItemCount()) {
                        listener.onItemSelected(position);
                    }
                }
            }
        });
        //设置缩略图
        ImageView headImg = (ImageView) helper.getView(R.id.video_edit_text_detail_img);
        // Uses the holder's layout position, so stickerWidgets must stay in the same order as the
        // adapter rows.
        imageLoader.bind(headImg, stickerWidgets.get(helper.getLayoutPosition()));
    }

    /**
     * Maps between adapter order and timeline order, for example with 5 items position 0 maps to 4
     * and position 4 maps to 0.
     */
    public int toReversedPosition(int position) {
        return getItemCount() - position - 1;
    }

    /**
     * Makes position the only enabled item and points the timeline's current index at it. It
     * refreshes the target row every time, plus any other row that was enabled, so at most a few
     * rows redraw.
     */
    public void selectItem(int position) {
        if (position < 0 || position >= data.size()) {  //如果position是无效值，直接返回。
            return;
        }
        EditTimeline.getInstance().setCurrentIndex(toReversedPosition(position));
        for (int index = 0; index < getItemCount(); index++) {
            EditTimeline.EditTimelineItem temp = data.get(index);
            if (position == index) {
                temp.setEnabled(true);
                notifyItemChanged(position);
            } else if (temp.isEnabled()) {
                temp.setEnabled(false);
                notifyItemChanged(index);
            }
        }
    }

    public interface TextDetailListener {

        void onItemSelected(int position);

        /**
         * left is true when the start moved and false when the end moved; value is the new time
         * and source is the text bean id.
         */
        void onRangeChanged(boolean left, long value, String source);

    }
}
