package com.video.master.function.edit.keytheme;

import static com.video.master.ad.view.ThemeRewardTest.runUntil;
import static com.video.master.function.edit.EditorTabs.shown;
import static com.video.master.function.home.HomeScreens.place;
import static com.video.master.function.home.HomeScreens.tap;
import static com.video.master.function.home.HomeScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.video.master.R;
import com.video.master.av.edit.VideoCropRatio;
import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.function.edit.EditMedia;
import com.video.master.function.edit.EditorTabs;
import com.video.master.function.edit.EditorToolsTest;
import com.video.master.function.edit.VideoEditActivity;
import com.video.master.function.edit.VideoEditActivityStartTest;
import com.video.master.function.edit.fragment.center.VideoEditPlayerFragment;
import com.video.master.function.edit.keytheme.data.OneKeyThemeData;
import com.video.master.function.edit.keytheme.resource.KeyThemeManager;
import com.video.master.function.edit.keytheme.shorttheme.base.ShortThemeAlphaLayer;
import com.video.master.function.edit.keytheme.shorttheme.base.ShortThemeManager;
import com.video.master.function.edit.keytheme.theme.text.TextThemeData;
import com.video.master.function.edit.view.AdjustColorSelectorView;
import com.video.master.gpuimage.GPUImageListener;
import com.video.master.gpuimage.GpuRenderer;
import com.video.master.gpuimage.filter.BlendListFilter;
import com.video.master.gpuimage.filter.FilterChainGroup;
import com.video.master.gpuimage.filter.FilterGroup;
import com.video.master.gpuimage.filter.ImageFilter;
import com.video.master.gpuimage.filter.animation.AlphaAnimation2;
import com.video.master.gpuimage.filter.animation.AnimationFilter;
import com.video.master.gpuimage.filter.animation.GpuLayer;
import com.video.master.utils.DensityUtils;
import com.video.master.utils.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The theme tab: a theme of the list kept on the device is picked, given an intro title, then "None" again; a short
 * theme's texts are typed and coloured on its text page.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemePanelTest {

    private static void tapTile(VideoEditActivity editor, int position) throws InterruptedException {
        runUntil(() -> shown(editor, R.id.rv_edit_theme_tab_recycler)
                && ((RecyclerView) editor.findViewById(R.id.rv_edit_theme_tab_recycler)).findViewHolderForAdapterPosition(position) != null);
        ((RecyclerView) editor.findViewById(R.id.rv_edit_theme_tab_recycler)).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ly_edit_theme_cover).performClick();
    }

    /**
     * Opens the editor from the album (on two pictures where no media are given) with one theme in the list that the
     * device keeps, its song downloaded, and picks that theme's tile on the theme tab.
     */
    private ActivityController<VideoEditActivity> pickKeptTheme(int themeId, String name, List<String> media) throws Exception {
        Files.write(new File(StoragePaths.getThemeDir(), "theme_list.json").toPath(), ("[{\"themeId\":" + themeId + ",\"themeName\":\"" + name
                + "\",\"musicId\":\"7\",\"musicName\":\"Breeze\",\"musicUrl\":\"http://127.0.0.1:1/breeze.mp3\"}]").getBytes());
        File music = new File(StoragePaths.getMusicDir(), "Breeze_7.mp3");
        // (the storage folders outlive a test)
        Files.copy(getClass().getResourceAsStream("/media/silence.mp3"), music.toPath(), StandardCopyOption.REPLACE_EXISTING);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        ActivityController<VideoEditActivity> controller = media == null
                ? VideoEditActivityStartTest.openFromAlbum() : VideoEditActivityStartTest.openFromAlbum(media);
        VideoEditActivity editor = controller.get();
        VideoEditPlayerFragment player = editor.getHost().getPlayerFragment();
        // the renderer hands the player its texture once its GL surface exists; the host runs no GL
        GPUImageListener renderer = ReflectionHelpers.getField(player.getVideoEditor(), "listener");
        renderer.onSurfaceTextureCreated(new SurfaceTexture(0));
        // as the home screen does at start
        KeyThemeManager themes = KeyThemeManager.getInstance();
        themes.updateThemes(false);
        // as on a new start, "None" is the picked item (the list outlives earlier tests' editors)
        for (OneKeyThemeData theme : themes.getThemeList()) {
            theme.setSelected(theme.isNullItem());
        }

        EditorTabs.open(editor, EditorTabs.THEME);
        tapTile(editor, themes.indexOfTheme(themeId));
        runUntil(() -> themes.getEditState().getThemeId() == themeId);
        // the renderer's callback, once the theme's filters are drawn, hides the loader
        player.showLoading(false);
        return controller;
    }

    @Test
    public void aKeptThemeIsPickedTitledAndTakenOffAgain() throws Exception {
        ActivityController<VideoEditActivity> controller = pickKeptTheme(18548, "FRESH", null);
        VideoEditActivity editor = controller.get();
        KeyThemeManager themes = KeyThemeManager.getInstance();
        int fresh = themes.indexOfTheme(18548);

        // the picked theme tapped again opens its intro and outro
        tapTile(editor, fresh);
        runUntil(() -> shown(editor, R.id.key_theme_tool_edit_layout));
        editor.findViewById(R.id.key_theme_tool_edit_layout).performClick();
        runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(android.R.id.edit)).setText("Our trip");
        input.findViewById(R.id.text_edit_confirm_img).performClick();
        runUntil(() -> "Our trip".equals(themes.getEditState().getThemeName()));
        assertEquals("Our trip", ((TextView) editor.findViewById(R.id.key_theme_edit_head_title)).getText().toString());
        ((ViewGroup) editor.findViewById(R.id.bottom_bar)).getChildAt(1).performClick();
        runUntil(() -> !shown(editor, R.id.key_theme_tool_edit_layout));

        tapTile(editor, 0);
        runUntil(() -> themes.getEditState().getThemeId() == -1);
        controller.pause().stop().destroy();
        // the manager outlives this test's storage: the theme read from its kept list goes with it
        themes.getThemeList().remove(fresh);
    }

    /**
     * The short theme's tile tapped again, the guide that the editor opens with the first time tapped away first: the
     * theme lists its texts in rows.
     */
    private static RecyclerView openTextRows(VideoEditActivity editor, int themeIndex) throws InterruptedException {
        EditorToolsTest.tapGuideIfShown(editor);
        tapTile(editor, themeIndex);
        runUntil(() -> shown(editor, R.id.recycler));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return editor.findViewById(R.id.recycler);
    }

    /** A short theme's text row: its pen opens the text page, where a finger types through the keyboard's dialog. */
    private static void typeOnTextPage(VideoEditActivity editor, RecyclerView rows, int row, String text) throws InterruptedException {
        tap(rows.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.edit_click));
        runUntil(() -> shown(editor, R.id.edit_text_panel_confirm));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        if (text != null) {
            tap(editor.findViewById(R.id.edit_text_keyboard));
            runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            Dialog input = ShadowDialog.getLatestDialog();
            ((EditText) input.findViewById(android.R.id.edit)).setText(text);
            tap(input.findViewById(R.id.text_edit_confirm_img));
        }
    }

    /** The layer of a short theme's text at a place, in the overlay that the player hands the renderer to draw over the video. */
    private static GpuLayer textLayer(ImageFilter overlay, int place) {
        for (ImageFilter filter : ((FilterGroup) overlay).getFilters()) {
            if (filter instanceof ShortThemeAlphaLayer) {
                return ((ShortThemeAlphaLayer) filter).getLayers().get(place);
            }
        }
        throw new AssertionError("no text layer in " + overlay);
    }

    /** Whether two pictures show the same words: the same pixels drawn, whatever their colour (which shades the edges). */
    private static boolean sameWords(Bitmap a, Bitmap b) {
        if (a.getWidth() != b.getWidth() || a.getHeight() != b.getHeight()) {
            return false;
        }
        for (int x = 0; x < a.getWidth(); x++) {
            for (int y = 0; y < a.getHeight(); y++) {
                if ((Color.alpha(a.getPixel(x, y)) == 0) != (Color.alpha(b.getPixel(x, y)) == 0)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean hasColour(Bitmap bitmap, int colour) {
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == colour) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aShortThemesTextsAreTypedAndColouredOnItsTextPage() throws Exception {
        // the short theme needs five seconds of video
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "short_theme");
        ActivityController<VideoEditActivity> controller = pickKeptTheme(21231, "FASHION", Arrays.asList(
                EditMedia.video(dir, "first.mp4", 3).getPath(), EditMedia.video(dir, "second.mp4", 3).getPath()));
        VideoEditActivity editor = controller.get();
        KeyThemeManager themes = KeyThemeManager.getInstance();
        int fashion = themes.indexOfTheme(21231);

        // tapped again, the short theme lists its texts in rows, under the video, which keeps its place
        RecyclerView rows = openTextRows(editor, fashion);
        assertEquals(Arrays.asList("Title 1", "Fashion Daily"), texts(rows.findViewHolderForAdapterPosition(0).itemView));
        assertEquals(Arrays.asList("Title 2", "Enjoy everything in my life"), texts(rows.findViewHolderForAdapterPosition(1).itemView));
        View video = editor.findViewById(R.id.fragment_edit_center_video_player);
        assertTrue(video.getHeight() > 0 && place(video).bottom <= place(rows).top);

        // the picked theme, laid out in the preview in its 9:16 frame, hands the renderer its layers to draw over the
        // video, the title's drawn from its own words; the title's frame, which a finger taps to pick it, lies on it
        VideoEditPlayerFragment player = editor.getHost().getPlayerFragment();
        assertEquals(VideoCropRatio.MUSICALLY, player.getScaleController().getCropRatio());
        ImageFilter overlay = player.getVideoEditor().getOverlayFilter();
        GpuLayer titleLayer = textLayer(overlay, 0);
        Bitmap own = titleLayer.getBitmap();
        assertTrue(hasColour(own, Color.WHITE));
        TextThemeData title = ShortThemeManager.getInstance().getTextItems(21231).get(0);
        Rect surface = place(player.getSurfaceView());
        View frame = ((ViewGroup) editor.findViewById(R.id.fragment_edit_center_video_player)).findViewWithTag(title);
        assertEquals(surface.left + (int) title.getRect().left, place(frame).left);
        assertEquals(surface.top + (int) title.getRect().top, place(frame).top);

        // the title typed, then a colour tapped on the strip (the one under the finger), then confirmed; the page's
        // font grid shows each font's look
        typeOnTextPage(editor, rows, 0, "Hello there");
        RecyclerView fonts = editor.findViewById(R.id.edit_text_recyclerview);
        assertTrue(((ImageView) fonts.getChildAt(0).findViewById(R.id.video_eidt_text_choose_img)).getDrawable() != null);
        tap(editor.findViewById(R.id.edit_text_panel_color));
        View strip = editor.findViewById(R.id.edit_color_selector);
        tap(strip);
        int picked = AdjustColorSelectorView.COLOR_PALETTE[strip.getWidth() / 2 / DensityUtils.dp2px(editor, 28)];
        tap(editor.findViewById(R.id.edit_text_panel_confirm));
        assertEquals("Hello there", title.getText());
        assertEquals(picked, title.getTextColor());
        // on the video: the theme stays over it and the player's groups stay whole, and the title's layer is drawn
        // again (the renderer makes its texture from that picture) in other words and the colour picked
        assertSame(overlay, player.getVideoEditor().getOverlayFilter());
        assertEquals(4, player.getEditorParams().getRootGroup().getFilters().size());
        assertFalse(sameWords(own, titleLayer.getBitmap()));
        assertTrue(hasColour(titleLayer.getBitmap(), picked));
        assertEquals(Arrays.asList("Title 1", "Hello there"), texts(rows.findViewHolderForAdapterPosition(0).itemView));
        // the row being edited stands out
        assertTrue(((ColorDrawable) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.parent).getBackground()).getColor()
                != ((ColorDrawable) rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.parent).getBackground()).getColor());
        assertTrue(shown(editor, R.id.iv_play));

        // an empty text: the theme draws its own again, in the colour picked
        typeOnTextPage(editor, rows, 0, "");
        tap(editor.findViewById(R.id.edit_text_panel_confirm));
        assertEquals("Fashion Daily", ShortThemeManager.getInstance().resolveText(21231, title.getText(), title.getDefaultText()));
        assertEquals(picked, title.getTextColor());
        assertTrue(sameWords(own, titleLayer.getBitmap()) && hasColour(titleLayer.getBitmap(), picked));

        // a colour tried on the second text and the page closed: the theme's own text and colour stay
        TextThemeData subtitle = ShortThemeManager.getInstance().getTextItems(21231).get(1);
        typeOnTextPage(editor, rows, 1, null);
        tap(editor.findViewById(R.id.edit_text_panel_color));
        tap(editor.findViewById(R.id.edit_color_selector));
        tap(editor.findViewById(R.id.edit_text_panel_close));
        assertEquals("Enjoy everything in my life", subtitle.getText());
        assertEquals(Color.WHITE, subtitle.getTextColor());

        // the list's bar confirms, and "None" takes the theme off
        tap(((ViewGroup) editor.findViewById(R.id.key_theme_panel_title)).getChildAt(1));
        tapTile(editor, 0);
        runUntil(() -> themes.getEditState().getThemeId() == -1);
        controller.pause().stop().destroy();
        themes.getThemeList().remove(fashion);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLongSubtitleIsCutToTheLengthThatTheThemeAllows() throws Exception {
        // the weekend theme needs six seconds of video; its subtitle takes at most 32 letters
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "short_theme");
        ActivityController<VideoEditActivity> controller = pickKeptTheme(21232, "WEEKEND", Arrays.asList(
                EditMedia.video(dir, "weekend1.mp4", 4).getPath(), EditMedia.video(dir, "weekend2.mp4", 4).getPath()));
        VideoEditActivity editor = controller.get();
        KeyThemeManager themes = KeyThemeManager.getInstance();
        int weekend = themes.indexOfTheme(21232);

        RecyclerView rows = openTextRows(editor, weekend);
        // narrow letters, so that the whole text would still fit on the subtitle's one line
        typeOnTextPage(editor, rows, 1, "Little lilies, little lilies, little lilies");
        tap(editor.findViewById(R.id.edit_text_panel_confirm));
        assertEquals("Little lilies, little lilies, li", ShortThemeManager.getInstance().getTextItems(21232).get(1).getText());

        tap(((ViewGroup) editor.findViewById(R.id.key_theme_panel_title)).getChildAt(1));
        tapTile(editor, 0);
        runUntil(() -> themes.getEditState().getThemeId() == -1);
        controller.pause().stop().destroy();
        themes.getThemeList().remove(weekend);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aShortThemesTitleBackgroundIsDrawnOverTheVideo() throws Exception {
        // the first picture of the title's background, in the folder the theme keeps its pictures in (its list item
        // names no zip); the theme needs eight seconds of video
        File picture = EditMedia.photo(new File(StoragePaths.getThemeDir()), "title_bg_00000.png", 0xffe0c080);
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "short_theme");
        ActivityController<VideoEditActivity> controller = pickKeptTheme(21230, "A FINE DAY", Arrays.asList(
                EditMedia.video(dir, "fine1.mp4", 5).getPath(), EditMedia.video(dir, "fine2.mp4", 5).getPath()));
        VideoEditActivity editor = controller.get();
        KeyThemeManager themes = KeyThemeManager.getInstance();
        int fineDay = themes.indexOfTheme(21230);
        // the preview, laid out in the theme's frame, hands the renderer the theme's layers to draw over the video
        VideoEditPlayerFragment player = editor.getHost().getPlayerFragment();
        runUntil(() -> player.getVideoEditor().getOverlayFilter() != null);
        BlendListFilter background = null;
        for (ImageFilter filter : ((FilterGroup) player.getVideoEditor().getOverlayFilter()).getFilters()) {
            if (filter instanceof BlendListFilter) {
                background = (BlendListFilter) filter;
            }
        }

        // the host runs no GL thread: the test has the renderer set up its surface and draw the video's first frame,
        // over which the background's first picture is drawn (from its texture)
        GpuRenderer renderer = player.getVideoEditor();
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 720, 1280);
        renderer.onDrawFrame(null);
        assertTrue(background.getLayers().get(0).getTextureId() > 0);

        tapTile(editor, 0);
        runUntil(() -> themes.getEditState().getThemeId() == -1);
        controller.pause().stop().destroy();
        themes.getThemeList().remove(fineDay);
        picture.delete();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theMemoriesThemesHaloAndFadeToBlackCloseTheVideo() throws Exception {
        // the first picture of the theme's end halo, in the folder the theme keeps its pictures in
        File halo = EditMedia.photo(new File(StoragePaths.getThemeDir()), "end_halo_00000.png", 0x80ffffff);
        ActivityController<VideoEditActivity> controller = pickKeptTheme(18551, "MEMORIES", null);
        VideoEditActivity editor = controller.get();
        KeyThemeManager themes = KeyThemeManager.getInstance();
        int memories = themes.indexOfTheme(18551);

        // the picked theme's layers as the save puts them over the video, on its length
        int end = VideoEditDataManager.getInstance().sumTrimmedLength();
        FilterGroup group = new FilterGroup();
        themes.getEditState().applyEffects(group, end);
        GpuLayer haloLayer = null;
        AnimationFilter fade = null;
        for (ImageFilter filter : group.getFilters()) {
            for (GpuLayer layer : filter instanceof FilterChainGroup ? ((FilterChainGroup) filter).getLayers() : Arrays.<GpuLayer>asList()) {
                if (layer.getPath() != null && layer.getPath().endsWith(halo.getName())) {
                    haloLayer = layer;
                } else if (layer instanceof AnimationFilter && layer.getAnimation() instanceof AlphaAnimation2
                        && ((AlphaAnimation2) layer.getAnimation()).getToAlpha() == 1f) {
                    // the fade to black (the intro's black cover fades out instead)
                    fade = (AnimationFilter) layer;
                }
            }
        }
        // the halo starts three seconds before the video's end, and the fade to black takes its last half second
        assertTrue(end > 3000);
        assertEquals(end - 3000, haloLayer.getStartTime());
        assertEquals(end - 500, fade.getStartTime());
        assertEquals(end, fade.getEndTime());

        tapTile(editor, 0);
        runUntil(() -> themes.getEditState().getThemeId() == -1);
        controller.pause().stop().destroy();
        themes.getThemeList().remove(memories);
        halo.delete();
    }
}
