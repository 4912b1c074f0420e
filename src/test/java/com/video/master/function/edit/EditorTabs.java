package com.video.master.function.edit;

import static com.video.master.ad.view.ThemeRewardTest.runUntil;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.video.master.R;

/**
 * Taps a tab of the editor's tab bar, in VideoEditBottomTabFragment's order, once it is scrolled into view;
 * tells whether a view of the editor is shown.
 */
public final class EditorTabs {
    public static final int THEME = 0;
    public static final int MUSIC = 1;
    public static final int MAGIC = 2;
    public static final int TEXT = 6;
    public static final int STICKERS = 7;

    private EditorTabs() {
    }

    public static void open(VideoEditActivity editor, int position) throws InterruptedException {
        RecyclerView tabs = editor.findViewById(R.id.rv_bottom_tab);
        tabs.scrollToPosition(position);
        runUntil(() -> tabs.findViewHolderForAdapterPosition(position) != null);
        View tab = tabs.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.fragment_video_edit_bottom_tab_theme_zoom_layout);
        tab.performClick();
    }

    public static boolean shown(VideoEditActivity editor, int id) {
        View view = editor.findViewById(id);
        return view != null && view.isShown();
    }
}
