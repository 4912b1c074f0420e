/*
 * Lays out a grid of media thumbnails that the user can multi-select and preview, with an optional
 * full-width footer holding an ad slot and an edit bar. Before a file is added to
 * selectedThumbnails or opened in VideoListPreviewActivity, a thumbnail cell checks that the file
 * exists, is at least 10 KiB and has a non-zero duration. Every selection tap is pushed to
 * SelectionListener. The footer is a single cached holder. When it is bound, updateFooter sizes
 * its spacer from the stored recyclerTop, viewHeight, scrollOffset, listHeight and footer heights,
 * so the ad and edit bar sit at the bottom of a short list. The span lookup installed on attach
 * makes that footer fill a whole grid row.
 */
package com.video.master.function.videolist.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cs.bd.utils.ToastUtils;
import com.video.master.R;
import com.video.master.application.WowApplication;
import com.video.master.function.home.ThumbnailBean;
import com.video.master.function.shot.ShootStatistics;
import com.video.master.function.videolist.VideoEditStats;
import com.video.master.function.videolist.VideoListManager;
import com.video.master.function.videolist.VideoListPreviewActivity;
import com.video.master.function.videolist.glide.VideoThumbLoader;
import com.video.master.image.filter.FilterManager;
import com.video.master.utils.FormatUtil;
import com.video.master.utils.MediaUtil;
import com.video.master.utils.ToastUtils2;
import com.video.master.utils.file.FileUtils2;
import com.video.master.utils.log.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Callbacks fired from selection taps. onSelectionChanged gets the live selection list after
     * each toggle. onEmptyStateChanged reports true after every add and false when a remove leaves
     * the list empty; its second argument is always true here.
     */
    public interface SelectionListener {
        void onSelectionChanged(ArrayList<ThumbnailBean> selectedThumbnails);

        void onEmptyStateChanged(boolean hasSelection, boolean isEditor);
    }

    private LayoutInflater inflater;
    /**
     * Items backing the thumbnail cells by index. While the footer is shown, the adapter reports
     * one more position than this list holds.
     */
    private List<ThumbnailBean> thumbnails;
    /**
     * Selected items in the order they were picked. addSelected creates this list on the first
     * add, so it can be null until then.
     */
    private ArrayList<ThumbnailBean> selectedThumbnails;
    private Context context;
    /**
     * The padding values are read in the VideoHolder constructor, so they must be set before any
     * cell is inflated.
     */
    private int paddingHorizontal;
    private int paddingVertical;
    private SelectionListener selectionListener;
    /*footer*/
    private FooterViewHolder footerHolder;
    /**
     * scrollOffset, viewHeight and listHeight feed the spacer calculation in updateFooter; a
     * footer bind uses the values stored here.
     */
    private int scrollOffset;
    private int viewHeight;
    private int listHeight;
    /**
     * RecyclerView距离顶部的距离
     */
    private int recyclerTop;
    /**
     * 是否显示广告条目
     */
    private boolean showAdHolder;
    /**
     * 是否显示编辑栏条目
     */
    private boolean showEditBar;
    /**
     * 广告条目高度
     */
    private int adHeight;
    /**
     * 编辑栏条目高度
     */
    private int editBarHeight;

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 1000 builds a thumbnail cell. Any other type returns the single cached footer
        // holder, and 2000 is the only other type getItemViewType produces.
        if (viewType == 1000) {
            return new VideoHolder(
                    inflater.inflate(R.layout.main_activity_gallery_item, parent, false));
        } else {
            if (footerHolder == null) {
                footerHolder = new FooterViewHolder(
                        inflater.inflate(R.layout.main_activity_gallery_video_footer, parent,
                                false));
            }
            return footerHolder;
        }
    }

    @Override public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    @Override public int getItemViewType(int position) {
        // The last position is the footer only while the ad slot or the edit bar is shown;
        // otherwise every position is a thumbnail. Example: 9 thumbnails with showEditBar true
        // gives 10 items, and position 9 is type 2000.
        if (position == getItemCount() - 1 && (showAdHolder || showEditBar)) {
            return 2000;
        }
        return 1000;
    }

    @Override public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Only a GridLayoutManager gets the span lookup; with any other layout manager the footer
        // takes a normal single slot.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    // The footer spans every column, so it starts on its own row below the grid;
                    // each thumbnail takes one column.
                    return (type == 2000) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VideoHolder) {
            final VideoHolder videoHolder = (VideoHolder) holder;

            VideoThumbLoader.loadThumbPath(context, thumbnails.get(position).getPath(),
                    videoHolder.thumbnailImage);

            // Type 4 items show their duration label and every other type hides it, which also
            // clears a label left over in a recycled cell.
            if (thumbnails.get(position).getType() == 4) {
                videoHolder.durationText.setVisibility(View.VISIBLE);
                videoHolder.durationText.setText(thumbnails.get(position).getDurationText());
            } else {
                videoHolder.durationText.setVisibility(View.GONE);
            }

            // The checkbox and the dim overlay both mirror isMultiSelected, so a recycled cell
            // never shows the previous item's state.
            videoHolder.checkBox.setChecked(thumbnails.get(position).isMultiSelected());
            videoHolder.overlay.setVisibility(
                    thumbnails.get(position).isMultiSelected() ? View.VISIBLE : View.GONE);

            // The listeners are rebuilt on each bind and read getAdapterPosition at tap time, so
            // they act on whatever item is in the cell when it is tapped.
            videoHolder.selectedContainer.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    int adapterPosition = videoHolder.getAdapterPosition();
                    if (adapterPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    ThumbnailBean item = thumbnails.get(adapterPosition);
                    // An item flagged as not selectable only shows the too-large toast and leaves
                    // the selection unchanged.
                    if (!item.isCanSelect()) {
                        ToastUtils2.showToast(WowApplication.getApplication(),
                                WowApplication.getApplication()
                                        .getResources()
                                        .getString(R.string.video_too_large));
                        return;
                    }

                    // Deselecting clears the flag, then removes every selected entry with the same
                    // path. Selecting goes through selectItem, which can refuse the file; the flag
                    // is then taken from actual membership in selectedThumbnails, so a refused
                    // item stays unchecked.
                    if (item.isMultiSelected()) {
                        item.setMultiSelected(false);
                        removeSelected(item);
                    } else {
                        selectItem(item, adapterPosition);
                        item.setMultiSelected(
                                selectedThumbnails != null && selectedThumbnails.contains(item));
                    }

                    videoHolder.checkBox.setChecked(item.isMultiSelected());
                    videoHolder.overlay.setVisibility(item.isMultiSelected() ? View.VISIBLE : View.GONE);

                    // The listener gets the live list, not a copy, after the cell has been
                    // redrawn.
                    if (selectionListener != null) {
                        selectionListener.onSelectionChanged(selectedThumbnails);
                    }

                    // The event follows the final state, so a selection that selectItem refused is
                    // reported as unselect.
                    if (item.isMultiSelected()) {
                        VideoEditStats.reportRaw("c000_edit_select_sel");
                    } else {
                        VideoEditStats.reportRaw("c000_edit_select_unsel");
                    }
                }
            });

            videoHolder.thumbnailImage.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    int adapterPosition = videoHolder.getAdapterPosition();

                    if (adapterPosition == RecyclerView.NO_POSITION) {
                        return;
                    }

                    // These are the same checks that selectItem runs, here applied before opening
                    // the preview. The failure report carries the format, formatted size, duration
                    // and file name.
                    final ThumbnailBean bean = thumbnails.get(adapterPosition);
                    String path = bean.getPath();
                    long fSize = FileUtils2.getFileSize(new File(path));
                    long duration = MediaUtil.getDurationFromPath(path);
                    String fileName = FileUtils2.getFileName(path);
                    String fileFormat = "";//文件格式
                    // The format is the text after the last dot: "clip.final.mp4" splits into
                    // three parts and yields "mp4", while a path with no dot yields the whole
                    // path.
                    String[] extensions = path.split("\\.");
                    if (extensions.length > 0) {
                        fileFormat = extensions[extensions.length - 1];
                    }

                    if (!FileUtils2.isFileExists(path)) {
                        ToastUtils.makeEventToast(context,
                                context.getString(R.string.video_list_open_file_error), false);
                        //失败统计
                        ShootStatistics.reportGalleryOpenError(fileFormat,
                                FormatUtil.formatSize(fSize).toString(), duration, fileName);
                        return;
                    }

                    // A file under 10 * 1024 = 10240 bytes, or one whose duration reads as zero,
                    // is treated as unopenable.
                    if (fSize < 10 * 1024 || duration == 0) {
                        ToastUtils.makeEventToast(context,
                                context.getString(R.string.video_list_open_file_error), false);
                        //失败统计
                        ShootStatistics.reportGalleryOpenError(fileFormat,
                                FormatUtil.formatSize(fSize).toString(), duration, fileName);
                        return;
                    }

                    // The context is cast to Activity here, so the adapter must hold an Activity
                    // context. The preview receives the item's current selected and selectable
                    // flags.
                    VideoListPreviewActivity.startPreview((Activity) context, bean.getUri(),
                            bean.isMultiSelected(), bean.isCanSelect(), true);
                }
            });
        } else if (holder instanceof FooterViewHolder) {
            // A footer bind passes the adapter's stored layout fields; the footer holder
            // contributes nothing to the calculation.
            updateFooter(recyclerTop, viewHeight, scrollOffset);
        }
    }

    private void onFooterBound(View infoStreamView) {
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position,
            List<Object> payloads) {
        // With no payload, or a first payload that is not an Integer, the cell is fully rebound.
        // Only the first payload is read: Integer 100 refreshes just the duration label, and any
        // other Integer leaves the cell untouched.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            Object payload = payloads.get(0);
            if (payload instanceof Integer) {
                int type = ((Integer) payload).intValue();
                if (type == 100) {
                    if (holder instanceof VideoHolder) {
                        final VideoHolder videoHolder = (VideoHolder) holder;
                        if (thumbnails.get(position).getType() == 4) {
                            videoHolder.durationText.setVisibility(View.VISIBLE);
                            videoHolder.durationText.setText(
                                    thumbnails.get(position).getDurationText());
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

    @Override public int getItemCount() {
        // One extra position is added for the footer while the ad slot or the edit bar is shown.
        return showAdHolder || showEditBar ? thumbnails.size() + 1 : thumbnails.size();
    }

    private void selectItem(final ThumbnailBean bean, int position) {
        // When the tapped position differs from the value VideoListManager holds, the filter
        // intensity is reset and the position is stored there. This happens before the file is
        // checked, so it happens even if the file is then refused.
        int sortType = VideoListManager.getInstance().getSortType();
        if (position != sortType) {
            FilterManager.resetIntensity();
            VideoListManager.getInstance().setSortType(position);
        }

        String path = bean.getPath();
        long fSize = FileUtils2.getFileSize(new File(path));
        long duration = MediaUtil.getDurationFromPath(path);
        String fileName = FileUtils2.getFileName(path);//文件名称
        String fileFormat = "";//文件格式
        String[] extensions = path.split("\\.");
        if (extensions.length > 0) {
            fileFormat = extensions[extensions.length - 1];
        }

        // A missing file, a file under 10240 bytes or a zero duration shows the error toast,
        // reports the failure and returns without adding. The click handler detects this through
        // selectedThumbnails membership.
        if (!FileUtils2.isFileExists(path)) {
            ToastUtils.makeEventToast(context,
                    context.getString(R.string.video_list_open_file_error), false);
            //失败统计
            ShootStatistics.reportGalleryOpenError(fileFormat,
                    FormatUtil.formatSize(fSize).toString(), duration, fileName);
            return;
        }

        if (fSize < 10 * 1024 || duration == 0) {
            ToastUtils.makeEventToast(context,
                    context.getString(R.string.video_list_open_file_error), false);
            //失败统计
            ShootStatistics.reportGalleryOpenError(fileFormat,
                    FormatUtil.formatSize(fSize).toString(), duration, fileName);
            return;
        }

        addSelected(bean);
    }

    private void updateFooter(int recyclerTop, int viewHeight, int scrollOffset) {
        if (footerHolder != null) {
            boolean nowShowAdHolder =
                    footerHolder.adHolder.getVisibility() == View.VISIBLE ? true : false;
            boolean nowShowEditBarHolder =
                    footerHolder.editBarHolder.getVisibility() == View.VISIBLE ? true : false;
            // The footer is re-laid out only when the ad or edit-bar visibility differs from the
            // flags. With the flags unchanged, a new scroll offset or list height does not
            // recompute the spacer.
            if (nowShowAdHolder == showAdHolder && nowShowEditBarHolder == showEditBar) {
                //无变化直接返回
                return;
            }
            // With neither part shown, the spacer is also set to zero height and hidden, so the
            // footer takes no space.
            if (!showEditBar && !showAdHolder) {
                //广告与编辑栏都没展示，则直接GONE
                RelativeLayout.LayoutParams layoutParams =
                        (RelativeLayout.LayoutParams) footerHolder.emptyView.getLayoutParams();
                layoutParams.height = 0;
                footerHolder.emptyView.setLayoutParams(layoutParams);
                footerHolder.editBarHolder.setVisibility(View.GONE);
                footerHolder.adHolder.setVisibility(View.GONE);
                footerHolder.emptyView.setVisibility(View.GONE);
            } else {
                //广告与编辑栏其一展示，则visibility置为VISIBLE
                footerHolder.editBarHolder.setVisibility(showEditBar ? View.VISIBLE : View.GONE);
                footerHolder.adHolder.setVisibility(showAdHolder ? View.VISIBLE : View.GONE);

                int showHeight = 0;
                DebugLog.debug("VideoListAdapter", "onClick---addFootView-----recyclerTop=" + recyclerTop);
                DebugLog.debug("VideoListAdapter", "onClick---addFootView-----getHeight=" + viewHeight);
                DebugLog.debug("VideoListAdapter", "onClick---addFootView-----adViewHolder.itemView.getHeight()=" + footerHolder.itemView.getHeight());
                //广告&编辑栏的总高度
                showHeight = ((showAdHolder ? adHeight : 0) + (showEditBar ? editBarHeight : 0));

                // If the scroll offset, the list's top offset and the footer still fit inside
                // listHeight, a spacer fills the gap so the footer lands at the bottom. Example:
                // listHeight 1600, recyclerTop 200, viewHeight 800, showHeight 300, scrollOffset 0
                // gives 500 < 1600, so the spacer is 1600 - 200 - 800 - 300 = 300.
                if (scrollOffset + recyclerTop + showHeight < listHeight) {
                    //列表内容过少无需滑动，故将内容置于底部
                    DebugLog.debug("VideoListAdapter", "列表内容过少无需滑动，故将内容置于底部");
                    RelativeLayout.LayoutParams layoutParams =
                            (RelativeLayout.LayoutParams) footerHolder.emptyView.getLayoutParams();
                    layoutParams.height = listHeight - recyclerTop - viewHeight - showHeight;
                    DebugLog.debug("VideoListAdapter", "onClick---addFootView-----params.height=" + layoutParams.height);
                    DebugLog.debug("VideoListAdapter", "onClick---addFootView-----showHeight=" + showHeight);
                    DebugLog.debug("VideoListAdapter", "onClick---addFootView-----adViewHolder.itemView.getHeight()=" + footerHolder.itemView.getHeight());
                    footerHolder.emptyView.setLayoutParams(layoutParams);
                    footerHolder.emptyView.setVisibility(View.VISIBLE);
                } else {
                    //列表内容已溢出或刚刚好，需要滑动
                    RelativeLayout.LayoutParams layoutParams =
                            (RelativeLayout.LayoutParams) footerHolder.emptyView.getLayoutParams();
                    // Otherwise the content already reaches the bottom, and the spacer is
                    // collapsed.
                    layoutParams.height = 0;
                    footerHolder.emptyView.setLayoutParams(layoutParams);
                    footerHolder.emptyView.setVisibility(View.GONE);
                }
                // The ad container is passed to onFooterBound only while the ad slot is visible.
                if (showAdHolder) {
                    onFooterBound(footerHolder.adHolder);
                }
            }
        }
    }

    /*add*/

    private void addSelected(ThumbnailBean item) {
        // The item is appended without a duplicate check, and onEmptyStateChanged(true, true)
        // fires on every add. The click handler only calls this for an item not yet selected.
        if (selectedThumbnails == null) {
            selectedThumbnails = new ArrayList<>();
        }

        selectedThumbnails.add(item);
        if (selectionListener != null) {
            selectionListener.onEmptyStateChanged(true, true);
        }
    }

    /*remove*/
    private void removeSelected(ThumbnailBean item) {
        // A null item, or a list not yet created, is ignored.
        if (item == null || selectedThumbnails == null) {
            return;
        }

        // Matching is by path, not by identity, and every entry with that path is removed.
        // Stepping i back after a removal keeps the element that shifted into slot i from being
        // skipped. Entries with a null or empty path are never removed here.
        for (int i = 0; i < selectedThumbnails.size(); i++) {
            ThumbnailBean itemWill = selectedThumbnails.get(i);
            if (itemWill == null || TextUtils.isEmpty(itemWill.getPath())) {
                continue;
            }

            if (itemWill.getPath().equals(item.getPath())) {
                selectedThumbnails.remove(itemWill);
                i--;
            }
        }

        // The empty-state callback fires whenever the list is empty after the scan, even if
        // nothing matched.
        if (selectedThumbnails.isEmpty() && selectionListener != null) {
            selectionListener.onEmptyStateChanged(false, true);
        }
    }

    /**
     * This is an inner class so its constructor can read the adapter's padding fields and apply
     * them to the selection tap area.
     */
    public class VideoHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnailImage;
        public View selectedContainer;
        public CheckBox checkBox;
        public View overlay;
        public TextView durationText;

        public VideoHolder(View itemView) {
            super(itemView);
            thumbnailImage = (ImageView) itemView.findViewById(R.id.main_act_gallery_item_img);
            overlay = itemView.findViewById(R.id.main_act_gallery_item_overlay);
            durationText = (TextView) itemView.findViewById(R.id.main_act_gallery_item_duration);

            selectedContainer = itemView.findViewById(R.id.main_act_gallery_item_selected);
            selectedContainer.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal,
                    paddingVertical);

            checkBox = (CheckBox) itemView.findViewById(R.id.main_act_gallery_item_ic_selected);
        }
    }

    /**
     * emptyView is the spacer whose height updateFooter sets; adHolder and editBarHolder are shown
     * or hidden from the two show flags.
     */
    private final class FooterViewHolder extends RecyclerView.ViewHolder {
        private final View emptyView;
        /**
         * 广告条目
         */
        private final View adHolder;
        /**
         * 编辑栏条目
         */
        private final View editBarHolder;

        FooterViewHolder(View itemView) {
            super(itemView);
            emptyView = itemView.findViewById(R.id.video_footer_empty_view);
            adHolder = itemView.findViewById(R.id.video_footer__ad_holder);
            editBarHolder = itemView.findViewById(R.id.video_footer_edit_bar_holder);
        }
    }
}
