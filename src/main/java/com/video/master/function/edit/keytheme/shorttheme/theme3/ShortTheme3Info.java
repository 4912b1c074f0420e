/*
 * Supplies the fixed settings for one short theme: one-key theme id 21231 (the same id
 * Theme3Builder passes to its base), a 5000 minimum video duration, a {1800, 4000} range for fully
 * shown text, and two default white text items in the Palatino typeface that it appends to a
 * caller's list.
 */
package com.video.master.function.edit.keytheme.shorttheme.theme3;

import android.graphics.Color;

import androidx.annotation.Keep;

import com.video.master.function.edit.keytheme.shorttheme.base.IShortThemeInfo;
import com.video.master.function.edit.keytheme.theme.text.TextThemeData;

import java.util.List;

@Keep
public class ShortTheme3Info implements IShortThemeInfo {

    private static final String TYPEFACE = "Palatino.ttc";
    /**
     * Ids come from a shared generator while the class is initialized, in textual order, so
     * TITLE_ID is drawn before SUBTITLE_ID. Their actual values depend on how many ids other
     * classes drew first.
     */
    public static final int TITLE_ID = IShortThemeInfo.TextIdGenerator.nextId();
    public static final int SUBTITLE_ID = IShortThemeInfo.TextIdGenerator.nextId();

    @Override
    public int getOneKeyThemeId() {
        return 21231;
    }

    @Override
    public int getRequireMinVideoDuration() {
        return 5000;
    }

    @Override
    public int[] getTextCompleteShowTimeRange() {
        return new int[] {1800, 4000};
    }

    @Override
    public void prepareThemeTextData(List<TextThemeData> list) {
        // text1
        TextThemeData.TextItemBuilder titleBuilder = TextThemeData.newBuilder();
        // Title is appended before subtitle. The title is limited to max length 30 and one line at
        // size 27. The subtitle is limited to 70 and two lines at size 18.
        titleBuilder.setId(TITLE_ID);
        titleBuilder.setText("Fashion Daily");
        titleBuilder.setTextColor(Color.WHITE);
        titleBuilder.setTextSize(27);
        titleBuilder.setTypeface(TYPEFACE);
        titleBuilder.setMaxLength(30);
        titleBuilder.setMaxLines(1);
        titleBuilder.addTo(list);
        // text2
        TextThemeData.TextItemBuilder subtitleBuilder = TextThemeData.newBuilder();
        subtitleBuilder.setId(SUBTITLE_ID);
        subtitleBuilder.setText("Enjoy everything in my life");
        subtitleBuilder.setTextColor(Color.WHITE);
        subtitleBuilder.setTextSize(18);
        subtitleBuilder.setTypeface(TYPEFACE);
        subtitleBuilder.setMaxLength(70);
        subtitleBuilder.setMaxLines(2);
        subtitleBuilder.addTo(list);
    }
}
