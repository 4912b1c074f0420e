/*
 * Drives the clip-editing bottom bar. It inflates the bar's layout, shows the chosen clips in a
 * horizontal drag-to-reorder list, and keeps the count and tip texts in step with that list.
 * Confirm, delete and delete-all actions are forwarded to a BottomEditListener. attachBar must run
 * before any method that touches views, since it creates every view, the adapter and the
 * ItemTouchHelper; enableLimitMode also needs it for bottomBar and deleteAllText. The adapter
 * calls back through onStartDrag, onItemDeleted and onListEmpty, and animateBottomBar slides the
 * whole bar in or out.
 */
package com.video.master.function.videolist.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.video.master.R;
import com.video.master.application.WowApplication;
import com.video.master.function.home.ThumbnailBean;
import com.video.master.function.videolist.VideoEditStats;
import com.video.master.function.videolist.adapter.DragStartListener;
import com.video.master.function.videolist.adapter.SimpleItemTouchHelperCallback;
import com.video.master.function.videolist.adapter.VideoListDragAdapter;
import com.video.master.ui.ThrottledClickListener;
import com.video.master.utils.DensityUtils;

import java.util.List;
import java.util.Locale;

public class ClipEditDelegate implements EditDelegate, DragStartListener, VideoListDragAdapter.DragCallback {

    private VideoListDragAdapter dragAdapter;

    private TextView selectSizeText;

    private TextView selectTipText;

    /**
     * Assigned only in enableLimitMode together with limitMode, so the limit-mode branch of
     * updateSelectText can rely on it.
     */
    private TextView limitText;

    private TextView deleteAllText;

    private View confirmView;

    private RecyclerView recyclerView;

    private VideoListBottomBar.BottomEditListener editListener;

    /**
     * Created in attachBar and bound to recyclerView; drag requests from the adapter reach it
     * through onStartDrag.
     */
    private ItemTouchHelper touchHelper;

    /**
     * When true, the count is written into limitText as an "up to N" message, and selectSizeText
     * and selectTipText are hidden.
     */
    private boolean limitMode;

    /**
     * Largest clip count named in limit mode; values above 1 pick the plural string.
     */
    private int selectionLimit;

    private VideoListBottomBar bottomBar;

    private AnimatorSet showAnimator = new AnimatorSet();

    private AnimatorSet hideAnimator = new AnimatorSet();

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Called by the adapter, which was given this object as its DragStartListener in
        // attachBar.
        touchHelper.startDrag(viewHolder);
    }

    @Override
    public void setEditListener(VideoListBottomBar.BottomEditListener listener) {
        editListener = listener;
    }


    @Override
    public void onListEmpty() {
        if (null != editListener) {
            // Passes false, whereas the delete-all button passes true, so the listener can tell an
            // emptied list from an explicit clear.
            editListener.onCancel2(false);
        }
    }

    @Override
    public void onItemDeleted(int pos, Uri uri, int mSelectedSize, boolean isSystem) {
        // Removals flagged as system skip onItemRemoved, but they still refresh the count and
        // report the stat.
        if (null != editListener && !isSystem) {
            editListener.onItemRemoved(pos, uri);
        }
        selectSizeText.setText(String.valueOf(mSelectedSize));
        updateSelectText(mSelectedSize);
        VideoEditStats.reportRaw("c000_edit_select_del");
    }

    private void updateSelectText(int mSelectedSize) {
        if (limitMode) {
            int addInt;
            // A limit of 1 or less uses the singular string.
            if (selectionLimit > 1) {
                addInt = R.string.add_up_to_photo_limit;
            } else {
                addInt = R.string.add_up_to_photo_limit_one;
            }
            String format = WowApplication.getApplication().getResources().getString(addInt);
            String limit = "<font color=#2186F4>" + selectionLimit + "</font>";
            String size = String.valueOf(mSelectedSize);
            // The format gets the coloured limit, then the count, then the limit again. With limit
            // 5 and 2 selected, both limit slots receive "<font color=#2186F4>5</font>" and the
            // count slot receives "2", and Html.fromHtml renders the limit in that colour.
            String text = String.format(Locale.ENGLISH, format, limit, size, limit);
            limitText.setText(Html.fromHtml(text));
        } else {
            // Counts of 0 and 1 both use the singular label.
            if (mSelectedSize > 1) {
                selectTipText.setText(R.string.video_list_clips);
            } else {
                selectTipText.setText(R.string.video_list_clip);
            }
        }
    }


    @Override
    public void toggleSelect(ThumbnailBean thumbnail, boolean select, VideoListBottomBar.SelectionListener listener) {
        // Accepts every selection without looking at the bean or the flag.
        listener.onSelectionChanged(true);
    }

    @Override
    public void setData(List<ThumbnailBean> paths) {
        dragAdapter.setThumbnails(paths);

        // An empty adapter gives -1, so the scroll is skipped.
        int lastItemIndex = dragAdapter.getItemCount() - 1;
        if (lastItemIndex >= 0) {
            // Scrolls so that the last clip is on screen.
            recyclerView.smoothScrollToPosition(lastItemIndex);
        }

        // A null list clears the adapter but leaves the previous count texts as they were.
        if (paths != null) {
            selectSizeText.setText(String.valueOf(paths.size()));
            updateSelectText(paths.size());
        }
        // Outside limit mode, the delete-all text is placed to the right of the tip text with a 10
        // dp gap.
        if (!limitMode) {
            deleteAllText.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) deleteAllText.getLayoutParams();
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.videolist_bottom_select_tv);
            layoutParams.leftMargin = DensityUtils.dip2px(WowApplication.getApplication(), 10);
            deleteAllText.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void attachBar(VideoListBottomBar bar) {
        bottomBar = bar;
        Context context = bar.getContext();
        // Inflating with the bar as root adds the layout's views as the bar's children, which the
        // findViewById lookups below depend on.
        LayoutInflater.from(context).inflate(R.layout.videolist_bottom_multi_edit_bar, bar);
        confirmView = bar.findViewById(R.id.videolist_bottom_multi_confirm);
        selectSizeText = bar.findViewById(R.id.videolist_bottom_select_size);
        selectTipText = bar.findViewById(R.id.videolist_bottom_select_tv);
        recyclerView = bar.findViewById(R.id.videolist_recycle_drag);
        deleteAllText = bar.findViewById(R.id.videolist_delete_all);
        dragAdapter = new VideoListDragAdapter(context, this);
        dragAdapter.setCallback(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(dragAdapter);

        LinearLayoutManager manger = new LinearLayoutManager(context);
        manger.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(manger);

        // The callback works on dragAdapter directly, so reorder and swipe gestures reach the
        // adapter without passing through this class.
        final ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(dragAdapter);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);

        confirmView.setOnClickListener(new ThrottledClickListener(500) {
            @Override
            public void onSafeClick(View v) {
                if (editListener != null) {
                    editListener.onConfirm();
                }
            }

        });

        bar.findViewById(R.id.videolist_delete_all).setOnClickListener(v -> {
            // With no listener the button does nothing, and the list is left as it is. With a
            // listener, it is told first, then the list is cleared and the edit is cancelled with
            // deleteAll set to true.
            if (editListener != null) {
                editListener.onDeleteAll();
                dragAdapter.setThumbnails(null);
                editListener.onCancel2(true);
            }
        });
    }

    /**
     * Reads bottomBar and deleteAllText, so it needs attachBar first; call it before setData so
     * that counts are written in the limit format.
     */
    public void enableLimitMode(int limit) {
        limitMode = true;
        selectionLimit = limit;
        limitText = bottomBar.findViewById(R.id.videolist_select_limit);
        deleteAllText.setVisibility(View.VISIBLE);
        limitText.setVisibility(View.VISIBLE);
        selectSizeText.setVisibility(View.GONE);
        selectTipText.setVisibility(View.GONE);
    }

    /**
     * hideAnimator slides the bar in and showAnimator slides it out. Each slide builds a new set.
     */
    public void animateBottomBar(boolean show, boolean animate) {
        if (show) {
            // If a slide-out is running, cancelling it fires its cancel and end listeners, which
            // set the bar GONE; the check below then sees it hidden and brings it back.
            showAnimator.cancel();
            // A bar that is already visible is left alone, so repeated show calls do not restart
            // the slide-in.
            if (bottomBar.getVisibility() != View.VISIBLE) {
                bottomBar.setVisibility(View.VISIBLE);
                // Clears any offset left by an earlier slide-out, so the bar appears in place when
                // there is no animation.
                bottomBar.setTranslationY(0);
                if (animate) {
                    ViewGroup parent = ((ViewGroup) bottomBar.getParent());
                    // This is the distance from the bar's top to the parent's bottom, enough to
                    // push the bar fully below it; with a 1920 px parent and the bar's top at
                    // 1700, the slide starts 220 px down.
                    int height = parent.getHeight() - bottomBar.getTop();
                    hideAnimator = new AnimatorSet();
                    hideAnimator.playTogether(
                            ObjectAnimator.ofFloat(bottomBar, "translationY", height, 0));
                    hideAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            bottomBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            bottomBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    hideAnimator.setDuration(280);
                    hideAnimator.start();
                }
            }

        } else {
            // The slide-out keeps the bar VISIBLE while it moves and sets it GONE when it ends or
            // is cancelled.
            if (animate) {
                ViewGroup parent = ((ViewGroup) bottomBar.getParent());
                int height = parent.getHeight() - bottomBar.getTop();
                showAnimator = new AnimatorSet();
                showAnimator.playTogether(ObjectAnimator.ofFloat(bottomBar, "translationY", 0,
                        height));
                showAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        bottomBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        bottomBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        bottomBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                showAnimator.setDuration(280);
                showAnimator.start();
            } else {
                // Without animation the bar is hidden at once, and translationY keeps whatever
                // value it had.
                bottomBar.setVisibility(View.GONE);
            }
        }
    }
}
