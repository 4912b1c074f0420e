package com.video.master.function.edit;

import static com.video.master.ad.view.ThemeRewardTest.runUntil;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.video.master.R;

import org.robolectric.android.controller.ActivityController;

/**
 * Opens the editor on a tab; taps a tab of the editor's tab bar, in VideoEditBottomTabFragment's order, once it is
 * scrolled into view; tells whether a view of the editor is shown.
 */
public final class EditorTabs {
    public static final int THEME = 0;
    public static final int MUSIC = 1;
    public static final int MAGIC = 2;
    public static final int TEXT = 6;
    public static final int STICKERS = 7;

    private EditorTabs() {
    }

    /**
     * The editor opened from the album on a tab, ready for a finger: the player's first frame drawn (its loader holds
     * back the editor's touches until then; the host runs no GL) and the first guide tapped away.
     */
    public static ActivityController<VideoEditActivity> openFromAlbumOn(int position) throws Exception {
        ActivityController<VideoEditActivity> controller = VideoEditActivityStartTest.openFromAlbum();
        VideoEditActivity editor = controller.get();
        editor.getHost().getPlayerFragment().showLoading(false);
        EditorToolsTest.tapGuideIfShown(editor);
        open(editor, position);
        return controller;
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
