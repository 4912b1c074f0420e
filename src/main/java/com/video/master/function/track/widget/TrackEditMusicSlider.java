/*
 * Track clip view for a music item, a FrameLayout that inflates name and volume text views and
 * paints a solid background behind them. setDataWrapper fills in the name and volume. Start and
 * end times are read from the wrapper, while setTrackTimeRange and setTrimmable do nothing.
 */
package com.video.master.function.track.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.video.master.R;
import com.video.master.function.edit.track.TrackDataWrapper;
import com.video.master.function.track.base.TrackClip;
import com.video.master.function.track.base.TrackDimens;
import com.video.master.function.track.base.TrackParent;
import com.video.master.ui.MusicEditInfo;

public class TrackEditMusicSlider extends FrameLayout implements TrackClip, DataWrapperProvider<MusicEditInfo> {

    private final Paint paint;
    private TextView nameView;
    private TextView volumeView;
    private TrackDataWrapper<MusicEditInfo> dataWrapper;

    public TrackEditMusicSlider(Context context) {
        this(context, null);
    }

    public TrackEditMusicSlider(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TrackEditMusicSlider(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.item_track_edit_music, this);
        nameView = findViewById(R.id.tv_music_name);
        volumeView = findViewById(R.id.tv_music_volume);
        paint.setColor(0xff23bfa9);
    }

    /**
     * Returns early until a wrapper is set. The volume fraction is scaled and truncated, so 0.755
     * shows as 75%.
     */
    public void updateVolumeText() {
        if (dataWrapper == null) {
            return;
        }
        int volume = (int) (dataWrapper.data.getVolume() * 100);
        String volumeText = volume + "%";
        volumeView.setText(volumeText);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing before super.dispatchDraw puts the background under the child text views; it
        // stops tinyMargin short of the right edge, matching getContentEndPadding.
        canvas.drawRect(0, 0, getWidth() - TrackDimens.tinyMargin, getHeight(), paint);

        super.dispatchDraw(canvas);
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setDragging(boolean isDragging) {
        // Half transparency while dragging, full opacity otherwise.
        if (isDragging) {
            setAlpha(0.5f);
        } else {
            setAlpha(1.0f);
        }
    }

    @Override
    public int getContentEndPadding() {
        return TrackDimens.tinyMargin;
    }

    @Override
    public boolean isTrimmable() {
        return true;
    }

    @Nullable
    @Override
    public TrackDataWrapper<MusicEditInfo> getDataWrapper() {
        return dataWrapper;
    }

    @Override
    public long getTrackEndTime() {
        return dataWrapper == null ? 0 : dataWrapper.getEndTime();
    }

    @Override
    public long getTrackStartTime() {
        return dataWrapper == null ? 0 : dataWrapper.getStartTime();
    }

    @Override
    public int getUniqueId() {
        // Identity hash of the view instance, since View does not override hashCode.
        return hashCode();
    }

    @NonNull
    @Override
    public TrackParent.LayoutParams getTrackLayoutParams() {
        // Throws ClassCastException unless the parent set TrackParent.LayoutParams on this view.
        return (TrackParent.LayoutParams) getLayoutParams();
    }

    @Override
    public void setTrackTimeRange(long startTime, long endTime) {
        // ignore
    }

    @Override
    public void setTrimmable(boolean escapeOnce) {
        // ignore
    }

    public void setDataWrapper(TrackDataWrapper<MusicEditInfo> wrapper) {
        this.dataWrapper = wrapper;
        // The wrapper must be non-null. The name is set once here, while updateVolumeText can be
        // called again after the volume changes.
        nameView.setText(wrapper.data.getName());
        updateVolumeText();
    }

    @Override
    public boolean isLayoutDeferred() {
        return false;
    }
}
