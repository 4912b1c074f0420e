/*
 * Hosts a MusicVideoBarView that shows the edited video's timeline with its music items and passes
 * the bar's events on. On construction it inflates its layout and builds a gesture detector bound
 * to the bar view. It then sizes the bar from the total trimmed video length at 42dp per second,
 * scaled down so no more than maxDuration (60000 ms) of time is laid out. Scroll, drag, move and
 * click events from the bar are forwarded to listeners that may be set later, and most public
 * methods delegate straight to the bar view.
 */
package com.video.master.function.edit.music.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.video.master.R;
import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.function.edit.trim.DensityScaler;
import com.video.master.ui.MusicEditInfo;
import com.video.master.utils.DensityUtils;
import com.video.master.utils.MediaUtil;
import com.video.master.utils.time.TimeFormat;

import java.util.ArrayList;
import java.util.List;

public class MusicClipAddViewGroup extends RelativeLayout implements MusicVideoBarView.OnItemClickListener {

    private Context context;
    private LinearLayout chooseLayout;
    private String       path;
    private TextView     startValueText;


    //bar的总长度
    private int          barWidth;
    /**
     * Bar width as computed by setupBarView. setClipChoose maps a time onto this width.
     */
    private int          maxBarWidth;

    //整个音视频的总时间
    private long         totalDuration;
    //所有音频可显示的总时间
    private long         mediaDuration;

    private MusicVideoBarView volumeView;

    private MusicVideoBarView.OnViewChangeListener viewChangeListener;
    private MusicVideoBarView.OnItemClickListener itemClickListener;


    //music 最长显示时间
    private int          maxDuration;
    /**
     * Receives every touch on the bar view. Long presses and taps go on to ClipGestureListener.
     */
    private GestureDetector gestureDetector;
    private ClipGestureListener gestureListener;

    public MusicClipAddViewGroup(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Factor that shrinks a duration to at most maxDuration: 1 when the duration fits, otherwise
     * duration divided by maxDuration. Example: 120000 ms with maxDuration 60000 gives 2.
     */
    private float toRatio(int duration) {
        //所有视频总时间和剪辑总时间 计算得到比例
        float rate = 1;
        if (duration > maxDuration) {
            rate = (float) duration / maxDuration;
        }
        return rate;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupBarView() {
        totalDuration = VideoEditDataManager.getInstance().sumTrimmedLength();
        // The width is the seconds of (scaled) trimmed time multiplied by 42dp. Example: on a 3x
        // screen, 30000 ms gives 30 s x 126 px = 3780 px. 120000 ms is halved to 60 s, giving 7560
        // px.
        barWidth = (int) ((totalDuration / toRatio((int) totalDuration)) / 1000f
                * DensityScaler.dpToPx(context, 42));
        // The width is then capped at maxDuration, and both the bar width and its scroll range use
        // the capped value.
        barWidth = Math.min(maxDuration, barWidth);
        maxBarWidth = barWidth;
        volumeView.setScrollRange(0, barWidth);
        volumeView.setWidth(barWidth);
        volumeView.reset();
        // Every callback is null-checked, so viewChangeListener can be set or replaced after
        // setup.
        volumeView.setOnViewChangeListener(new MusicVideoBarView.OnViewChangeListener() {
            @Override
            public void onScrollChanged(float progress) {
                if (viewChangeListener != null) {
                    viewChangeListener.onScrollChanged(progress);
                }
            }

            @Override
            public void onDragStateChanged(boolean isDragging) {
                if (viewChangeListener != null) {
                    viewChangeListener.onDragStateChanged(isDragging);
                }
            }

            @Override
            public void onScrollStart() {
                if (viewChangeListener != null) {
                    viewChangeListener.onScrollStart();
                }
            }

            @Override
            public void onItemMoved(int position, int index) {
                if (viewChangeListener != null) {
                    viewChangeListener.onItemMoved(position, index);
                }
            }

            @Override
            public void onScrollProgress(float progress) {
                if (viewChangeListener != null) viewChangeListener.onScrollProgress(progress);
            }
        });
        volumeView.setOnItemClickListener(this);
        // Returns false so the bar view still receives and handles the touch after the detector
        // has seen it.
        volumeView.setOnTouchListener((v, event) -> {
            gestureDetector.onTouchEvent(event);
            return false;
        });

    }


    @Override
    public void onItemClick(MusicEditInfo info, int index) {
        if (itemClickListener != null) itemClickListener.onItemClick(info, index);
    }

    public void initDefaults() {

        // setupBarView reads maxDuration, so it must be set first. Calling this again rebuilds the
        // bar from the current trimmed length.
        maxDuration = 60000;
        setupBarView();
    }

    public void refresh() {
        volumeView.invalidate();

    }

    public void seekTo(int time) {
        volumeView.scrollToTime(time);
    }

    public int getCurrentMidPosition() {
        return volumeView.getCurrentMidPosition();
    }

    public int getCurrentMusicIndex() {
        return volumeView.getCurrentMusicIndex();
    }

    public int getInsertMusicIndex() {
        return volumeView.getInsertMusicIndex();
    }

    /**
     * Returns maxDuration, the 60000 cap, rather than a pixel width.
     */
    public int getMaxWidth() {
        return maxDuration;
    }

    public int getTotalWidth() {
        return volumeView.getTotalWidth();
    }

    public void setClipChoose(int startValue) {
        // Maps a time to an x offset as its share of mediaDuration across maxBarWidth, so setPath
        // must have set mediaDuration first. Example: 15000 of 60000 ms on a 7560 px bar scrolls
        // to 1890.
        volumeView.scrollToX((int) ((float) startValue / mediaDuration * maxBarWidth));
        startValueText.setText(TimeFormat.formatMinutesSeconds(startValue));
    }

    public void setMusics(List<MusicEditInfo> musics) {
        volumeView.setMusics(musics);
    }

    public void setOnItemClickListener(MusicVideoBarView.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnViewChangeListener(MusicVideoBarView.OnViewChangeListener listener) {
        viewChangeListener = listener;
    }

    /**
     * Refreshes both durations but leaves the bar's width and range as setupBarView set them.
     */
    public void setPath(String path) {
        this.path = path;
        //剪辑的全部时间
        totalDuration = VideoEditDataManager.getInstance().sumTrimmedLength();
        //所有音频文件 可显示的总时间
        mediaDuration = MediaUtil.getDurationFromPath(this.path);
    }


    public void setThumbnailBitmap(ArrayList<Bitmap> thumbnail) {
        volumeView.setThumbnailBitmap(thumbnail);
    }

    public void setThumbnailCount(int count) {
        volumeView.setThumbnailCount(count);
    }

    public MusicClipAddViewGroup(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.music_edit_clip_add_layout, this, true);
        chooseLayout = (LinearLayout) view.findViewById(R.id.music_edit_clip_choose_layout);
        startValueText = (TextView) this.findViewById(R.id.tv_start_music_at_value);
        volumeView = (MusicVideoBarView) this.findViewById(R.id.edit_music_clip_volume_view);
        DensityUtils.getScreenWidth(this.context);
        //添加手势响应
        gestureListener = new ClipGestureListener(volumeView);
        // Created before initDefaults runs. The touch listener that initDefaults installs reads
        // this field on each event.
        gestureDetector = new GestureDetector(getContext(), gestureListener);
        initDefaults();
    }


    /**
     * Static and holding only the bar view, so it keeps no reference to the view group.
     */
    public static class ClipGestureListener extends GestureDetector.SimpleOnGestureListener {

        private MusicVideoBarView barView;

        ClipGestureListener(MusicVideoBarView view) {
            this.barView = view;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            if (barView != null) barView.startDrag(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (barView != null) {
                // Returns the base class result, false, so the tap is not reported as consumed.
                barView.onTap(e);
            }

            return super.onSingleTapUp(e);
        }
    }


}
