/*
 * Lets the user slide a clip-length window along a music file to pick where the music starts.
 * setPath reads the clip length from VideoEditDataManager and the media length from the file.
 * updateLayout then sizes the bar so that 18 seconds of media span one screen width. Progress from
 * the bar becomes a start time shown as text and, while the user is touching, a range sent to
 * OnClipSelectListener. A clip at least as long as the media resets the range instead.
 */
package com.video.master.function.edit.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.video.master.R;
import com.video.master.application.EventBusHelper;
import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.function.edit.event.EditResetMarker;
import com.video.master.utils.DensityUtils;
import com.video.master.utils.MediaUtil;
import com.video.master.utils.time.TimeFormat;

public class MusicClipChooseView extends RelativeLayout {

    private String       path;
    //起点的
    private TextView     startValueText;


    //bar的总长度
    private int       totalWidth;
    //一个window的最大屏幕距离
    private int                          maxWidth;
    //整个音视频的总时间
    private long      mediaDuration;
    //剪辑的总时间
    private long      clipDuration;

    private OnClipSelectListener selectListener;
    private VolumeView           volumeView;


    public MusicClipChooseView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void updateLayout() {
        // Example: a 1080 px screen and 36000 ms of media give 2160 px. A 9000 ms clip takes 540
        // px, so the scroll range is 0 to 1620, which keeps the window inside the bar.
        totalWidth = (int) (mediaDuration / 18000f * maxWidth);
        //bar长度等于总时间的宽度
        volumeView.setWidth(totalWidth);
        //剪辑片段起点时间在该bar上的位置
        volumeView.setScrollRange(0,
                (int) (totalWidth - (clipDuration / 18000f * maxWidth)));
        if (clipDuration < mediaDuration) {
            volumeView.setOnClipChooseListener(new VolumeView.OnClipChooseListener() {
                @Override
                public void onChooseDone() {
                    if (selectListener != null) {
                        selectListener.onSelectDone();
                    }
                }


                @Override
                //progress是剪辑片段起点时间在该bar上的位置/bar总长度
                public void onChooseProgress(float progress) {
                    //起点时间
                    int startTime = Math.round(progress * mediaDuration);

                    // Range changes go out only while the user is touching the bar, but the label
                    // follows every progress update.
                    if (volumeView.isTouching() && selectListener != null)
                        selectListener.onRangeChanged(startTime, (int) (startTime + clipDuration));
                    startValueText.setText(TimeFormat
                            .formatMinutesSeconds(startTime));
                }
            });
        } else {
            //重置
            if (selectListener != null) selectListener.onRangeChanged(0, (int) mediaDuration);
            // The range covers the full media instead, and an EditResetMarker is posted on the
            // event bus.
            EventBusHelper.postEvent(new EditResetMarker());
        }
    }

    public void setClipChoose(int startValue) {
        // Inverse of the progress mapping. Example: 9000 of 36000 ms on a 2160 px bar scrolls to
        // 540.
        volumeView.scrollToX((int) ((float) startValue / mediaDuration * totalWidth));
        startValueText.setText(TimeFormat.formatMinutesSeconds(startValue));
    }

    public void setOnClipSelectListener(OnClipSelectListener listener) {
        selectListener = listener;
    }

    public void setPath(String path) {
        this.path = path;
        //剪辑的全部时间
        clipDuration = VideoEditDataManager.getInstance().sumClipLength();
        //所有音频文件 可显示的总时间
        mediaDuration = MediaUtil.getDurationFromPath(this.path);
        updateLayout();
    }

    public MusicClipChooseView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.music_edit_clip_choose_layout, this, true);
        startValueText = (TextView) this.findViewById(R.id.tv_start_music_at_value);
        volumeView = (VolumeView) this.findViewById(R.id.edit_music_clip_volume_view);
        // Screen width, which updateLayout uses as the pixel span of 18 s of media.
        maxWidth = DensityUtils.getScreenWidth(context);

    }

    public interface OnClipSelectListener {
        void onRangeChanged(int startValue, int endValue);

        void onSelectDone();
    }
}
