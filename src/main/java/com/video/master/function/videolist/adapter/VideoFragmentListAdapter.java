/*
 * Backs the selectable video and image grid. It keeps its own copy of the ThumbnailBean list and
 * can add a header row at position 0 and a footer row at the end while the edit bar or ad is
 * shown, so view positions can differ from list indexes. Each item row loads a thumbnail, toggles
 * multi-selection within the host activity's limit and reports it through OnItemActionListener, or
 * checks the file and opens a preview. setFooterVisible stores the list geometry, and the
 * FooterViewHolder built in onCreateViewHolder is laid out from it, with a spacer that pushes the
 * footer to the screen bottom when the content is short.
 */
package com.video.master.function.videolist.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cs.bd.utils.ToastUtils;
import com.video.master.R;
import com.video.master.ad.view.ChooseInnerAdViewHolder;
import com.video.master.application.WowApplication;
import com.video.master.function.edit.EditStatistics;
import com.video.master.function.home.ThumbnailBean;
import com.video.master.function.shot.ShootStatistics;
import com.video.master.function.videolist.VideoListFragmentActivity;
import com.video.master.function.videolist.VideoListPreviewActivity;
import com.video.master.function.videolist.glide.VideoThumbLoader;
import com.video.master.ui.ThrottledClickListener;
import com.video.master.utils.DensityUtils;
import com.video.master.utils.FormatUtil;
import com.video.master.utils.MediaUtil;
import com.video.master.utils.ToastUtils2;
import com.video.master.utils.file.FileUtils2;
import com.video.master.utils.log.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 视频列表的adapter
 */
public class VideoFragmentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Owned by the adapter. The constructor and setItems copy into it, so changes to a caller's
     * list are not seen until setItems is called again.
     */
    private List<ThumbnailBean> items;

    private LayoutInflater inflater;

    private Context context;

    /**
     * 广告区域高度
     */
    private int adHeight;
    /**
     * 编辑菜单区域高度
     */
    private int editBarHeight;

    /**
     * A footer row exists while adVisible or editBarVisible is true, and hasHeader adds a row at
     * position 0. getItemCount, getItemViewType and every position shift read these flags.
     */
    private boolean adVisible = false;
    private boolean editBarVisible = false;
    private boolean hasHeader = false;

    /**
     * Pixel sizes computed once in the constructor. VideoHolder uses thumbnailHeight and spacing
     * as padding for its tap area.
     */
    private int columnWidth;
    private int spacing;
    private int thumbnailHeight;
    private int screenHeight;
    private OnItemActionListener footerListener;

    /**
     * Holds the most recently created footer holder, set in onCreateViewHolder. updateFooterLayout
     * does nothing while it is null.
     */
    private FooterViewHolder footerHolder;


    /**
     * Geometry last passed to setFooterVisible, kept so that binding the footer row later can
     * repeat the same layout.
     */
    private int recyclerTop;
    /**
     * recyclerView高度
     */
    private int listHeight;
    private int listOffset;
    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder and the span
     * lookup.
     */
    private static final int VIEW_TYPE_ITEM = 1000;
    private static final int VIEW_TYPE_FOOTER = 2000;
    private static final int VIEW_TYPE_HEADER = 3000;


    public VideoFragmentListAdapter(Context context, List<ThumbnailBean> items, OnItemActionListener footerListener, int selectLength) {
        // Copies into a fresh list, so the adapter never holds the caller's list itself.
        this.items = new ArrayList<>();
        this.context = context;
        this.items.addAll(items);
        this.footerListener = footerListener;

        columnWidth = DensityUtils.getGridItemSize(context, 8, 3);
        spacing = DensityUtils.dip2px(context, 10.0f);
        // Clamped at zero so a narrow column cannot give negative padding. For example, a 360 px
        // column, 22 dp of 66 px and a spacing of 30 px give 150 - 66 - 30 = 54.
        thumbnailHeight = Math.max((int) (columnWidth / 2.4f - DensityUtils.dip2px(context, 22.0f) - spacing), 0);

        this.inflater = LayoutInflater.from(context);
        this.adHeight = context.getResources().getDimensionPixelSize(R.dimen.app_inner_ad_height_all);
        this.editBarHeight = context.getResources().getDimensionPixelSize(R.dimen.video_select_bottom_edit_bar);
        this.screenHeight = DensityUtils.getScreenHeight(context);
        DensityUtils.dip2px(context, 2.0f);
    }

    public int getSelectedCount() {
        // The selection count lives in the host activity. Any other host reports zero selected.
        if (context instanceof VideoListFragmentActivity) {
            return ((VideoListFragmentActivity) context).getSelectedCount();
        } else {
            return 0;
        }
    }

    public int getSelectionLimit() {
        // Stays Integer.MAX_VALUE when the host is not VideoListFragmentActivity, so the limit is
        // never reached. A value of -1 from the activity makes both click handlers skip the check.
        int SELECT_PHOTO_MAX = Integer.MAX_VALUE;
        if (context instanceof VideoListFragmentActivity) {
            SELECT_PHOTO_MAX = ((VideoListFragmentActivity) context).getSelectLimit();
        }
        return SELECT_PHOTO_MAX;
    }


    public void setFooterVisible(final boolean visible, int recyclverTop, int listHeight, int listOffset) {
        // Only a change in the edit bar state does anything. A repeated call with the same value
        // also keeps the old geometry.
        if (editBarVisible == visible)
            return;
        this.recyclerTop = recyclverTop;
        this.listHeight = listHeight;
        this.listOffset = listOffset;

        // A footer row already in the list is counted inside the measured sizes, so its height is
        // taken off both, floored at zero. For example, a 1200 px list with a 200 px footer
        // becomes 1000.
        if (adVisible || editBarVisible) {
            if (footerHolder != null) {
                this.listHeight = Math.max(listHeight - footerHolder.itemView.getHeight(), 0);
                this.listOffset = Math.max(listOffset - footerHolder.itemView.getHeight(), 0);
            }
        }

        // The flag must change before the layout update and the notify calls, because both read it
        // through getItemCount.
        editBarVisible = visible;
        updateFooterLayout(recyclverTop, this.listHeight, this.listOffset);

        // With no ad and no header, 9 videos give a count of 10 after showing, so the footer is
        // inserted at 9. After hiding, the count is 9, which is the old footer's index, so
        // position 9 is removed.
        if (visible) {
            notifyItemInserted(getItemCount() - 1);
        } else {
            notifyItemRemoved(getItemCount());
        }
    }

    /**
     * 更新footerView
     */
    private void updateFooterLayout(int recyclerTop, final int listHeight, final int recyclerPaddingOfTop) {
        // Runs only once onCreateViewHolder has built a footer. The child views' visibility
        // records the state last applied, so an unchanged state returns without a relayout.
        if (footerHolder == null) {
            return;
        }

        boolean oldAdVisible = footerHolder.adHolder.getVisibility() == View.VISIBLE;
        boolean oldEditBarVisible = footerHolder.editBarHolder.getVisibility() == View.VISIBLE;
        if (oldAdVisible == this.adVisible && oldEditBarVisible == this.editBarVisible) {
            //状态未改变，泽不刷新
            return;
        }
        // Neither part is shown, so the spacer collapses to zero and every footer part is hidden.
        if (!editBarVisible && !adVisible) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) footerHolder.emptyView.getLayoutParams();
            params.height = 0;
            footerHolder.emptyView.setLayoutParams(params);

            footerHolder.editBarHolder.setVisibility(View.GONE);
            footerHolder.adHolder.setVisibility(View.GONE);
            footerHolder.emptyView.setVisibility(View.GONE);
        } else {
            footerHolder.editBarHolder.setVisibility(editBarVisible ? View.VISIBLE : View.GONE);
            footerHolder.adHolder.setVisibility(adVisible ? View.VISIBLE : View.GONE);

            DebugLog.debug("VideoListAdapter", "onClick---addFootView-----recyclerTop=" + recyclerTop);
            DebugLog.debug("VideoListAdapter", "onClick---addFootView-----getHeight=" + listHeight);
            DebugLog.debug("VideoListAdapter", "onClick---addFootView-----adViewHolder.itemView.getHeight()=" + footerHolder.itemView.getHeight());


            // Total height of the parts being shown, taken from the dimension resources read in
            // the constructor.
            int showViewHeight = 0;
            if (adVisible) {
                showViewHeight += adHeight;
            }

            if (editBarVisible) {
                showViewHeight += editBarHeight;
            }

            // If offset, top and footer parts fit on screen, the spacer fills the gap. For
            // example, a 1920 screen, top 200, list 1000, offset 300 and edit bar 150: 650 < 1920,
            // so the spacer is 1920 - 200 - 1000 - 150 = 570.
            if (recyclerPaddingOfTop + recyclerTop + showViewHeight < screenHeight) {
                DebugLog.debug("VideoListAdapter", "列表内容过少无需滑动，故将内容置于底部");
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) footerHolder.emptyView.getLayoutParams();
                params.height = screenHeight - recyclerTop - listHeight - showViewHeight;
                DebugLog.debug("VideoListAdapter", "onClick---addFootView-----params.height=" + params.height);
                DebugLog.debug("VideoListAdapter", "onClick---addFootView-----showHeight=" + showViewHeight);
                DebugLog.debug("VideoListAdapter", "onClick---addFootView-----adViewHolder.itemView.getHeight()=" + footerHolder.itemView.getHeight());
                footerHolder.emptyView.setLayoutParams(params);
                footerHolder.emptyView.setVisibility(View.VISIBLE);
            } else {
                // Otherwise the content is taller than the screen, so the footer follows the last
                // row with no spacer.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) footerHolder.emptyView.getLayoutParams();
                params.height = 0;
                footerHolder.emptyView.setLayoutParams(params);
                footerHolder.emptyView.setVisibility(View.GONE);
            }

            if (adVisible) {
                // The ad views are set up again each time a state change leaves the ad shown.
                showInnerAd(footerHolder.adHolder);
            }
        }
    }

    private void showInnerAd(View adView) {
        DebugLog.debug("VideoListAdapter", "拿到广告数据，展示广告");
        // The container may be absent, in which case the ad layout is inflated with no parent.
        RelativeLayout adContainer = adView.findViewById(R.id.rl_inner_ad_container);
        if (adContainer != null) {
            DebugLog.debug("VideoListAdapter", "不为空");
        }

        View adLayout = LayoutInflater.from(context).inflate(R.layout.video_list_ad_container, adContainer, false);
        ImageView adIconView = adLayout.findViewById(R.id.iv_inner_ad_icon);
        TextView adTitle = adLayout.findViewById(R.id.tv_inner_ad_title);
        TextView adContentView = adLayout.findViewById(R.id.tv_inner_ad_desc);
        TextView adConfirmBtn = adLayout.findViewById(R.id.btn_inner_ad_confirm);
        // The close button reports through the listener, and does nothing when none was given.
        adLayout.findViewById(R.id.iv_inner_ad_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (footerListener != null) {
                    footerListener.onAdCloseClick();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // List size, plus one footer row while the ad or edit bar is shown, plus one header row.
        // For example, 9 items with the edit bar and a header give 11.
        int count = items.size();
        if (adVisible || editBarVisible) {
            count++;
        }
        if (hasHeader) {
            count++;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // The header takes position 0 and the footer takes the last position while shown. Every
        // other position is a media item.
        if (position == 0 && hasHeader) {
            return VIEW_TYPE_HEADER;
        } else if (position == getItemCount() - 1 && (adVisible || editBarVisible)) {
            return VIEW_TYPE_FOOTER;
        } else {
            return VIEW_TYPE_ITEM;
        }
    }

    public void setItems(List<ThumbnailBean> items) {
        // Replaces the contents in place and redraws everything. The header and footer flags are
        // left unchanged.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
        DebugLog.error("VideoListAdapter", "notify data set change: " + this.items.size());
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        // Only a grid needs a span lookup. The footer spans the whole row so it sits below the
        // cells, while every other row, the header included, takes one cell.
        if (lm instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) lm;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (getItemViewType(position) == VIEW_TYPE_FOOTER) {
                        return gridLayoutManager.getSpanCount();
                    }
                    return 1;
                }
            });
        }
    }

    /**
     * @param payloads A non-null list of merged payloads. Can be empty list if requires full
     *                 update.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // An empty payload list means a full rebind.
        if (payloads.isEmpty()) onBindViewHolder(holder, position);
        else {

            // Only the first payload is read. Integer 100 refreshes just the duration label, any
            // other Integer does nothing, and any other object triggers a full rebind.
            Object object = payloads.get(0);
            if (object instanceof Integer) {
                if ((int) object == 100) {
                    if (holder instanceof VideoHolder) {
                        VideoHolder videoHolder = (VideoHolder) holder;
                        // Type 4 items show their duration text and all others hide it, as in the
                        // full bind.
                        if (items.get(position).getType() == 4) {
                            videoHolder.durationText.setVisibility(View.VISIBLE);
                            videoHolder.durationText.setText(items.get(position).getDurationText());
                        } else {
                            videoHolder.durationText.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                onBindViewHolder(holder, position);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View view = inflater.inflate(R.layout.main_activity_gallery_item, parent, false);
            return new VideoHolder(view);
        } else if (viewType == VIEW_TYPE_FOOTER) {
            // Kept in a field so setFooterVisible can lay out the footer again without a rebind.
            // Only the latest footer holder is kept.
            footerHolder = new FooterViewHolder(inflater.inflate(R.layout.main_activity_gallery_video_footer, parent, false));
            return footerHolder;
        } else {
            // Any other type, which getItemViewType gives only for the header, gets a
            // ChooseInnerAdViewHolder.
            RecyclerView.ViewHolder ViewHolder = new ChooseInnerAdViewHolder(parent);
            return ViewHolder;
        }

    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VideoHolder) {
            final VideoHolder videoHolder = (VideoHolder) holder;
            // Turns the adapter position into a list index by skipping the header row.
            if (hasHeader && position > 0) {
                position--;
            }
            final ThumbnailBean item = items.get(position);

            // Type 4 items load through VideoThumbLoader and show a duration. Others load
            // center-cropped with Glide and hide it. Both branches set the label's visibility
            // because a recycled holder keeps its last state.
            if (item.getType() == 4) {
                VideoThumbLoader.loadThumb(context, item.getUri(), videoHolder.thumbnail);
                videoHolder.durationText.setVisibility(View.VISIBLE);
                videoHolder.durationText.setText(item.getDurationText());
            } else {
                RequestOptions requestOptions = new RequestOptions();
                requestOptions.centerCrop();
                Glide.with(context)
                    .load(item.getUri())
                    .apply(requestOptions)
                    .into(videoHolder.thumbnail);
                videoHolder.durationText.setVisibility(View.GONE);
            }

            // The checkbox and overlay are reset from the bean for the same reason.
            videoHolder.checkBox.setChecked(item.isMultiSelected());
            videoHolder.overlay.setVisibility(item.isMultiSelected() ? View.VISIBLE : View.GONE);

            videoHolder.selectedBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time because rows may have shifted since
                    // binding. NO_POSITION means the row is not currently placed.
                    int pos = videoHolder.getLayoutPosition();
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    if (hasHeader && pos > 0) pos--;

                    final ThumbnailBean current = items.get(pos);
                    // An unselectable bean is refused with a toast, after the video's width and
                    // height are reported to the edit statistics.
                    if (!current.isCanSelect()) {
                        MediaUtil.VideoInfo videoInfo = MediaUtil.getVideoInfo(item.getPath());
                        EditStatistics.reportSelectFail(videoInfo.getWidth() + "*" + videoInfo.getHeight());
                        ToastUtils2.showToast(WowApplication.getApplication(), WowApplication.getApplication().getResources().getString(R.string.video_too_large));
                        return;
                    }

                    int SELECT_PHOTO_MAX = getSelectionLimit();
                    // A limit of -1 skips the check, and deselecting is always allowed because
                    // only unselected items are checked. With a limit of 3 and 3 selected, tapping
                    // an unselected item shows the limit toast, while tapping a selected one
                    // clears it.
                    if (SELECT_PHOTO_MAX != -1 && !current.isMultiSelected() && getSelectedCount() >= SELECT_PHOTO_MAX) {
                        if (SELECT_PHOTO_MAX == 1) {
                            ToastUtils2.showToast(context, R.string.select_photo_limit_one);
                        } else {
                            String photoSelectLimit = context.getResources().getString(R.string.select_photo_limit);
                            String formatString = String.format(Locale.ENGLISH, photoSelectLimit, String.valueOf(SELECT_PHOTO_MAX));
                            ToastUtils2.showToast(context, formatString);
                        }
                        return;
                    }

                    // The bean is flipped first, so the checkbox, the overlay and the listener all
                    // read the new state. The listener gets the list index, not the adapter
                    // position.
                    current.setMultiSelected(!current.isMultiSelected());
                    videoHolder.checkBox.setChecked(current.isMultiSelected());
                    videoHolder.overlay.setVisibility(current.isMultiSelected() ? View.VISIBLE : View.GONE);
                    if (footerListener != null) footerListener.onItemCheckChanged(pos, current.isMultiSelected());
                }
            });

            // Thumbnail taps arrive through onSafeClick and open a preview only after the limit
            // and file checks below.
            videoHolder.thumbnail.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onSafeClick(View view) {
                    int position = videoHolder.getLayoutPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    int pos = position;
                    if (hasHeader && pos > 0) pos--;
                    final ThumbnailBean item = items.get(pos);
                    int SELECT_PHOTO_MAX = getSelectionLimit();
                    // Unlike the checkbox tap, this check does not exempt selected items, so once
                    // the count reaches the limit no preview opens.
                    if (SELECT_PHOTO_MAX != -1 && getSelectedCount() >= SELECT_PHOTO_MAX) {
                        if (SELECT_PHOTO_MAX == 1) {
                            ToastUtils2.showToast(context, R.string.select_photo_limit_one);
                        } else {
                            String photoSelectLimit = context.getResources().getString(R.string.select_photo_limit);
                            String formatString = String.format(Locale.ENGLISH, photoSelectLimit, String.valueOf(SELECT_PHOTO_MAX));
                            ToastUtils2.showToast(context, formatString);
                        }
                        return;
                    }

                    final Uri uri = item.getUri();

                    if (item.getType() == 4) {
                        long videoSize = item.getSize();
                        // The duration is read as MP4 first and looked up a second way when that
                        // gives 0.
                        long duration = MediaUtil.getMp4DurationMs(context, uri);
                        if (duration == 0) {
                            duration = MediaUtil.retrieveDurationFromUri(context, uri);
                        }
                        String filePath = FileUtils2.getPathFromUri(context, uri);
                        // An inaccessible file shows the open error and reports its path,
                        // formatted size and duration.
                        if (!FileUtils2.canAccess(context, uri)) {
                            ToastUtils.makeEventToast(context, context.getString(R.string.video_list_open_file_error), false);
                            ShootStatistics.reportGalleryOpenError(filePath, FormatUtil.formatSize(videoSize).toString(), duration, "");
                        } else {
                            // Files under 10 * 1024 = 10240 bytes, or with zero duration, are
                            // refused. For example, a 9000 byte clip fails even when it is
                            // readable.
                            if (videoSize < 10 * 1024 || duration == 0) {
                                ToastUtils.makeEventToast(context, context.getString(R.string.video_list_open_file_error), false);
                                ShootStatistics.reportGalleryOpenError(filePath, FormatUtil.formatSize(videoSize).toString(), duration, "");
                            } else {
                                // The preview receives the bean's selection flags, plus true for
                                // type 4 items and false for the others.
                                VideoListPreviewActivity.startPreview((Activity) context, item.getUri(), item.isMultiSelected(), item.isCanSelect(), true);
                            }
                        }
                    } else {
                        // Other types need only the access check before the preview opens.
                        if (!FileUtils2.canAccess(context, uri)) {
                            ToastUtils.makeEventToast(context, context.getString(R.string.video_list_open_file_error), false);
                        } else {
                            VideoListPreviewActivity.startPreview((Activity) context, item.getUri(), item.isMultiSelected(), item.isCanSelect(), false);
                        }
                    }
                }
            });
        } else if (holder instanceof FooterViewHolder) {
            // Binding the footer applies the stored geometry again, which matters when the holder
            // was created after setFooterVisible ran and found no holder.
            updateFooterLayout(recyclerTop, listHeight, listOffset);
        } else if (holder instanceof ChooseInnerAdViewHolder) {
            ChooseInnerAdViewHolder innerAdViewHolder = (ChooseInnerAdViewHolder) holder;
        }
    }

    /**
     * Holds the spacer, ad and edit bar parts that updateFooterLayout shows, hides and sizes.
     */
    private final class FooterViewHolder extends RecyclerView.ViewHolder {
        private final View emptyView;
        private final View adHolder;
        private final View editBarHolder;


        FooterViewHolder(View itemView) {
            super(itemView);
            emptyView = itemView.findViewById(R.id.video_footer_empty_view);
            adHolder = itemView.findViewById(R.id.video_footer__ad_holder);
            editBarHolder = itemView.findViewById(R.id.video_footer_edit_bar_holder);
        }
    }


    /**
     * Implemented by the screen that owns the adapter. Each callback is skipped when no listener
     * was given.
     */
    public interface OnItemActionListener {

        /**
         * CheckBox状态变化回调
         */
        void onItemCheckChanged(int position, boolean isChecked);

        /**
         * 广告条
         */
        void onAdCloseClick();
    }


    /**
     * An inner rather than static class because its constructor reads thumbnailHeight and spacing
     * from the adapter.
     */
    public class VideoHolder extends RecyclerView.ViewHolder {

        public ImageView thumbnail;
        public View overlay;
        public TextView durationText;
        public CheckBox checkBox;
        public View selectedBackground;

        public VideoHolder(View itemView) {
            super(itemView);
            this.thumbnail = itemView.findViewById(R.id.main_act_gallery_item_img);
            this.overlay = itemView.findViewById(R.id.main_act_gallery_item_overlay);
            this.durationText = itemView.findViewById(R.id.main_act_gallery_item_duration);
            this.selectedBackground = itemView.findViewById(R.id.main_act_gallery_item_selected);
            // The tap area gets thumbnailHeight as left and bottom padding and spacing as top and
            // right padding, set once per holder.
            this.selectedBackground.setPadding(thumbnailHeight, spacing, spacing, thumbnailHeight);
            this.checkBox = itemView.findViewById(R.id.main_act_gallery_item_ic_selected);
        }
    }

}
