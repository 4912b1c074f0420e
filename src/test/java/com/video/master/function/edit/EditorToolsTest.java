package com.video.master.function.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.video.master.R;
import com.video.master.av.edit.VideoCropRatio;
import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.function.edit.data.MediaClip;
import com.video.master.function.edit.fragment.bottom.VideoTrackFragment;
import com.video.master.function.track.base.TrackParent;
import com.video.master.function.track.widget.TrackVideoPreviewSlider;
import com.video.master.gpuimage.GPUImageListener;
import com.video.master.gpuimage.scale.GPUImageScaleType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The editor's tools as a user reaches them: the tab bar, the clip panel and the ratio page, play and Back. */
@RunWith(RobolectricTestRunner.class)
public class EditorToolsTest {

    static ActivityController<VideoEditActivity> openWithVideoAndPhoto() throws Exception {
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

    private static int sliders(TrackParent track) {
        int count = 0;
        for (int i = 0; i < track.getChildCount(); i++) {
            if (track.getChildAt(i) instanceof TrackVideoPreviewSlider) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void clipTabSplitsTheVideoAtThePlayheadAndDeletesTheChosenHalf() throws Exception {
        ActivityController<VideoEditActivity> controller = openWithVideoAndPhoto();
        VideoEditActivity editor = controller.get();
        VideoTrackFragment track = editor.getHost().getBottomFragment().getTrackFragment();
        TrackParent videoTrack = editor.findViewById(R.id.video_track);

        tapTab(editor, R.string.edit_tab_clip);
        View split = editor.findViewById(R.id.btnSplit);
        assertTrue(split.isShown());
        assertEquals(editor.getString(R.string.edit_clip_split), ((TextView) split).getText().toString());

        // the user drags the track until the playhead stands 1.5 s into the video: the player seeks there
        int x = track.getScrollListenerHolder().getContract().timeToPixel(1500);
        track.getScrollListenerHolder().getHorizontalScroll().scrollTo(x, 0);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        split.performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // the first tap shows how splitting works; a tap on that guide closes it
        assertEquals(2, VideoEditDataManager.getInstance().getClips().size());
        tapGuide(editor);
        split.performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        List<MediaClip> clips = VideoEditDataManager.getInstance().getClips();
        assertEquals(3, clips.size());
        assertEquals(clips.get(0).getVideoInfo().getPath(), clips.get(1).getVideoInfo().getPath());
        assertEquals(1500_000, clips.get(0).getTrim().getEndTime());
        assertEquals(1500_000, clips.get(1).getTrim().getStartTime());
        assertEquals(3000_000, clips.get(1).getTrim().getEndTime());
        assertEquals(3, sliders(videoTrack));

        // the rebuilt track holds no selection: the user moves into the second half and opens the clip panel on it
        MediaClip secondHalf = clips.get(1);
        track.getScrollListenerHolder().getHorizontalScroll().scrollTo(track.getScrollListenerHolder().getContract().timeToPixel(2250), 0);
        tapTab(editor, R.string.edit_tab_clip);
        editor.findViewById(R.id.btnDelete).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(2, clips.size());
        assertFalse(clips.contains(secondHalf));
        assertEquals(2, sliders(videoTrack));

        // Back on an edited project asks before leaving
        editor.onBackPressed();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertFalse(editor.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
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
}
