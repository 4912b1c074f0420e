package com.video.master.function.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.video.master.R;
import com.video.master.ad.view.RewardGuideActivity;
import com.video.master.av.edit.VideoCropRatio;
import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.function.edit.artfilter.ArtFilterRegistry;
import com.video.master.function.edit.artfilter.EffectEditLayout;
import com.video.master.function.edit.artfilter.effect.EffectCategory;
import com.video.master.function.edit.artfilter.effect.EffectItem;
import com.video.master.function.edit.artfilter.recycler.ArtCategoryAdapter;
import com.video.master.function.edit.artfilter.recycler.ArtFiltersAdapter;
import com.video.master.function.edit.common.tools.CommonToolsAdapter;
import com.video.master.function.edit.data.AdjustType;
import com.video.master.function.edit.data.MediaClip;
import com.video.master.function.edit.fragment.bottom.VideoTrackFragment;
import com.video.master.function.edit.track.EffectTrackManager;
import com.video.master.function.guide.edit.EditGuideView;
import com.video.master.function.home.HomeScreens;
import com.video.master.function.track.base.TrackParent;
import com.video.master.function.track.control.TrackController;
import com.video.master.function.track.widget.TrackEditEffectSlider;
import com.video.master.function.track.widget.TrackVideoPreviewSlider;
import com.video.master.gpuimage.GPUImageListener;
import com.video.master.image.filter.FilterBean;
import com.video.master.image.filter.FilterManager;
import com.video.master.gpuimage.scale.GPUImageScaleType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The editor's tools as a user reaches them: the tab bar, the clip panel and the ratio page, play and Back. */
@RunWith(RobolectricTestRunner.class)
public class EditorToolsTest {

    public static ActivityController<VideoEditActivity> openWithVideoAndPhoto() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "media");
        File video = EditMedia.video(dir, "clip.mp4", 3);
        File photo = EditMedia.photo(dir, "photo.jpg", 0xff3366cc);
        ActivityController<VideoEditActivity> controller =
                VideoEditActivityStartTest.openFromAlbum(Arrays.asList(video.getAbsolutePath(), photo.getAbsolutePath()));
        // the renderer hands the player its texture once its GL surface exists; the host runs no GL
        GPUImageListener renderer = ReflectionHelpers.getField(controller.get().getHost().getPlayerFragment().getVideoEditor(), "listener");
        renderer.onSurfaceTextureCreated(new SurfaceTexture(0));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return controller;
    }

    /** Taps the tab bar's tab of the given name. */
    static void tapTab(VideoEditActivity editor, int name) {
        RecyclerView tabs = editor.findViewById(R.id.rv_bottom_tab);
        String title = editor.getString(name);
        for (int position = 0; position < tabs.getAdapter().getItemCount(); position++) {
            tabs.scrollToPosition(position);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            View item = tabs.findViewHolderForAdapterPosition(position).itemView;
            if (title.equalsIgnoreCase(((TextView) item.findViewById(R.id.tv_tab)).getText().toString())) {
                item.findViewById(R.id.fragment_video_edit_bottom_tab_theme_zoom_layout).performClick();
                ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
                return;
            }
        }
        throw new AssertionError("no tab " + title);
    }

    /** Taps the guide that covers the window, which closes it. */
    static void tapGuide(VideoEditActivity editor) {
        ViewGroup decor = (ViewGroup) editor.getWindow().getDecorView();
        View guide = decor.getChildAt(decor.getChildCount() - 1);
        assertEquals("EditGuideView", guide.getClass().getSimpleName());
        guide.performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    /**
     * The clip panel's split tapped on the two clips that the tests open with: the first tap shows how splitting works
     * and a tap on that guide closes it; the second splits the clip under the playhead in two.
     */
    private static List<MediaClip> splitPastItsGuide(VideoEditActivity editor, View split) {
        split.performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(2, VideoEditDataManager.getInstance().getClips().size());
        tapGuide(editor);
        split.performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        List<MediaClip> clips = VideoEditDataManager.getInstance().getClips();
        assertEquals(3, clips.size());
        return clips;
    }

    /** Taps away the guide that covers the window, where one does (each guide shows once, on first use). */
    public static void tapGuideIfShown(VideoEditActivity editor) {
        ViewGroup decor = (ViewGroup) editor.getWindow().getDecorView();
        if (decor.getChildAt(decor.getChildCount() - 1) instanceof EditGuideView) {
            tapGuide(editor);
        }
    }

    private static int sliders(TrackParent track) {
        int count = 0;
        for (int i = 0; i < track.getChildCount(); i++) {
            if (track.getChildAt(i) instanceof TrackVideoPreviewSlider) {
                count++;
            }
        }
        return count;
    }

    /** Lets a few frames pass, so that a page just opened is laid out. */
    static void settle() {
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /** A finger put down on a slider at the given share of its width and lifted there. */
    private static void touch(View slider, float share) {
        float x = slider.getWidth() * share, y = slider.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /**
     * Lets frames pass as a device draws them: the window is drawn (the host draws nothing by itself), so the track's
     * scroll animations run.
     */
    private static void drawFrames(VideoEditActivity editor) {
        View window = editor.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            window.draw(canvas);
        }
    }

    /**
     * A finger put on the middle of a handle of the selected clip's bar (which shows, with a size and a picture),
     * moved by dx and lifted. The player reloads the clips after a trim and holds back the editor's touches until it
     * shows them: as the renderer's callback would once the frame is drawn (the host draws none), the loader is ended
     * first.
     */
    private static void dragHandle(VideoEditActivity editor, View handle, int dx) {
        editor.getHost().getPlayerFragment().showLoading(false);
        settle();
        assertTrue(handle.isShown() && handle.getWidth() > 0 && handle.getHeight() > 0 && handle.getBackground() != null);
        int[] at = new int[2];
        handle.getLocationInWindow(at);
        float x = at[0] + handle.getWidth() / 2f, y = at[1] + handle.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        editor.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            editor.dispatchTouchEvent(MotionEvent.obtain(time, time + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 5f, y, 0));
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        editor.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, x + dx, y, 0));
        drawFrames(editor);
    }

    /** The reward guide that the editor opened: it shows, and the user leaves it with Back. */
    public static void leaveRewardGuide(VideoEditActivity editor) {
        Intent intent = shadowOf(editor).getNextStartedActivity();
        assertEquals(RewardGuideActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<RewardGuideActivity> guide = Robolectric.buildActivity(RewardGuideActivity.class, intent).setup();
        guide.get().onBackPressed();
        guide.pause().stop().destroy();
        assertEquals(null, shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void clipPanelSpeedVolumeAndAdjustLandInTheVideoClip() throws Exception {
        ActivityController<VideoEditActivity> controller = openWithVideoAndPhoto();
        VideoEditActivity editor = controller.get();
        MediaClip video = VideoEditDataManager.getInstance().getClips().get(0);
        MediaClip photo = VideoEditDataManager.getInstance().getClips().get(1);
        tapTab(editor, R.string.edit_tab_clip);

        // speed: the right end of the scale is 2x, which the video clip takes at once while the clip panel stays
        editor.findViewById(R.id.btnSpeed).performClick();
        settle();
        touch(editor.findViewById(R.id.speed_seek_view), 1f);
        assertEquals(2f, video.getTrim().getSpeed(), 0f);
        assertTrue(editor.findViewById(R.id.btnSplit).isShown());
        // a changed speed is a paid tool: an unpaid user is sent to the reward guide, and again on applying it
        leaveRewardGuide(editor);
        editor.findViewById(R.id.view_use_single).performClick();
        leaveRewardGuide(editor);
        // Back puts the clip's speed back and closes the speed page, not the editor
        editor.onBackPressed();
        settle();
        assertEquals(1f, video.getTrim().getSpeed(), 0f);
        assertEquals(null, editor.findViewById(R.id.speed_seek_view));
        assertFalse(editor.isFinishing());

        // volume: free; the slider sets the clip's volume, applied to every video clip
        editor.findViewById(R.id.btnVolume).performClick();
        settle();
        SeekBar volume = editor.findViewById(R.id.seekbar_adjust);
        touch(volume, 0.3f);
        assertTrue(volume.getProgress() > 0 && volume.getProgress() < 50);
        assertEquals(volume.getProgress() / 100f, video.getSpeed(), 0f);
        editor.findViewById(R.id.view_use_all).performClick();
        settle();
        assertEquals(volume.getProgress() / 100f, video.getSpeed(), 0f);
        assertEquals(1f, photo.getSpeed(), 0f);
        assertEquals(null, editor.findViewById(R.id.view_use_all));

        // colour adjust: brightness, the first adjustment, takes the slider's value (-100..100 is -0.5..0.5); applying
        // it is paid
        editor.findViewById(R.id.btnAdjust).performClick();
        settle();
        SeekBar adjust = editor.findViewById(R.id.seekbar_adjust);
        touch(adjust, 0.9f);
        assertTrue(adjust.getProgress() > 50);
        assertEquals(adjust.getProgress() / 200f, video.getEffects().getAdjustValues().get(AdjustType.Brightness).getValue(), 1e-6f);
        leaveRewardGuide(editor);
        editor.findViewById(R.id.view_use_single).performClick();
        leaveRewardGuide(editor);
        controller.pause().stop().destroy();
    }

    /** The list in the view that shows with the given kind of adapter (the effect page's grid, a tools row). */
    private static RecyclerView shownList(View view, Class<?> adapter) {
        if (view instanceof RecyclerView && adapter.isInstance(((RecyclerView) view).getAdapter()) && view.isShown()) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView grid = shownList(((ViewGroup) view).getChildAt(i), adapter);
            if (grid != null) {
                return grid;
            }
        }
        return null;
    }

    /** Taps the first item of the effect page's grid that is locked (VIP) or free. */
    private static EffectItem tapEffect(VideoEditActivity editor, boolean locked) {
        settle();
        RecyclerView grid = shownList(editor.findViewById(R.id.layout_edit_effect_adjust), ArtFiltersAdapter.class);
        List<EffectItem> items = ((ArtFiltersAdapter) grid.getAdapter()).getFilters();
        for (int position = 0; position < items.size(); position++) {
            if (items.get(position).isNeedPay() == locked && items.get(position).isDownloaded()) {
                grid.scrollToPosition(position);
                settle();
                grid.findViewHolderForAdapterPosition(position).itemView.performClick();
                settle();
                return items.get(position);
            }
        }
        throw new AssertionError("no " + (locked ? "locked" : "free") + " item");
    }

    /** The effect page's button that adds the chosen item (its bar's confirm button). */
    private static void tapAddEffect(VideoEditActivity editor) {
        EffectEditLayout page = editor.findViewById(R.id.layout_edit_effect_adjust);
        page.getBottomLayout().getChildAt(1).performClick();
        settle();
    }

    @Test
    public void effectTabAddsAFreeEffectAndTheFilterTabSendsALockedFilterToTheRewardGuide() throws Exception {
        ActivityController<VideoEditActivity> controller = openWithVideoAndPhoto();
        VideoEditActivity editor = controller.get();
        EffectTrackManager effectTrack = editor.getHost().getBottomFragment().getTrackFragment().getSliderOperator();

        // the effect tab opens the effect page at once (no effect yet); a free effect is added from the playhead on
        tapTab(editor, R.string.edit_tab_effect);
        EffectItem effect = tapEffect(editor, false);
        // the page lies over the track and the tab bar; the player keeps its place above them
        assertTrue(editor.findViewById(R.id.fragment_edit_center_video_player).getHeight() > 0);
        tapAddEffect(editor);
        assertEquals(null, editor.findViewById(R.id.layout_edit_effect_adjust));
        assertTrue(effectTrack.hasEffects());
        assertTrue(ArtFilterRegistry.INSTANCE.getFilter(effect) != null);
        assertTrue(effect.getStartTime() == 0 && effect.getEndTime() > 0);

        // the guides that then show how to move the effect are tapped away; back to the tab bar, then the filter tab: a
        // VIP filter sends an unpaid user to the reward guide, on tapping it and on adding it, and is not added
        ViewGroup decor = (ViewGroup) editor.getWindow().getDecorView();
        while (decor.getChildAt(decor.getChildCount() - 1) instanceof EditGuideView) {
            tapGuide(editor);
        }
        editor.findViewById(R.id.backButton).performClick();
        settle();
        tapTab(editor, R.string.edit_filter);
        // the filter page lists the camera's filters, each tile with its filter's name under its cover (a plain
        // placeholder: no built-in filter has a picture)
        settle();
        RecyclerView filters = shownList(editor.findViewById(R.id.layout_edit_effect_adjust), ArtFiltersAdapter.class);
        for (int i = 0; i < filters.getChildCount(); i++) {
            View tile = filters.getChildAt(i);
            FilterBean bean = (FilterBean) ((ArtFiltersAdapter) filters.getAdapter()).getFilters().get(filters.getChildAdapterPosition(tile)).getData();
            assertEquals(bean.isLocal() ? editor.getString(bean.getNameResId()) : bean.getName(),
                    ((TextView) tile.findViewById(R.id.tv_filter_name)).getText().toString());
            View cover = tile.findViewById(R.id.iv_filter_cover);
            assertTrue(cover.getWidth() > 0 && cover.getHeight() > 0 && cover.getBackground() != null);
        }
        // its categories hold every one of the camera's filters, the last one too
        RecyclerView strip = shownList(editor.findViewById(R.id.layout_edit_effect_adjust), ArtCategoryAdapter.class);
        List<FilterBean> listed = new ArrayList<>();
        for (EffectCategory category : ReflectionHelpers.<List<EffectCategory>>getField(strip.getAdapter(), "categories")) {
            for (EffectItem item : category.getEffects()) {
                listed.add((FilterBean) item.getData());
            }
        }
        assertEquals(FilterManager.getAllFilters(), listed);
        EffectItem filter = tapEffect(editor, true);
        leaveRewardGuide(editor);
        tapAddEffect(editor);
        leaveRewardGuide(editor);
        assertTrue(editor.findViewById(R.id.layout_edit_effect_adjust).isShown());
        assertFalse(effectTrack.hasFilters());
        controller.pause().stop().destroy();
    }

    @Test
    public void anEffectSpansThreeSecondsFromThePlayheadAndTheDeleteToolTakesItOffTheTrack() throws Exception {
        ActivityController<VideoEditActivity> controller = openWithVideoAndPhoto();
        VideoEditActivity editor = controller.get();
        VideoTrackFragment track = editor.getHost().getBottomFragment().getTrackFragment();
        EffectTrackManager effectTrack = track.getSliderOperator();
        // the playhead 1 s into the video: a free effect added there spans 1 s to 4 s
        track.getScrollListenerHolder().getHorizontalScroll().scrollTo(track.getScrollListenerHolder().getContract().timeToPixel(1000), 0);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        tapTab(editor, R.string.edit_tab_effect);
        EffectItem effect = tapEffect(editor, false);
        tapAddEffect(editor);
        assertEquals(1000, effect.getStartTime());
        assertEquals(4000, effect.getEndTime());

        // the guides are tapped away; a finger on the effect's bar on the track chooses it, and the row's delete tool
        // takes it off the track and out of the player's filters
        ViewGroup decor = (ViewGroup) editor.getWindow().getDecorView();
        while (decor.getChildAt(decor.getChildCount() - 1) instanceof EditGuideView) {
            tapGuide(editor);
        }
        editor.getHost().getPlayerFragment().showLoading(false);
        TrackParent effects = track.getTrackSession().getTrackController().getTrackParent();
        for (int i = 0; i < effects.getChildCount(); i++) {
            if (effects.getChildAt(i) instanceof TrackEditEffectSlider) {
                HomeScreens.tap(effects.getChildAt(i));
            }
        }
        RecyclerView row = shownList(editor.findViewById(R.id.fragment_below_progress), CommonToolsAdapter.class);
        HomeScreens.tap(row.getChildAt(row.getChildCount() - 1));
        settle();
        assertFalse(effectTrack.hasEffects());
        assertEquals(null, ArtFilterRegistry.INSTANCE.getFilter(effect));
        controller.pause().stop().destroy();
    }

    @Test
    public void anEffectEndingPastThePlayheadMovesRightWhenHeldAndStretchesByItsRightHandle() throws Exception {
        ActivityController<VideoEditActivity> controller = openWithVideoAndPhoto();
        VideoEditActivity editor = controller.get();
        VideoTrackFragment track = editor.getHost().getBottomFragment().getTrackFragment();
        // the playhead 1 s into the 6 s of video and photo: a free effect spans 1 s to 4 s; the guides are tapped away
        track.getScrollListenerHolder().getHorizontalScroll().scrollTo(track.getScrollListenerHolder().getContract().timeToPixel(1000), 0);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        tapTab(editor, R.string.edit_tab_effect);
        EffectItem effect = tapEffect(editor, false);
        tapAddEffect(editor);
        ViewGroup decor = (ViewGroup) editor.getWindow().getDecorView();
        while (decor.getChildAt(decor.getChildCount() - 1) instanceof EditGuideView) {
            tapGuide(editor);
        }
        editor.getHost().getPlayerFragment().showLoading(false);
        TrackController effects = track.getTrackSession().getTrackController();
        View slider = null;
        for (int i = 0; i < effects.getTrackParent().getChildCount(); i++) {
            if (effects.getTrackParent().getChildAt(i) instanceof TrackEditEffectSlider) {
                slider = effects.getTrackParent().getChildAt(i);
            }
        }
        // a finger held on the effect on the track, then moved 36 px (0.75 s) to the right: it starts and ends 0.75 s later
        int[] at = new int[2];
        slider.getLocationInWindow(at);
        float x = at[0] + slider.getWidth() / 4f, y = at[1] + slider.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        editor.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        editor.dispatchTouchEvent(MotionEvent.obtain(time, time + 520, MotionEvent.ACTION_MOVE, x + 36, y, 0));
        editor.dispatchTouchEvent(MotionEvent.obtain(time, time + 540, MotionEvent.ACTION_UP, x + 36, y, 0));
        settle();
        assertEquals(1750, effect.getStartTime());
        assertEquals(4750, effect.getEndTime());
        // with the playhead 3 s in, a tap chooses it, and its bar's right handle dragged 24 px (0.5 s) to the right makes
        // it end 0.5 s later
        track.getScrollListenerHolder().getHorizontalScroll().scrollTo(track.getScrollListenerHolder().getContract().timeToPixel(3000), 0);
        HomeScreens.tap(slider);
        dragHandle(editor, ((ViewGroup) ((ViewGroup) effects.getContainer().getView()).getChildAt(0)).getChildAt(2), 24);
        assertEquals(1750, effect.getStartTime());
        assertEquals(5250, effect.getEndTime());
        controller.pause().stop().destroy();
    }

    /**
     * The name that a tool of a tools row draws, once the test has seen that its icon and its name are drawn whole
     * within the tool.
     */
    private static String drawnWhole(View tool) {
        List<RectF> drawn = new ArrayList<>();
        StringBuilder name = new StringBuilder();
        tool.draw(new Canvas(Bitmap.createBitmap(tool.getWidth(), tool.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                drawn.add(new RectF(dst));
            }

            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                name.append(text);
                drawn.add(new RectF(x, y + paint.ascent(), x + paint.measureText(text), y + paint.descent()));
            }
        });
        assertEquals(2, drawn.size());
        for (RectF place : drawn) {
            assertTrue(name + " drawn at " + place, new RectF(0, 0, tool.getWidth(), tool.getHeight()).contains(place));
        }
        return name.toString();
    }

    /**
     * A finger's tap on the first tool of the tools row that shows whole under the given name. A closed page left the
     * player's loader, which holds back the editor's touches: it is ended as the renderer's callback would.
     */
    private static void tapTool(VideoEditActivity editor, int name) {
        editor.getHost().getPlayerFragment().showLoading(false);
        RecyclerView row = shownList(editor.findViewById(R.id.fragment_below_progress), CommonToolsAdapter.class);
        for (int i = 0; i < row.getChildCount(); i++) {
            if (editor.getString(name).equals(drawnWhole(row.getChildAt(i).findViewById(R.id.icon_text_button)))) {
                HomeScreens.tap(row.getChildAt(i));
                settle();
                return;
            }
        }
        throw new AssertionError("no tool " + editor.getString(name));
    }

    /** Drawn with the host's real graphics, so that the tools' words have their size. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void effectFilterAndMagicToolsRowsShowWholeToolsThatOpenTheirPages() throws Exception {
        ActivityController<VideoEditActivity> controller = openWithVideoAndPhoto();
        VideoEditActivity editor = controller.get();
        tapGuideIfShown(editor);
        int[] tabs = {R.string.edit_tab_effect, R.string.edit_filter};
        for (int tab : tabs) {
            // the tab opens its page at once (the track holds none of its kind); the page's close shows the tab's tools
            // row, whose tool of the tab's name opens the page again
            tapTab(editor, tab);
            EffectEditLayout page = editor.findViewById(R.id.layout_edit_effect_adjust);
            page.getBottomLayout().getChildAt(2).performClick();
            settle();
            assertEquals(null, editor.findViewById(R.id.layout_edit_effect_adjust));
            tapTool(editor, tab);
            assertTrue(EditorTabs.shown(editor, R.id.layout_edit_effect_adjust));
            page = editor.findViewById(R.id.layout_edit_effect_adjust);
            page.getBottomLayout().getChildAt(2).performClick();
            settle();
            editor.findViewById(R.id.backButton).performClick();
            settle();
        }
        // the magic tab too; its page's close first ends the page's first-use guide, then closes the page
        tapTab(editor, R.string.edit_magic);
        for (int i = 0; i < 2 && EditorTabs.shown(editor, R.id.rvMagicList); i++) {
            ((ViewGroup) editor.findViewById(R.id.bottomBar)).getChildAt(2).performClick();
            settle();
        }
        assertFalse(EditorTabs.shown(editor, R.id.rvMagicList));
        tapTool(editor, R.string.edit_magic);
        assertTrue(EditorTabs.shown(editor, R.id.rvMagicList));
        controller.pause().stop().destroy();
    }

    @Test
    public void aFilterTappedAgainOpensItsStrengthPageOverTheFilterPageWhoseSliderSetsItAndWhoseBarEndsIt() throws Exception {
        ActivityController<VideoEditActivity> controller = openWithVideoAndPhoto();
        VideoEditActivity editor = controller.get();
        // as the renderer's callback would once the first frame is drawn, the player's loader, which holds back the
        // editor's touches, ends; the guide that the editor opens with the first time is tapped away
        editor.getHost().getPlayerFragment().showLoading(false);
        tapGuideIfShown(editor);
        tapTab(editor, R.string.edit_filter);
        EffectItem filter = tapEffect(editor, false);
        assertTrue(filter.isIntensityAdjustable());
        // a finger's second tap on the chosen filter opens its strength page over the filter page: the slider above
        // its bar, along the page's width; a finger on another filter's tile lands on the page, not on the grid
        View page = editor.findViewById(R.id.layout_edit_effect_adjust);
        RecyclerView grid = shownList(page, ArtFiltersAdapter.class);
        View tile = grid.findViewHolderForAdapterPosition(((ArtFiltersAdapter) grid.getAdapter()).getFilters().indexOf(filter)).itemView;
        HomeScreens.tap(tile);
        settle();
        SeekBar slider = editor.findViewById(R.id.filterSeekBar);
        View bar = editor.findViewById(R.id.bottomBar);
        assertTrue(slider.isShown() && slider.getWidth() > page.getWidth() / 2);
        assertTrue(HomeScreens.place(slider).bottom <= HomeScreens.place(bar).top);
        assertEquals(HomeScreens.place(page).bottom, HomeScreens.place(bar).bottom);
        HomeScreens.tap(grid.getChildAt(grid.getChildAt(0) == tile ? 1 : 0));
        assertTrue(filter.isSelected() && slider.isShown());

        // a finger on the slider's middle sets the strength of the filter that the player draws; its value shows
        FilterBean bean = (FilterBean) filter.getData();
        HomeScreens.tap(slider);
        float strength = (bean.getScale() - bean.getOffset()) * slider.getProgress() / 100f + bean.getOffset();
        assertTrue(slider.getProgress() > 40 && slider.getProgress() < 60);
        assertEquals(strength, ArtFilterRegistry.INSTANCE.getFilter(filter).getIntensity(), 1e-6f);
        assertEquals(slider.getProgress() + "%", ((TextView) editor.findViewById(R.id.progressText)).getText().toString());
        // the strength stays when the editor goes to the background and comes back
        controller.pause().resume();
        settle();
        assertEquals(strength, ArtFilterRegistry.INSTANCE.getFilter(filter).getIntensity(), 1e-6f);
        // confirm ends the page and keeps it; then again, close ends the page and puts back the strength it opened with
        HomeScreens.tap(((ViewGroup) bar).getChildAt(1));
        assertEquals(null, editor.findViewById(R.id.filterSeekBar));
        assertTrue(grid.isShown());
        assertEquals(strength, ArtFilterRegistry.INSTANCE.getFilter(filter).getIntensity(), 1e-6f);
        HomeScreens.tap(tile);
        settle();
        slider = editor.findViewById(R.id.filterSeekBar);
        float opened = (bean.getScale() - bean.getOffset()) * slider.getProgress() / 100f + bean.getOffset();
        touch(slider, 0.9f);
        HomeScreens.tap(((ViewGroup) editor.findViewById(R.id.bottomBar)).getChildAt(2));
        assertEquals(null, editor.findViewById(R.id.filterSeekBar));
        assertEquals(opened, ArtFilterRegistry.INSTANCE.getFilter(filter).getIntensity(), 1e-6f);
        controller.pause().stop().destroy();
    }

    @Test
    public void clipTabTrimsTheVideoByItsHandlesThenSplitsItAtThePlayheadAndDeletesTheChosenHalf() throws Exception {
        ActivityController<VideoEditActivity> controller = openWithVideoAndPhoto();
        VideoEditActivity editor = controller.get();
        VideoTrackFragment track = editor.getHost().getBottomFragment().getTrackFragment();
        TrackParent videoTrack = editor.findViewById(R.id.video_track);
        TrackController clipTrack = track.getTrackItemState().getTrackController();
        MediaClip video = VideoEditDataManager.getInstance().getClips().get(0);

        tapTab(editor, R.string.edit_tab_clip);
        View split = editor.findViewById(R.id.btnSplit);
        assertTrue(split.isShown());
        assertEquals(editor.getString(R.string.edit_clip_split), ((TextView) split).getText().toString());
        // the panel opened on the video, which the track shows selected between its two handles
        View selected = clipTrack.selectedView;
        assertEquals(video, ((TrackVideoPreviewSlider) selected).getVideoEditInfo());

        // the guide that the editor opens with the first time is tapped away; the bar shows a handle at each of the
        // clip's ends, the left one is dragged 30 px (0.625 s) to the right: the video starts later, stays selected and
        // the panel stays open
        tapGuideIfShown(editor);
        settle();
        View handles = clipTrack.getContainer().getView();
        View left = handles.findViewById(R.id.slider_left), right = handles.findViewById(R.id.slider_right);
        assertTrue(left.getLeft() == 0 && right.getRight() == handles.getWidth() && left.getRight() < right.getLeft());
        dragHandle(editor, left, 30);
        assertEquals(625_000, video.getTrim().getStartTime());
        assertEquals(3000_000, video.getTrim().getEndTime());
        assertEquals(selected, clipTrack.selectedView);
        assertTrue(handles.isShown() && split.isShown());
        // then the right handle 60 px (1.25 s) to the left: it ends earlier
        dragHandle(editor, right, -60);
        assertEquals(625_000, video.getTrim().getStartTime());
        assertEquals(1750_000, video.getTrim().getEndTime());
        assertEquals(selected, clipTrack.selectedView);
        assertTrue(handles.isShown() && split.isShown());

        // the user drags the track until the playhead stands 0.5 s into the trimmed video: the player seeks there
        int x = track.getScrollListenerHolder().getContract().timeToPixel(500);
        track.getScrollListenerHolder().getHorizontalScroll().scrollTo(x, 0);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        List<MediaClip> clips = splitPastItsGuide(editor, split);
        assertEquals(clips.get(0).getVideoInfo().getPath(), clips.get(1).getVideoInfo().getPath());
        assertEquals(625_000, clips.get(0).getTrim().getStartTime());
        assertEquals(1125_000, clips.get(0).getTrim().getEndTime());
        assertEquals(1125_000, clips.get(1).getTrim().getStartTime());
        assertEquals(1750_000, clips.get(1).getTrim().getEndTime());
        assertEquals(3, sliders(videoTrack));

        // the rebuilt track holds no selection: the user moves into the second half and opens the clip panel on it
        MediaClip secondHalf = clips.get(1);
        track.getScrollListenerHolder().getHorizontalScroll().scrollTo(track.getScrollListenerHolder().getContract().timeToPixel(800), 0);
        tapTab(editor, R.string.edit_tab_clip);
        editor.findViewById(R.id.btnDelete).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(2, clips.size());
        assertFalse(clips.contains(secondHalf));
        assertEquals(2, sliders(videoTrack));

        // Back first closes the guide that the closed clip panel left over the track; then, on an edited project, it
        // asks before leaving
        editor.onBackPressed();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(null, ShadowDialog.getLatestDialog());
        editor.onBackPressed();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertFalse(editor.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        controller.pause().stop().destroy();
    }

    @Test
    public void clipTabSplitsATrimmedVideoAtTwiceTheSpeedWhereThePlayheadStandsInItsMedia() throws Exception {
        ActivityController<VideoEditActivity> controller = openWithVideoAndPhoto();
        VideoEditActivity editor = controller.get();
        VideoTrackFragment track = editor.getHost().getBottomFragment().getTrackFragment();
        // the video starts 1 s into its media and plays at twice the speed
        MediaClip video = VideoEditDataManager.getInstance().getClips().get(0);
        video.getTrim().setStartTime(1000_000);
        video.getTrim().setSpeed(2f);

        tapTab(editor, R.string.edit_tab_clip);
        tapGuideIfShown(editor);
        View split = editor.findViewById(R.id.btnSplit);
        // the playhead 0.5 s into the video on the timeline is 1 s of its media, 2 s into the file
        track.getScrollListenerHolder().getHorizontalScroll().scrollTo(track.getScrollListenerHolder().getContract().timeToPixel(500), 0);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        List<MediaClip> clips = splitPastItsGuide(editor, split);
        assertEquals(1000_000, clips.get(0).getTrim().getStartTime());
        assertEquals(2000_000, clips.get(0).getTrim().getEndTime());
        assertEquals(2000_000, clips.get(1).getTrim().getStartTime());
        assertEquals(3000_000, clips.get(1).getTrim().getEndTime());
        controller.pause().stop().destroy();
    }

    @Test
    public void ratioTabSetsOneToOneAndItsDoneBringsTheTopBarBack() throws Exception {
        ActivityController<VideoEditActivity> controller = openWithVideoAndPhoto();
        VideoEditActivity editor = controller.get();
        tapTab(editor, R.string.fit_video_pre_edit);
        View square = editor.findViewById(R.id.frag_ratio_ins1);
        assertTrue(square.isShown());
        assertFalse(editor.getHost().getTopFragment().isVisible());

        square.performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(VideoCropRatio.INS_RECT, editor.getHost().getPlayerFragment().getScaleController().getCropRatio());
        assertEquals(GPUImageScaleType.FIT, editor.getHost().getPlayerFragment().getScaleController().getScaleType());

        // the background tab, then Done: the page closes and the top bar is back
        editor.findViewById(R.id.iv_background).performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(editor.findViewById(R.id.frag_color_selector).isShown());
        ((View) editor.findViewById(R.id.iv_ratio).getParent()).findViewById(R.id.frag_ratio_panel_confirm).performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(editor.getHost().getTopFragment().isVisible());
        assertEquals(VideoCropRatio.INS_RECT, editor.getHost().getPlayerFragment().getScaleController().getCropRatio());
        controller.pause().stop().destroy();
    }

    /** Cancel on the ratio page, opened again after Full was chosen and nothing changed since, closes it without asking. */
    @Test
    public void ratioTabReopenedOnFullAndCancelledUntouchedClosesWithoutAsking() throws Exception {
        ActivityController<VideoEditActivity> controller = openWithVideoAndPhoto();
        VideoEditActivity editor = controller.get();
        tapTab(editor, R.string.fit_video_pre_edit);
        editor.findViewById(R.id.frag_ratio_full_img).performClick();
        ((View) editor.findViewById(R.id.iv_ratio).getParent()).findViewById(R.id.frag_ratio_panel_confirm).performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(GPUImageScaleType.FULL, editor.getHost().getPlayerFragment().getScaleController().getScaleType());

        tapTab(editor, R.string.fit_video_pre_edit);
        editor.findViewById(R.id.ratio_cancel).performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertTrue(editor.getHost().getTopFragment().isVisible());
        assertEquals(GPUImageScaleType.FULL, editor.getHost().getPlayerFragment().getScaleController().getScaleType());
        controller.pause().stop().destroy();
    }
}
