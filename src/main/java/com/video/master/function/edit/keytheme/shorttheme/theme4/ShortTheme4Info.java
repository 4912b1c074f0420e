/*
 * Describes a short theme's fixed settings. It supplies three placeholder text entries in a shared
 * typeface, the span during which text is fully shown, the theme id and the minimum video
 * duration. The id constants are assigned in declaration order when the class loads.
 */
package com.video.master.function.edit.keytheme.shorttheme.theme4;

import android.graphics.Color;

import androidx.annotation.Keep;

import com.video.master.function.edit.keytheme.shorttheme.base.IShortThemeInfo;
import com.video.master.function.edit.keytheme.theme.text.TextThemeData;

import java.util.List;

@Keep
public class ShortTheme4Info implements IShortThemeInfo {

    private static final String TYPEFACE = "SourceCodePro-Regular-12.ttf";

    /**
     * The three ids come from successive nextId calls, so each text item gets its own id.
     */
    public static final int TITLE_ID = TextIdGenerator.nextId();
    public static final int SUBTITLE_ID = TextIdGenerator.nextId();
    public static final int DESCRIPTION_ID = TextIdGenerator.nextId();

    @Override
    public int[] getTextCompleteShowTimeRange() {
        // The upper bound of Integer.MAX_VALUE leaves the range open-ended, so the text stays
        // fully shown from 2820 onward.
        return new int[]{2820, Integer.MAX_VALUE};
    }

    @Override
    public void prepareThemeTextData(List<TextThemeData> dataList) {
        // Entries are appended in the order title, subtitle, description. Entries already in
        // dataList stay ahead of them.
        TextThemeData.TextItemBuilder title = TextThemeData.builder();
        title.setId(TITLE_ID);
        title.setText("Weekend time");
        title.setColor(Color.BLACK);
        title.setTextSize(18);
        title.setTypeface(TYPEFACE);
        // The character limits grow from 20 to 32 to 100, and only the description may wrap, to
        // three lines.
        title.setMaxLength(20);
        title.setMaxLines(1);
        title.addTo(dataList);

        TextThemeData.TextItemBuilder subtitle = TextThemeData.builder();
        subtitle.setId(SUBTITLE_ID);
        subtitle.setText("Afternoon tea");
        subtitle.setColor(Color.BLACK);
        subtitle.setTextSize(11);
        subtitle.setTypeface(TYPEFACE);
        subtitle.setMaxLength(32);
        subtitle.setMaxLines(1);
        subtitle.addTo(dataList);

        TextThemeData.TextItemBuilder description = TextThemeData.builder();
        description.setId(DESCRIPTION_ID);
        description.setText("Black Coffee, Newspaper and Glasses on Desk.");
        description.setColor(Color.BLACK);
        description.setTextSize(11);
        description.setTypeface(TYPEFACE);
        description.setMaxLength(100);
        description.setMaxLines(3);
        description.addTo(dataList);
    }

    @Override
    public int getOneKeyThemeId() {
        // This id matches the value ShortTheme4RendererFactory passes to its base class.
        return 21232;
    }

    @Override
    public int getRequireMinVideoDuration() {
        return 6000;
    }
}
