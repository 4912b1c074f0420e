package com.video.master.function.edit.adjust;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The adjust panel's slider. One-way it runs from 0 to 100; two-way (bidirectional) it runs from
 * -100 to 100 around the centre. Only the user's own moves reach the listener, so setting the
 * progress from code reports nothing.
 */
public class SeekBarView extends SeekBar {

    public interface ProgressListener {
        void onProgressChanged(int progress);

        void onProgressStopped(int progress);
    }

    private ProgressListener listener;

    public SeekBarView(Context context) {
        this(context, null);
    }

    public SeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(100);
        setBidirectional(false);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && listener != null) {
                    listener.onProgressChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onProgressStopped(seekBar.getProgress());
                }
            }
        });
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    public void setBidirectional(boolean bidirectional) {
        setMin(bidirectional ? -100 : 0);
    }
}
