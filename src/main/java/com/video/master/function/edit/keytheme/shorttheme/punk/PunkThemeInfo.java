/*
 * Describes the punk short theme: its id, a minimum video length of 8000, the title text item, and
 * the window in which the title is fully shown. The show window is a static pair that
 * PunkThemeRenderer publishes through updateTextShowTime once it knows the text filter's end.
 * Until then, or if either bound is not positive, the range 2500 to 3000 is reported.
 */
package com.video.master.function.edit.keytheme.shorttheme.punk;

import android.graphics.Color;
import android.util.Pair;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.video.master.function.edit.keytheme.shorttheme.base.IShortThemeInfo;
import com.video.master.function.edit.keytheme.theme.text.TextThemeData;

import java.util.List;

@Keep
public class PunkThemeInfo implements IShortThemeInfo {
    /**
     * Assigned once when the class loads and used as the id of the single text item added in
     * prepareThemeTextData.
     */
    public static final int TITLE_ID = TextIdGenerator.nextId();
    /**
     * Shared across all instances and overwritten by each render of the theme.
     */
    @Nullable
    public static Pair<Integer, Integer> textShowTimeRange;

    @Override
    public int getOneKeyThemeId() {
        return 32594;
    }

    @Override
    public int getRequireMinVideoDuration() {
        return 8000;
    }

    @Override
    public int[] getTextCompleteShowTimeRange() {
        if (textShowTimeRange == null ||
                textShowTimeRange.first <= 0 ||
                textShowTimeRange.second <= 0) {
            return new int[]{2500, 3000};
        }
        return new int[]{textShowTimeRange.first, textShowTimeRange.second};
    }

    @Override
    public void prepareThemeTextData(List<TextThemeData> list) {
        TextThemeData.TextItemBuilder builder = TextThemeData.builder();
        builder.setId(TITLE_ID);
        builder.setText("WELCOME TO\nCYBERPUNK WORLD");
        builder.setTextColor(Color.parseColor(""));
        builder.setFont("quantum.otf");
        builder.setTextSize(30);
        builder.setMaxLines(2);
        builder.addTo(list);
    }

    public static void updateTextShowTime(int startTime, int endTime) {
        textShowTimeRange = new Pair<>(startTime, endTime);
    }
}
