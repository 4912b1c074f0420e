/*
 * Binds a horizontal list of music categories to RecyclerView rows, showing each row's cover,
 * name, download progress and selection marker, and widening the selected row to reveal an extra
 * text panel. A tap on a category that is not yet available starts a download of its first track
 * and records the category id in selectedIds. A tap on an available category marks it selected and
 * posts a MusicChosenEvent with the chosen track id and the row's centre x. Download progress
 * arrives through onDownloadUpdate, which repaints one row either with a progress payload or with
 * a full rebind. scrollToCategory later uses selectedIds to finish a selection that was queued
 * while downloading, and setFragment must be called before any expand animation runs, because the
 * animator scrolls the fragment's list.
 */
package com.video.master.function.edit.music.adapter;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.video.master.R;
import com.video.master.application.EventBusHelper;
import com.video.master.function.edit.EditStatistics;
import com.video.master.function.edit.music.MusicManager;
import com.video.master.function.edit.music.bean.MusicCategoryBean;
import com.video.master.function.edit.music.bean.MusicItemBean;
import com.video.master.function.edit.music.volume.MusicChosenEvent;
import com.video.master.function.edit.music.fragment.MusicCategoryFragment;
import com.video.master.function.edit.view.AutoScaleFitTextView;
import com.video.master.utils.ClickUtils;
import com.video.master.utils.ToastUtils2;
import com.video.master.utils.log.DebugLog;
import com.video.master.utils.clientinfo.NetworkUtils2;
import com.video.master.utils.DensityUtils;
import com.video.master.wowhttp.DownloadState;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.AutoSizeCompat;

public class MusicCategoryAdapter extends RecyclerView.Adapter<MusicCategoryAdapter.CategoryViewHolder> {
    /**
     * Replaced by reference in setCategories; selection, download and progress flags are written
     * onto these beans directly, so the caller's list sees the same state.
     */
    private List<MusicCategoryBean> categories = new ArrayList<>();
    private Context context;
    private MusicCategoryFragment fragment;

    /**
     * Collapsed row width in pixels; an expanded row is itemSize + moreBgSize wide.
     */
    private float itemSize;
    private float moreBgSize;
    /**
     * Width limit for the panel texts: the video_music_item_view_bg dimension in pixels minus 48.
     */
    private float maxTextWidth;
    /**
     * Position whose expand animation last ran, -1 before any; lets a rebind of the same position
     * snap to full width instead of animating again.
     */
    private int selectedPosition = -1;
    /**
     * Ids of categories tapped while unavailable, each followed by '#', e.g. "12#" after one tap;
     * scrollToCategory acts only when the whole string equals one id plus '#'.
     */
    private StringBuilder selectedIds;
    private OnCategorySelectListener selectListener;

    public MusicCategoryAdapter(Context context) {
        this.context = context;
        selectedIds = new StringBuilder("");
        itemSize = context.getResources().getDimension(R.dimen.video_music_item_view_size);
        moreBgSize = context.getResources().getDimension(R.dimen.music_music_item_more_bg);
        maxTextWidth = context.getResources().getDimension(R.dimen.video_music_item_view_bg) - 48f;
    }

    /**
     * Runs the grow animation only the first time a position is handled here; repeated binds of
     * that position set the expanded width directly.
     */
    private void onCategorySelected(CategoryViewHolder holder, int position) {
        DebugLog.debug("lhc", "选中：" + holder.toString());
        if (selectedPosition != position) {
            animateWidth(position, holder.container, itemSize, itemSize + moreBgSize);
            selectedPosition = position;
        } else {
            setViewWidth(holder.container, (int) (itemSize + moreBgSize));
        }
    }

    /**
     * For the local-music id "000" only the category id is posted and the row is not marked
     * selected. Otherwise a first tap selects this category alone and sends its selected track (or
     * the first track), while a tap on the already selected category posts a null track id and
     * clears the pending expand.
     */
    private void onCategoryClick(MusicCategoryBean bean, int x, int y) {
        if ("000".equals(bean.getId())) { // 本地音乐
            // 发消息选择类别
            EventBusHelper.postEvent(new MusicChosenEvent(bean.getId(), "", null));
            EditStatistics.reportMusicSort(bean.getName(), "0");
        } else {
            if (!bean.isSelected()) {
                for (MusicCategoryBean category : categories) {
                    category.setSelected(false);
                }
                bean.setExpandAnimPending(true);
                bean.setSelected(true);
                // The full rebind is what makes onBindViewHolder see the pending flag and start
                // the expand animation.
                notifyDataSetChanged();
                // 找到该类别的子项，并选中显示
                String itemId = "";
                MusicItemBean selectedItem = null;
                // With an empty music list itemId stays "", so the event carries an empty track
                // id.
                if (!bean.getMusicList().isEmpty()) {
                    for (MusicItemBean itemBean : bean.getMusicList()) {
                        if (itemBean.isSelected()) {
                            selectedItem = itemBean;
                            break;
                        }
                    }
                    if (selectedItem == null) { // 如果没有选中的话，默认选中第一个
                        selectedItem = bean.getMusicList().get(0);
                        // Marking the first track selected here keeps the choice when this
                        // category is opened again later.
                        selectedItem.setSelected(true);
                    }
                    itemId = selectedItem.getId();
                }
                EventBusHelper.postEvent(new MusicChosenEvent(bean.getId(), itemId, null, x, y));
                EditStatistics.reportMusicSort(bean.getName(), bean.getId());
            } else {
                bean.setExpandAnimPending(false);
                EventBusHelper.postEvent(new MusicChosenEvent(bean.getId(), null, null, x, y));
                EditStatistics.reportMusicSortOp(bean.getName(), bean.getId());
            }
        }
    }

    /**
     * Lowers the size by 2 px per pass, after truncating to int, until the measured text fits
     * maxTextWidth; e.g. 30.5 px becomes 28, then 26.
     */
    private void shrinkTextToFit(TextView textView) {
        while (textView.getPaint().measureText(textView.getText().toString()) > maxTextWidth) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) textView.getTextSize() - 2);
        }
    }

    /**
     * Writes into the view's own layout params and sets them back so the next layout pass uses the
     * new width.
     */
    private static void setViewWidth(final ViewGroup view, final int width) {
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        view.setLayoutParams(params);
    }

    /**
     * Tweens the width linearly over 300 ms; the fragment's scroll tracking is switched off when
     * the animation starts and back on when it ends.
     */
    private void animateWidth(final int position, final ViewGroup container, final float startWidth, final float endWidth) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(startWidth, endWidth);
        valueAnimator.setDuration(300);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                setViewWidth(container, (int) value);
                // Offset is the total growth so far, not the per-frame step: going 60 to 100 px, a
                // frame at 80 passes 20 to scrollCategoriesBy.
                int scrollOffset = (int) (value - startWidth);
                fragment.scrollCategoriesBy(scrollOffset);
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                fragment.disableScrollTracking();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                fragment.enableScrollTracking();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        valueAnimator.start();
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public void onBindViewHolder(final CategoryViewHolder holder, final int position) {
        // Binding runs in three passes, namely download state, then selected/expanded state, then
        // cover by id kind; later passes overwrite visibility set by earlier ones.
        final MusicCategoryBean category = categories.get(position);
        holder.nameText.setText(category.getName());
        // 选中状态
        holder.selectStateView.setVisibility(View.VISIBLE);
        holder.selectStateView.setSelected(category.isSelected());
        // 未下载
        if (!category.isDownloading() && !category.isDownloaded()) {
            // 隐藏下载中
            holder.progressLayout.setVisibility(View.GONE);
            // 显示下载icon
            holder.downloadIcon.setVisibility(View.VISIBLE);
            // 显示文字
            holder.nameText.setVisibility(View.VISIBLE);
        }
        // 下载中
        if (category.isDownloading() && !category.isDownloaded()) {
            // Downloading but not finished: progress UI replaces the name and download icon.
            holder.bindProgress(category);
        }
        // 已下载
        if (category.isDownloaded()) {
            // 隐藏下载中
            holder.progressLayout.setVisibility(View.GONE);
            // 隐藏下载icon
            holder.downloadIcon.setVisibility(View.GONE);
            // 显示文字
            holder.nameText.setVisibility(View.VISIBLE);
        }

        // 完成绑定下载中状态，开始处理类别选中与展开状态
        if (category.isSelected()) { // 选中并显示
            // Selected rows show the panel with the category name in place of the plain name and
            // keep the expanded width.
            holder.moreLayout.setVisibility(View.VISIBLE);
            holder.moreText.setText(category.getName());
            shrinkTextToFit(holder.moreText);
            shrinkTextToFit(holder.moreText1);
            holder.nameText.setVisibility(View.GONE);
            // The pending flag comes from onCategoryClick; rows bound without it snap straight to
            // the expanded width.
            if (category.isExpandAnimPending()) { // 选中之后执行展开动画
                onCategorySelected(holder, position);
            } else {
                setViewWidth(holder.container, (int) (itemSize + moreBgSize));
            }
            DebugLog.debug("lhc", holder.toString() + " 显示");
        } else { // 非选中状态
            // Width is reset on every unselected bind because a recycled holder may still carry
            // the expanded width of another row.
            setViewWidth(holder.container, (int) itemSize);
            if (!category.isDownloaded() && category.isDownloading()) { // 下载中时隐藏名称
                holder.nameText.setVisibility(View.GONE);
            } else {
                holder.nameText.setVisibility(View.VISIBLE);
            }
            holder.moreLayout.setVisibility(View.GONE);
            DebugLog.debug("lhc", holder.toString() + " 隐藏");
        }

        // An empty id is a placeholder row: default cover, no marker or panel, and a tap only
        // reports a missing network.
        if (TextUtils.isEmpty(category.getId())) {
            holder.selectStateView.setVisibility(View.GONE);
            Glide.with(context)
                    .load(R.drawable.edit_music_default_cover)
                    .into(holder.cover);
            holder.moreLayout.setVisibility(View.GONE);
        } else if ("000".equals(category.getId())) { // 本地音乐
            if (!category.isSelected()) {
                holder.selectStateView.setVisibility(View.GONE);
            } else {
                holder.selectStateView.setVisibility(View.VISIBLE);
            }
            Glide.with(context)
                    .load(R.drawable.local_music_category_cover)
                    .into(holder.cover);
            holder.moreLayout.setVisibility(View.GONE);
        } else {
            // Remote covers load through Glide, with the default cover as both placeholder and
            // error image.
            RequestOptions options = new RequestOptions();
            options.placeholder(R.drawable.edit_music_default_cover);
            options.error(R.drawable.edit_music_default_cover);
            Glide.with(context)
                    .load(category.getCoverUrl())
                    .apply(options)
                    .into(holder.cover);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Taps rejected by ClickUtils.canClick for this listener with a 200 ms interval
                // are dropped before any other work.
                if (!ClickUtils.canClick(this, 200L)) {
                    return;
                }
                // 外部事件
                if (selectListener != null) {
                    // The listener hears every accepted tap, placeholder rows included, before any
                    // download or selection happens.
                    selectListener.onPositionSelected(position);
                }
                // 当分类不存在时提示网络不可用
                if (TextUtils.isEmpty(category.getId())) {
                    if (!NetworkUtils2.isNetworkAvailable(context)) {
                        ToastUtils2.showToast(context, R.string.network_unavailable);
                    }
                    return;
                }
                // 如果第一个音乐未下载，执行下载任务
                if (category != null && category.getMusicList() != null && !category.getMusicList().isEmpty()
                        && category.getMusicList().get(0) != null && !category.getMusicList().get(0).isAvailable()) {
                    // The first track is what onDownloadUpdate matches against, so its download
                    // drives this row's progress.
                    MusicManager.getInstance().downloadMusic(category.getMusicList().get(0), true, false);
                }
                // 点击item下载资源
                category.setDownloading(true);
                // Unavailable: show progress and record the id once so scrollToCategory can
                // complete the selection. Available: select with x at the row's horizontal centre,
                // e.g. left 120 and width 60 give 150.
                if (!category.isAvailable()) {
                    holder.bindProgress(category);
                    if (!selectedIds.toString().contains(category.getId())) {
                        selectedIds.append(category.getId()).append("#");
                    }
                } else {
                    onCategoryClick(category, (int)(holder.itemView.getX() + holder.itemView.getWidth() / 2), 0);
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(final CategoryViewHolder holder, int position, List<Object> payloads) {
        // Without payloads, or with a payload that is not an Integer above 100 while not
        // downloading, a full bind runs. Integer payloads above 100 are only logged, and other
        // payloads update progress on downloading rows.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            MusicCategoryBean bean = categories.get(position);
            DebugLog.debug("hancher", "payload: " + payloads.get(0));
            if (payloads.get(0) instanceof Integer && (int) payloads.get(0) > 100) {
                DebugLog.debug("hancher", "update select state: " + bean.isSelected());
            } else {
                if (bean.isDownloading()) {
                    holder.showProgress(bean.getProgress());
                } else {
                    onBindViewHolder(holder, position);
                }
            }
        }
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reapplies AndroidAutoSize's global density to the parent's resources before inflation so
        // the layout's dimensions use the adapted density.
        AutoSizeCompat.autoConvertDensityOfGlobal(parent.getResources());
        View view = LayoutInflater.from(context).inflate(R.layout.music_category_layout, parent, false);
        return new CategoryViewHolder(view);
    }

    // 设置音乐分类Fragment
    public void setFragment(MusicCategoryFragment fragment) {
        // Required before any expand animation, whose callbacks call methods on this fragment.
        this.fragment = fragment;
    }

    public void setSelectListener(OnCategorySelectListener listener) {
        this.selectListener = listener;
    }

    public interface OnCategorySelectListener {
        /**
         * Receives the adapter position of each tap that passes the click throttle.
         */
        void onPositionSelected(int position);
    }

    /**
     * Holds the views of music_category_layout; the progress views cover both waiting and
     * percentage states.
     */
    class CategoryViewHolder extends RecyclerView.ViewHolder {
        ViewGroup container;
        ImageView cover;
        AutoScaleFitTextView nameText;
        ConstraintLayout moreLayout;
        TextView moreText;
        TextView moreText1;
        View moreStateView;
        View selectStateView;
        View downloadIcon;

        ViewGroup progressLayout;
        ProgressBar progressBar;
        TextView waitingText;
        TextView progressText;

        CategoryViewHolder(View itemView) {
            super(itemView);
            container = (ViewGroup) itemView.findViewById(R.id.iv_music_category_layout);
            cover = (ImageView) itemView.findViewById(R.id.iv_music_category_cover);
            nameText = (AutoScaleFitTextView) itemView.findViewById(R.id.tv_music_category_name);
            moreLayout = (ConstraintLayout) itemView.findViewById(R.id.tv_music_category_more1_layout);
            moreText = (TextView) itemView.findViewById(R.id.tv_music_category_more);
            moreText1 = (TextView) itemView.findViewById(R.id.tv_music_category_more1);
            moreStateView = itemView.findViewById(R.id.edit_music_category_more_state);
            selectStateView = itemView.findViewById(R.id.edit_music_category_select_state);
            progressLayout = (ViewGroup) itemView.findViewById(R.id.music_preload_indeterminate_progress_layout);
            progressBar = (ProgressBar) itemView.findViewById(R.id.music_preload_indeterminate_progress);
            downloadIcon = itemView.findViewById(R.id.iv_music_download);
            progressText = (TextView) itemView.findViewById(R.id.music_preload_indeterminate_text);
            waitingText = (TextView) itemView.findViewById(R.id.music_preload_waiting_text);
        }

        /**
         * ProgressBar clamps its value to its range, so a progress of -1 leaves the bar at 0 and
         * shows the waiting text while the label reads "-1". The marker is cleared unless progress
         * is 100.
         */
        public void showProgress(int progress) {
            progressLayout.setVisibility(View.VISIBLE);
            downloadIcon.setVisibility(View.GONE);
            nameText.setVisibility(View.GONE);
            progressBar.setProgress(progress);
            progressText.setText("" + progress);
            if (progressBar.getProgress() == 0) {
                waitingText.setVisibility(View.VISIBLE);
            } else {
                waitingText.setVisibility(View.GONE);
            }
            if (progress != 100) {
                selectStateView.setSelected(false);
            }
        }

        public void bindProgress(MusicCategoryBean category) {
            showProgress(category.getProgress());
        }
    }

    /**
     * Marks exactly the matching id selected and clears the others; it changes flags only, and
     * rows redraw on the next notify.
     */
    public void selectCategory(String categoryId) {
        for (MusicCategoryBean bean : categories) {
            if (categoryId.equals(bean.getId())) {
                bean.setSelected(true);
            } else {
                bean.setSelected(false);
            }
        }
    }

    /**
     * A null list is ignored and the current one is kept.
     */
    public void setCategories(List<MusicCategoryBean> categories) {
        if (categories == null) {
            return;
        }
        this.categories = categories;
        notifyDataSetChanged();
    }

    /**
     * A category is matched when its first track's id equals the given id; categories with empty
     * track lists are skipped, and only the first match is handled.
     */
    public void onDownloadUpdate(String categoryId, DownloadState state, int progress) {
        for (int i = 0, len = categories.size(); i < len; i++) {
            MusicCategoryBean category = categories.get(i);
            if (category.getMusicList().isEmpty() || !category.getMusicList().get(0).getId().equals(categoryId)) {
                continue;
            }
            // Clearing both flags makes the next bind show the download icon again.
            if (state == DownloadState.STATE_FAIL) {
                MusicCategoryBean category1 = categories.get(i);
                category1.setDownloading(false);
                category1.setDownloaded(false);
                notifyItemChanged(i);
            } else {
                // Stored progress only grows: stored 40 with an update of 30 stays 40.
                if (category.getProgress() < progress) {
                    category.setProgress(progress);
                }
                if (category.isDownloading() && !category.isDownloaded()) {
                    // Progress -1 or 0 triggers a full rebind; other values are sent as an Integer
                    // payload, which the payload bind turns into a progress update.
                    if (progress == -1 || progress == 0) {
                        notifyItemChanged(i);
                    } else {
                        notifyItemChanged(i, category.getProgress());
                    }
                }
            }
            break;
        }
    }

    /**
     * position counts the rows before the match, so it equals i when the match is found.
     */
    public void scrollToCategory(String categoryId, boolean hasSelection) {
        for (int i = 0, len = categories.size(), position = 0; i < len; i++) {
            MusicCategoryBean category = categories.get(i);
            if (!category.getId().equals(categoryId)) {
                position++;
                continue;
            }
            // Completes a queued tap only when nothing is selected yet and this category is the
            // single pending id; otherwise the row is just repainted.
            if (!hasSelection && (category.getId() + "#").equals(selectedIds.toString())) {
                // 按列表位置估算该分类的中心横坐标
                int itemViewWidth = context.getResources().getDimensionPixelSize(R.dimen.video_music_item_view_size);
                int spacing = DensityUtils.dp2px(context, 4.0F);
                // Estimates the centre from fixed sizes: with 4 dp = 12 px, width 150 px and i =
                // 2, x = 18 + 375 + 24 = 417.
                onCategoryClick(category, (int) (spacing * 1.5 + itemViewWidth * (i + 0.5) + i * spacing), 0);
            } else {
                notifyItemChanged(position);
            }
            break;
        }
    }

}
