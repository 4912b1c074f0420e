package com.video.master.function.edit.sticker;

import static com.video.master.ad.view.ThemeRewardTest.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.video.master.R;
import com.video.master.function.edit.EditorTabs;
import com.video.master.function.edit.VideoEditActivity;
import com.video.master.function.edit.VideoEditActivityStartTest;
import com.video.master.function.edit.sticker.fragment.VideoEmojiEditFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The stickers tab: the built-in categories show as tabs, and a sticker tapped lands on the video. */
@RunWith(RobolectricTestRunner.class)
public class StickerPanelTest {

    @Test
    public void aTappedStickerIsPlacedOnTheVideo() throws Exception {
        ActivityController<VideoEditActivity> controller = VideoEditActivityStartTest.openFromAlbum();
        VideoEditActivity editor = controller.get();
        EditorTabs.open(editor, EditorTabs.STICKERS);
        runUntil(() -> editor.findViewById(R.id.text_emoji_recyclerview) != null
                && ((RecyclerView) editor.findViewById(R.id.text_emoji_recyclerview)).findViewHolderForAdapterPosition(0) != null);
        // the collage tab, then one tab per category
        ViewGroup tabs = editor.findViewById(R.id.sticker_tab_contentview);
        assertTrue(tabs.getChildCount() > 1);

        RecyclerView stickers = editor.findViewById(R.id.text_emoji_recyclerview);
        stickers.findViewHolderForAdapterPosition(0).itemView.performClick();
        VideoEmojiEditFragment layer = (VideoEmojiEditFragment) editor.getSupportFragmentManager()
                .findFragmentByTag(VideoEmojiEditFragment.class.getName());
        runUntil(() -> layer.getStickerCount() == 1);
        View placed = layer.getStickers().get(0);
        assertTrue(placed.isAttachedToWindow());
        // what the export draws
        assertEquals(1, layer.buildStickerBeans(640, 480).size());
        controller.pause().stop().destroy();
    }
}
