/*
 * Describes short theme 21230 to the theme system: an 8000 minimum video duration, a text-complete
 * window of 2440 to 5200, and default title and subtitle entries with color, size, font and length
 * limits.
 */
package com.video.master.function.edit.keytheme.shorttheme.theme1;

import androidx.annotation.Keep;

import com.video.master.function.edit.keytheme.shorttheme.base.IShortThemeInfo;
import com.video.master.function.edit.keytheme.theme.text.TextThemeData;

import java.util.List;

@Keep
public class ShortTheme1Info implements IShortThemeInfo {

    /**
     * Both ids are drawn from TextIdGenerator when the class loads, the title first and then the
     * subtitle.
     */
    public static final int TITLE_ID = TextIdGenerator.nextId();

    public static final int SUBTITLE_ID = TextIdGenerator.nextId();

    @Override
    public int getRequireMinVideoDuration() {
        return 8000;
    }

    @Override
    public int getOneKeyThemeId() {
        return 21230;
    }

    @Override
    public int[] getTextCompleteShowTimeRange() {
        // 2440 is the moment the layout's subtitle fade-in ends.
        return new int[]{2440, 5200};
    }

    @Override
    public void prepareThemeTextData(List<TextThemeData> textThemeData) {
        // The title is added before the subtitle, and ShortTheme1Layout reads index 0 as the title
        // and index 1 as the subtitle.
        TextThemeData.TextItemBuilder builder = TextThemeData.builder();
        builder.setId(TITLE_ID);
        builder.setText("A Fine Day");
        builder.setTextColor(0xff5e5e5e);
        builder.setTextSize(26.5f);
        builder.setFontName("Montserrat-Medium.otf");
        builder.setMaxLength(20);
        builder.setMaxLines(1);
        builder.addTo(textThemeData);

        builder = TextThemeData.builder();
        builder.setId(SUBTITLE_ID);
        builder.setText("Author By Atlantis");
        builder.setTextColor(0xff5e5e5e);
        builder.setTextSize(12);
        builder.setFontName("Montserrat-Light.otf");
        builder.setMaxLength(30);
        builder.setMaxLines(1);
        builder.addTo(textThemeData);
    }

}
