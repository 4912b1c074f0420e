package com.video.master.function.edit.sticker;

import static com.video.master.ad.view.ThemeRewardTest.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.video.master.R;
import com.video.master.function.edit.EditorTabs;
import com.video.master.function.edit.VideoEditActivity;
import com.video.master.function.edit.sticker.fragment.VideoEmojiEditFragment;
import com.video.master.function.edit.text.bean.StickerBean;
import com.video.master.function.home.HomeScreens;
import com.video.master.utils.DensityUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** The stickers tab: the categories show as tabs, and a sticker tapped lands on the video, sized, and in the save. */
@RunWith(RobolectricTestRunner.class)
public class StickerPanelTest {

    /** The sticker grid on show, when the chosen category's stickers are on the device. */
    private static RecyclerView shownStickers(ViewGroup pages) {
        for (int i = 0; i < pages.getChildCount(); i++) {
            RecyclerView grid = pages.getChildAt(i).findViewById(R.id.text_emoji_recyclerview);
            if (grid != null && grid.isShown() && grid.findViewHolderForAdapterPosition(0) != null) {
                return grid;
            }
        }
        return null;
    }

    @Test
    public void aTappedStickerIsPlacedOnTheVideo() throws Exception {
        ActivityController<VideoEditActivity> controller = EditorTabs.openFromAlbumOn(EditorTabs.STICKERS);
        VideoEditActivity editor = controller.get();
        runUntil(() -> editor.findViewById(R.id.sticker_tab_contentview) != null
                && ((ViewGroup) editor.findViewById(R.id.sticker_tab_contentview)).getChildCount() > 1
                && ((ViewGroup) editor.findViewById(R.id.sticker_tab_contentview)).getChildAt(1).getWidth() > 0);
        // the collage tab, then one tab per category: the first category whose stickers are here
        ViewGroup tabs = editor.findViewById(R.id.sticker_tab_contentview);
        ViewGroup pages = editor.findViewById(R.id.edit_sticker_viewpager);
        RecyclerView stickers = null;
        for (int tab = 1; tab < tabs.getChildCount() && stickers == null; tab++) {
            HomeScreens.tap(tabs.getChildAt(tab));
            for (int i = 0; i < 20 && shownStickers(pages) == null; i++) {
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            }
            stickers = shownStickers(pages);
        }
        assertNotNull(stickers);

        // a finger's tap: the panel lies over the track and the tab bar, whole
        HomeScreens.tap(stickers.findViewHolderForAdapterPosition(0).itemView);
        VideoEmojiEditFragment layer = (VideoEmojiEditFragment) editor.getSupportFragmentManager()
                .findFragmentByTag(VideoEmojiEditFragment.class.getName());
        runUntil(() -> layer.getStickerCount() == 1);
        View placed = layer.getStickers().get(0);
        // on the video at a sticker's size (90 dp square, at the app's density), and so drawn by the export
        int size = DensityUtils.dp2px(editor.getApplication(), 90.0F);
        runUntil(() -> placed.isShown() && placed.getWidth() == size && placed.getHeight() == size);
        List<StickerBean> saved = layer.buildStickerBeans(640, 480);
        assertEquals(1, saved.size());
        assertTrue(saved.get(0).getWidth() > 0 && saved.get(0).getHeight() > 0);
        controller.pause().stop().destroy();
    }
}
