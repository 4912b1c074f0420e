/*
 * RecyclerView adapter for the theme strip. Row 0 is a "no theme" entry, and every other row is a
 * theme that may need downloading. onBindViewHolder draws each row from its VideoThemeItemBean:
 * icon, new-theme dot, music badge, selection lift and download state. It attaches a new
 * ItemClickListener to each bound row, and that listener and its download tasks change this
 * adapter's package-private fields directly. All deferred UI work goes through postUpdate, which
 * tags it with the context token so cancelPendingUpdates can drop it. setPendingPosition can make
 * one row click itself the next time it is bound.
 */
package com.video.master.function.edit.theme.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.video.master.R;
import com.video.master.function.edit.theme.ThemeManager;
import com.video.master.function.edit.theme.bean.VideoThemeItemBean;
import com.video.master.function.edit.view.SpecifiedTextView;
import com.video.master.function.shot.ShootStatistics;
import com.video.master.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoThemeAdapter extends RecyclerView.Adapter<VideoThemeAdapter.ThemeViewHolder> {
    /**
     * -1 means no theme is selected. Row 0 never counts as a selection, so checks use "greater
     * than 0".
     */
    int selectedPosition = -1;
    /**
     * Distance in pixels that a highlighted icon rises, taken from 5dp.
     */
    private int itemOffsetPx = 0;
    List<VideoThemeItemBean> themeItems = new ArrayList<>();
    Context context;
    /**
     * false while a requested automatic click on pendingPosition has not yet run.
     */
    private boolean clickHandled;
    int pendingPosition = -1;
    /**
     * false while a download is running; set by DownloadCallback and read by cancelPendingUpdates.
     */
    boolean isDownloadIdle;
    long downloadStartTime;
    Handler uiHandler = new Handler(Looper.getMainLooper());
    private boolean interactionLocked;

    public VideoThemeAdapter(Context context) {
        this.context = context;
        clickHandled = true;
        isDownloadIdle = true;
        itemOffsetPx = DensityUtils.dip2px(context.getApplicationContext(), 5.0f);
    }

    @Override
    public int getItemCount() {
        return themeItems.size();
    }

    public void cancelPendingUpdates() {
        // Removes every task queued through postUpdate, including an automatic click that has not
        // run yet, because they all share the context token.
        uiHandler.removeCallbacksAndMessages(context);
        if (!isDownloadIdle) {
            ShootStatistics.reportThemeDownloadFail("2");
        }
    }

    /** Posts onto the UI handler under the token that cancelPendingUpdates removes. */
    void postUpdate(Runnable task) {
        // Posting at the current uptime runs the task as soon as the main looper gets to it, in
        // posting order, and the token makes it removable.
        uiHandler.postAtTime(task, context, SystemClock.uptimeMillis());
    }

    public boolean isInteractionLocked() {
        return interactionLocked;
    }

    @Override
    public void onBindViewHolder(ThemeViewHolder holder, int position) {
        VideoThemeItemBean bean = themeItems.get(position);
        holder.nameView.setText(bean.getName());
        // Rows without a remote icon use a local image; for row 0 the image depends on its
        // selected flag, which is true while any theme is chosen.
        if (bean.getIcon() != null) {
            Glide.with(context).load(bean.getIcon()).apply(new RequestOptions()
                    .placeholder(R.drawable.video_theme_default_icon))
                    .into(holder.iconView);
        } else {
            if (position == 0) {
                if (bean.isSelected()) {
                    holder.iconView.setImageResource(R.drawable.video_theme_select_icon);
                } else {
                    holder.iconView.setImageResource(R.drawable.video_theme_cancel_select_icon);
                }
            } else {
                holder.iconView.setImageResource(R.drawable.video_theme_default_icon);
            }
        }
        // The red dot needs all three conditions: a new theme, not yet downloaded, and an id still
        // in ThemeManager's new-theme set, which a click removes it from.
        holder.newDotView.setVisibility(bean.isNewTheme() && !bean.isHasDownload() && ThemeManager.getInstance().getNewThemeIds().contains(bean.getId()) ? View.VISIBLE : View.GONE);
        holder.musicIconView.setVisibility(bean.isHasMusic() ? View.VISIBLE : View.GONE);

        // Row 0 is drawn in reverse: it is highlighted when its flag is false (no theme chosen)
        // and plain when true. The highlight scales the icon to 1.03 and raises it by itemOffsetPx
        // with an overshoot over 200 ms; the reset uses 1 ms.
        if (bean.isSelected()) {
            if (position != 0) {
                holder.iconView.animate().scaleX(1.03f).scaleY(1.03f).translationY(-itemOffsetPx).setDuration(200).setInterpolator(new OvershootInterpolator(3f)).start();
                holder.musicIconView.animate().translationY(-itemOffsetPx).setDuration(200).setInterpolator(new OvershootInterpolator(3f)).start();
                holder.bottomTriangle.setVisibility(View.VISIBLE);
                holder.bottomTriangle.animate().alpha(1f).setDuration(200).start();
                holder.nameView.setTextColor(0xFF238BFF);
            } else {
                holder.iconView.animate().scaleX(1f).scaleY(1f).translationY(0).setDuration(1).start();
                holder.musicIconView.animate().translationY(0).setDuration(1).start();
                holder.bottomTriangle.setAlpha(0);
                holder.bottomTriangle.setVisibility(View.GONE);
                holder.nameView.setTextColor(0xFFFFFFFF);
            }

        } else {
            if (position != 0) {
                holder.iconView.animate().scaleX(1f).scaleY(1f).translationY(0).setDuration(1).start();
                holder.musicIconView.animate().translationY(0).setDuration(1).start();
                holder.bottomTriangle.setAlpha(0);
                holder.bottomTriangle.setVisibility(View.GONE);
                holder.nameView.setTextColor(0xFFFFFFFF);
            } else {
                holder.iconView.animate().scaleX(1.03f).scaleY(1.03f).translationY(-itemOffsetPx).setDuration(200).setInterpolator(new OvershootInterpolator(3f)).start();
                holder.musicIconView.animate().translationY(-itemOffsetPx).setDuration(200).setInterpolator(new OvershootInterpolator(3f)).start();
                holder.bottomTriangle.setVisibility(View.VISIBLE);
                holder.bottomTriangle.animate().alpha(1f).setDuration(200).start();
                holder.nameView.setTextColor(0xFF238BFF);
            }

        }

        if (position == 0) {
            holder.downloadView.setVisibility(View.GONE);
            holder.downloadingLayout.setVisibility(View.GONE);
        } else {
            // State 1 shows the download icon, 3 shows 0%, 2 shows the stored progress, and any
            // other state hides both download views.
            int downloadState = bean.getDownloadState();
            if (downloadState == 1) {
                holder.downloadView.setVisibility(View.VISIBLE);
                holder.downloadingLayout.setVisibility(View.GONE);
            } else {
                holder.downloadView.setVisibility(View.GONE);
                if (downloadState == 3) {
                    holder.showDownloadProgress(0);
                } else {
                    if (downloadState == 2) {
                        holder.showDownloadProgress(bean.getDownloadProgress());
                    } else {
                        //loading finished
                        holder.downloadingLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
        // A new listener is attached on every bind, so it always holds this row's current position
        // and holder.
        holder.itemLayout.setOnClickListener(new ItemClickListener(this, position, bean, holder));

        // The click is posted so it runs after binding finishes. clickHandled becomes true only
        // when the task runs, so rebinds before then only post more clicks.
        if (pendingPosition == position && !clickHandled) {
            postUpdate(new Runnable() {
                @Override
                public void run() {
                    holder.itemLayout.performClick();
                    clickHandled = true;
                }
            });
        }
    }

    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.video_theme_item, parent, false);
        return new ThemeViewHolder(view);
    }

    // passing true makes the item at pendingPosition click itself once it is bound
    public void setPendingPosition(int pendingPosition, boolean clickHandled) {
        this.pendingPosition = pendingPosition;
        // The argument means "click is still due", so the field stores its opposite; for example
        // setPendingPosition(3, true) makes row 3 click itself when it is next bound.
        this.clickHandled = !clickHandled;
    }

    /**
     * Clears the selection the same way a tap on row 0 does, but posts no event and leaves
     * ThemeManager as it is.
     */
    public void clearSelection() {
        if (selectedPosition > 0) {
            themeItems.get(selectedPosition).setSelected(false);
            notifyItemChanged(selectedPosition);
            themeItems.get(0).setSelected(false);
            notifyItemChanged(0);
            selectedPosition = -1;
        }
    }

    public void setInteractionLocked(boolean interactionLocked) {
        this.interactionLocked = interactionLocked;
    }

    class ThemeViewHolder extends RecyclerView.ViewHolder {
        ImageView downloadView;
        View downloadingLayout;
        ProgressBar downloadProgressBar;
        TextView downloadProgressText;
        private RelativeLayout itemLayout;
        private ImageView bottomTriangle;

        private ImageView iconView;
        private SpecifiedTextView nameView;
        private View musicIconView;
        View newDotView;


        public ThemeViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.rl_video_theme);
            bottomTriangle = itemView.findViewById(R.id.iv_video_theme_bottom_triangle);
            iconView = itemView.findViewById(R.id.iv_video_theme_icon);
            nameView = itemView.findViewById(R.id.tv_video_theme_name);
            downloadView = itemView.findViewById(R.id.iv_video_theme_download);
            downloadingLayout = itemView.findViewById(R.id.rl_video_them_downloading);
            downloadProgressBar = itemView.findViewById(R.id.video_theme_download_progress_bar);
            downloadProgressText = itemView.findViewById(R.id.tv_video_theme_download_progress);
            musicIconView = itemView.findViewById(R.id.video_theme_music_icon);
            newDotView = itemView.findViewById(R.id.video_new_theme_red_dot_view);

        }

        /**
         * Example: a progress of 42 shows "42%" and sets the bar to 42, and makes the progress
         * layout visible if it was hidden.
         */
        public void showDownloadProgress(int progress) {
            if (downloadingLayout.getVisibility() != View.VISIBLE) {
                downloadingLayout.setVisibility(View.VISIBLE);
            }
            downloadProgressText.setText(progress + "%");
            downloadProgressBar.setProgress(progress);
        }
    }

    public void setThemeItems(List<VideoThemeItemBean> themeItems) {
        // The given list is used as it is and not copied; selectedPosition and pendingPosition
        // stay as they were, so they refer to indices in the new list.
        this.themeItems = themeItems;
        notifyDataSetChanged();
    }
}
