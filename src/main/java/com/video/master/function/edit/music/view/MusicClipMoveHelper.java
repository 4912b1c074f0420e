package com.video.master.function.edit.music.view;

import android.view.View;
import android.widget.TextView;

import com.video.master.R;

import java.util.Locale;

/**
 * While a handle of the music clip moves, the time text of the music add page shows the range
 * being set ("mm:ss - mm:ss"); it stays on the last range when the handle is let go.
 */
public class MusicClipMoveHelper {
    private final TextView timeText;

    public MusicClipMoveHelper(View rootView) {
        timeText = rootView.findViewById(R.id.tv_time);
    }

    public void onHandleMoved(int startMs, int endMs, boolean isPlay) {
        if (timeText == null) {
            return;
        }
        timeText.setVisibility(View.VISIBLE);
        timeText.setText(format(startMs) + " - " + format(endMs));
    }

    public void onRangeReleased(boolean isLeftHandle) {
        if (timeText != null) {
            timeText.setVisibility(View.VISIBLE);
        }
    }

    private static String format(int ms) {
        int seconds = Math.max(0, ms) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
