package com.video.master.function.edit.keytheme.shorttheme.base;

import com.video.master.function.edit.keytheme.theme.text.TextThemeData;

import java.util.List;

/** What a short theme declares: its one-key theme id, the video it needs, and its texts. */
public interface IShortThemeInfo {
    int getOneKeyThemeId();

    /** Shortest video (ms) that the theme's animations fit into. */
    int getRequireMinVideoDuration();

    /** Start and end (ms) of the span in which all the theme's texts show fully. */
    int[] getTextCompleteShowTimeRange();

    /** Adds the theme's texts, with their defaults, to the list. */
    void prepareThemeTextData(List<TextThemeData> list);

    /** Hands out the ids of the short themes' texts, unique across all themes. */
    final class TextIdGenerator {
        private static int lastId;

        private TextIdGenerator() {
        }

        public static synchronized int nextId() {
            return ++lastId;
        }
    }
}
