/*
 * Lists either the art filters or the visible filters, chosen by filterType, as thumbnails with a
 * name, highlight, pro badge and rate lock. Taps go to an OnFilterClickListener, and the caller
 * moves the highlight with setSelectedPosition. Thumbnails come from three sources: a cancel icon
 * for filter id 0, bundled drawables for type-5 filters, and BannerHelper for the rest.
 * BannerHelper failures come back through VideoFilterImageCallback as a payload-1 change that
 * refreshes only the lock icon.
 */
package com.video.master.function.edit.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cs.bd.utils.DrawUtils;
import com.video.master.R;
import com.video.master.image.filter.FilterBean;
import com.video.master.image.filter.FilterManager;
import com.video.master.media.preview.BannerHelper;
import com.video.master.subscribe.PayManager;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.AutoSizeCompat;

public class VideoEditFilterAdapter extends RecyclerView.Adapter<VideoEditFilterAdapter.FilterViewHolder> {
    private List<FilterBean> filters = new ArrayList<>();
    Context context;
    private OnFilterClickListener listener;
    private int filterType;
    private BannerHelper filterLoader;
    private int selectedPosition;
    /**
     * Bundled previews for type-5 filters, indexed by adapter position minus one.
     */
    private int[] previewResIds = new int[]{R.drawable.img_smooth_toon, R.drawable.img_threshold_edge, R.drawable.img_emboss, R.drawable.img_kuwahara, R.drawable.img_sketch, R.drawable.img_posterize, R.drawable.img_3_3_convolution, R.drawable.img_sobel_edge};

    VideoEditFilterAdapter(Context context, int index, OnFilterClickListener listener, int filterType) {
        this.context = context;
        this.filterType = filterType;
        setupFilters(listener);
    }

    /**
     * Type 2 loads the art filters and their selection, and type 1 loads the visible filters with
     * FilterManager's selection; any other type leaves the list empty.
     */
    private void setupFilters(OnFilterClickListener listener) {
        this.filters.clear();
        int type = this.filterType;
        if (type == 2) {
            this.filters.addAll(FilterManager.getArtFilters());
            this.selectedPosition = FilterManager.getSelectedArtFilterPosition();
        } else if (type == 1) {
            this.filters.addAll(FilterManager.getVisibleFilters());
            this.selectedPosition = FilterManager.getSelectedIndex();
        }
        this.filterLoader = new BannerHelper(this.context);
        this.listener = listener;
    }

    private void showLockIcon(FilterViewHolder holder, FilterBean filterBean) {
        holder.lockView.setVisibility(filterBean.isLockForRate() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBindViewHolder(FilterViewHolder h, final int index) {
        FilterBean filterBean = this.filters.get(index);
        if (filterBean.isLocal()) {
            int resId = filterBean.getNameResId();
            h.nameView.setText(this.context.getResources().getString(resId));
        } else {
            h.nameView.setText(filterBean.getName());
        }

        h.bgView.setVisibility(index == selectedPosition ? View.VISIBLE : View.GONE);
        boolean pro = filterBean.isPro();
        pro = pro && PayManager.isSubscribed();
        h.proView.setVisibility(pro ? View.VISIBLE : View.GONE);
        h.lockView.setVisibility(filterBean.isLockForRate() ? View.VISIBLE : View.GONE);
        // Tapping the already highlighted item does nothing; highlight changes wait for
        // setSelectedPosition.
        h.thumbView.setOnClickListener(view -> {
            if (selectedPosition == index) {
                return;
            }
            VideoEditFilterAdapter.this.listener.onFilterClick(index);
        });
        // Filter id 0 shows a padded cancel icon on a solid background and skips preview loading.
        // The else branch restores padding and background, because recycled holders may still
        // carry the cancel look.
        if (filterBean.getFilterId() == 0) {
            int padding = DrawUtils.dip2px(25.0f);
            h.thumbView.setPadding(padding, padding, padding, padding);
            h.thumbView.setBackgroundColor(-5657941);
            h.thumbView.setImageResource(R.drawable.ic_filter_cancel);
            return;
        } else {
            h.thumbView.setPadding(0, 0, 0, 0);
            h.thumbView.setBackgroundColor(0);
        }
        int filterType = filterBean.getFilterType();
        // Type-5 filters use bundled drawables offset by one, so position 0 has no entry and
        // position 3 reads previewResIds[2].
        if (filterType == 5) {
            h.thumbView.setImageResource(this.previewResIds[index - 1]);
        } else {
            this.filterLoader.loadPreview(filterType, filterBean, new VideoFilterImageCallback(this, index, h));
        }
    }

    @Override
    public void onBindViewHolder(FilterViewHolder h, int index, List<Object> payloads) {
        // An empty payload list means a full bind. Integer payload 1, sent when a preview fails,
        // refreshes only the lock icon, and other integers do nothing; any non-integer payload
        // rebinds fully.
        if (payloads.isEmpty()) {
            onBindViewHolder(h, index);
        } else {
            Object payload = payloads.get(0);
            if (payload instanceof Integer) {
                if ((int) payload == 1) {
                    showLockIcon(h, this.filters.get(index));
                }
            } else {
                onBindViewHolder(h, index);
            }
        }
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // Resets global resource density through AutoSizeCompat before inflating, so item sizes
        // follow the app's adapted density.
        AutoSizeCompat.autoConvertDensityOfGlobal(parent.getResources());
        return new FilterViewHolder(
                LayoutInflater.from(this.context)
                        .inflate(R.layout.video_edit_filter_list_item, parent, false));
    }

    /**
     * Moves the flag and highlight from the current selection to position. Both rows are notified
     * and rebind after selectedPosition is updated. The current selectedPosition must be a valid
     * index into filters.
     */
    public void setSelectedPosition(int position) {
        this.filters.get(this.selectedPosition).setSelected(false);
        this.filters.get(position).setSelected(true);
        notifyItemChanged(position);
        notifyItemChanged(this.selectedPosition);
        this.selectedPosition = position;
    }

    class FilterViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbView;

        private View bgView;
        private TextView nameView;
        private View proView;
        private View lockView;

        FilterViewHolder(View itemView) {
            super(itemView);
            this.thumbView = itemView.findViewById(R.id.edit_filter_img);
            this.nameView = itemView.findViewById(R.id.edit_filter_tv);
            this.bgView = itemView.findViewById(R.id.edit_filter_img_bg);
            this.proView = itemView.findViewById(R.id.edit_filter_pro);
            this.lockView = itemView.findViewById(R.id.edit_filter_gp_lock);
        }
    }
}
