/*
 * Runs the template edit page against the local servers from TemplateServers. Each test stages a
 * zip with serveTemplate and opens the page the way the album does. It then waits on the page's
 * workflow, which uploads the photo to the files server's bucket and posts to the colourize
 * server. The servers start once for the class and are shared, so tests read request counts as
 * deltas and enqueue their own answers before acting. The host runs no GL thread, so tests draw
 * one frame through the player's GPUImage to let the preview finish. Saves are followed up to the
 * encoder thread, which MagicVideoTest.atTheEncoder finds among threads started after a snapshot.
 */
package com.video.master.function.template.editpage;

import static com.video.master.function.template.TemplateFiles.runUntil;
import static com.video.master.function.template.TemplateServers.api;
import static com.video.master.function.template.TemplateServers.files;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaFormat;
import android.view.View;
import android.widget.TextView;

import com.video.master.R;
import com.video.master.function.edit.EditMedia;
import com.video.master.function.edit.share.VideoEditShareActivity;
import com.video.master.function.home.HomeScreens;
import com.video.master.function.magicvideo.MagicVideoTest;
import com.video.master.function.template.TemplateServers;
import com.video.master.function.template.editpage.module.GpuVideoPlayerView;
import com.video.master.function.template.editpage.module.TemplateOuterController;
import com.video.master.function.template.entity.TemplateListData;
import com.video.master.function.template.frame.FrameSequenceFilter;
import com.video.master.gpuimage.GPUImage;
import com.video.master.gpuimage.filter.BlendListFilter;
import com.video.master.gpuimage.filter.FilterGroup;
import com.video.master.gpuimage.filter.animation.GpuLayer;
import com.video.master.utils.StoragePaths;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import okhttp3.mockwebserver.MockResponse;

/** The template edit page as the album opens it: the template's zip, its workflow on the servers, the save. */
@RunWith(RobolectricTestRunner.class)
public class TemplateEditTest {

    @BeforeClass
    public static void startServers() throws Exception {
        // One pair of servers serves every test in the class. The api server's queue of answers
        // carries over between tests, so each test enqueues what its own requests should get.
        TemplateServers.start();
    }

    @AfterClass
    public static void stopServers() throws Exception {
        TemplateServers.stop();
    }

    private static TemplateEditActivity open(String name) throws Exception {
        return open(name, Collections.emptyMap());
    }

    /** As open(name), the template's zip holding these entries too (or in place of its own). */
    private static TemplateEditActivity open(String name, Map<String, Object> template) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This must run before the page starts. It replaces the zip bytes that the files server
        // returns for any path and points uploads at that server's bucket.
        TemplateServers.serveTemplate(app, template);

        TemplateListData data = new TemplateListData();
        data.setModuleName(name);
        data.setResourceName(name);
        // The files server answers every GET with the same staged zip, so the name in this URL
        // only keeps templates apart in storage.
        data.setResourceZipUrl(files.url("/" + name + ".zip").toString());
        data.setNeedRequest(true);
        // One photo, matching the picNumber of 1 in the zip's config.json.
        data.setSupportPhotoCount(1);
        ArrayList<String> photos = new ArrayList<>(Collections.singletonList(
                EditMedia.photo(app.getCacheDir(), "me.jpg", 0xff808080).getAbsolutePath()));
        // as the album hands the picked photo on
        Activity album = Robolectric.buildActivity(Activity.class).setup().get();
        // Starting from a host activity lets its shadow record the intent, which the next two
        // lines turn into the real edit activity.
        TemplateEditActivity.start(album, data, photos, photos, null, null, false, false, false, 0);
        Intent intent = shadowOf(album).getNextStartedActivity();
        return Robolectric.buildActivity(TemplateEditActivity.class, intent).setup().get();
    }

    @Test
    public void theTemplateIsUnpackedColourizedOnTheServersAndSavedToTheSharePage() throws Exception {
        // The answer is queued before the page opens so that the first colourize request receives
        // it. The returned URL is what the page should store.
        String image = TemplateServers.colourizes();
        TemplateEditActivity edit = open("colour_me");

        // template_effect_photo is the output key of the workflow's last phase. It equals the
        // served URL only once both phases have run.
        runUntil(() -> image.equals(edit.getTemplateDataModel().getExtraData().get("template_effect_photo")));
        assertTrue(new File(StoragePaths.templateFileDir(), "colour_me/video.mp4").isFile());
        String upload = files.url("/bucket/").toString();
        // The first recorded request is the colourize call. Its body carrying the bucket URL shows
        // that the upload phase's output fed the colourize phase.
        assertTrue(api.takeRequest().getBody().readUtf8().contains("\"url\":\"" + upload));
        // The result's filter goes to the player; the GL thread would draw it and then report the
        // preview ready. The host runs no GL thread: the test draws that frame.
        GpuVideoPlayerView player = edit.findViewById(R.id.playerView);
        // The player's filter is private and is read by reflection. It is set once the workflow's
        // result reaches the player.
        runUntil(() -> ReflectionHelpers.getField(player.getVideoWrapper(), "filter") != null);
        FilterGroup result = ReflectionHelpers.getField(player.getVideoWrapper(), "filter");
        // The staged config_v2.json declares exactly one glLayer, so one filter is expected.
        assertEquals(1, result.getFilters().size());
        assertEquals("100%", edit.getActivityBinding().tvRequestProgress.getText().toString());
        GPUImage renderer = ReflectionHelpers.getField(player.getVideoWrapper(), "gpuImage");
        // This draws on the test thread, with no GL10 object, the frame that the GL thread would
        // draw.
        renderer.onDrawFrame(null);
        runUntil(() -> edit.getActivityBinding().flRequestProgress.getVisibility() == View.GONE);
        // When the preview is ready, the layer that blocks taps is hidden along with the progress
        // box.
        assertEquals(View.GONE, edit.getActivityBinding().interceptClickLayer.getVisibility());

        // Save: the workflow runs again for the export, which goes on to the video composer; the
        // saving box tells what it does and counts from 0%
        int requests = api.getRequestCount();
        // This is a second answer, for the workflow's run during the export.
        TemplateServers.colourizes();
        File saved = new File(StoragePaths.templateFileDir(), "colour_me/video.mp4");
        EditMedia.describe(saved, 2);
        // The snapshot lets atTheEncoder tell threads started by the save apart from those already
        // running.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        TextView save = edit.findViewById(R.id.editVideoText);
        assertEquals(edit.getString(R.string.template_save_video), save.getText().toString());
        HomeScreens.tap(save);
        // This waits for the export's workflow request before looking for the composer.
        runUntil(() -> api.getRequestCount() == requests + 1);
        MagicVideoTest.atTheEncoder(before, "VideoClipComposer");
        List<String> box = HomeScreens.texts(edit.findViewById(R.id.fragment_edit_progress_total_view));
        assertEquals(Arrays.asList(edit.getString(R.string.video_notification_save_title),
                edit.getString(R.string.edit_save_keep_open), "0%"), box);
        // The composer encodes with MediaCodec and EGL, whose end of stream the host never reports; its result goes on.
        TemplateOuterController controller = ReflectionHelpers.getField(edit, "outerController");
        // ComposeCallback.onComplete is called directly with the staged video so that the page
        // goes on as if the composer had finished.
        new TemplateOuterController.ComposeCallback(false, controller).onComplete(saved);
        // peekNextStartedActivity leaves the intent in place, so the loop can look again until the
        // share page is the next start.
        runUntil(() -> {
            Intent next = shadowOf(edit).peekNextStartedActivity();
            return next != null && VideoEditShareActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }

    @Test
    public void aPortraitPhotoBeforeTheVideoIsSavedAsAPortraitVideo() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tall.jpg");
        // ffmpeg's lavfi colour source writes one grey frame, 90 wide and 160 high, as a JPEG.
        EditMedia.ffmpeg("-y", "-f", "lavfi", "-i", "color=c=gray:s=90x160", "-frames:v", "1", photo.getAbsolutePath());
        Map<String, Object> template = new LinkedHashMap<>();
        template.put("tall.jpg", photo);
        // The video config lists the photo for 2000 ms and then the video. Both paths are RES:
        // names of entries in the same zip.
        template.put("video_config.json", "{\"video\":{\"normal\":[{\"type\":\"photo\",\"path\":\"RES:tall.jpg\","
                + "\"duration\":2000},{\"type\":\"video\",\"path\":\"RES:video.mp4\"}]},\"complexCompose\":true}");
        EditMedia.describe(new File(StoragePaths.templateFileDir(), "tall_me/video.mp4"), 2);
        // This answer is for the preview's run of the workflow, before any save.
        TemplateServers.colourizes();
        TemplateEditActivity edit = open("tall_me", template);
        GpuVideoPlayerView player = edit.findViewById(R.id.playerView);
        runUntil(() -> ReflectionHelpers.getField(player.getVideoWrapper(), "filter") != null);
        // A frame is drawn so that the preview can report ready and hide its progress box.
        ReflectionHelpers.<GPUImage>getField(player.getVideoWrapper(), "gpuImage").onDrawFrame(null);
        runUntil(() -> edit.getActivityBinding().flRequestProgress.getVisibility() == View.GONE);

        // Save: the photo is made into the first part of the video, 90 wide and 160 high as it is
        int requests = api.getRequestCount();
        // This answer is for the export's run of the workflow.
        TemplateServers.colourizes();
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        HomeScreens.tap(edit.findViewById(R.id.editVideoText));
        runUntil(() -> api.getRequestCount() == requests + 1);
        // The photo part is encoded on a thread named PicVideoMakerThread. Its maker's
        // encoderFormat holds the size chosen for the video.
        Thread maker = MagicVideoTest.atTheEncoder(before, "PicVideoMakerThread");
        MediaFormat format = ReflectionHelpers.getField(ReflectionHelpers.getField(maker, "maker"), "encoderFormat");
        // The 90 by 160 of the source photo is expected as is, neither scaled nor turned.
        assertEquals(Arrays.asList(90, 160),
                Arrays.asList(format.getInteger(MediaFormat.KEY_WIDTH), format.getInteger(MediaFormat.KEY_HEIGHT)));
    }

    @Test
    public void aFailedServerAnswerOffersARetryThatAFingerCanTap() throws Exception {
        // A delta is used because earlier tests in the class already hit the shared api server.
        int requests = api.getRequestCount();
        // A 500 is queued first, so the page's first colourize call fails.
        api.enqueue(new MockResponse().setResponseCode(500));
        TemplateEditActivity edit = open("colour_fail");

        // The wait needs both the failed request and a toast, so the toast checked below comes
        // from this failure.
        runUntil(() -> api.getRequestCount() == requests + 1 && ShadowToast.getTextOfLatestToast() != null);
        assertEquals(edit.getString(R.string.network_unavailable), ShadowToast.getTextOfLatestToast());
        TextView retry = edit.findViewById(R.id.sticker_choose_download_text);
        assertEquals(edit.getString(R.string.template_video_download_retry), retry.getText().toString());
        // the page stops taking taps while the video is not playing, but Retry stays within reach
        assertEquals(View.VISIBLE, edit.getActivityBinding().interceptClickLayer.getVisibility());

        String image = TemplateServers.colourizes();
        // The Retry control is tapped with HomeScreens.tap. This shows that a tap reaches it even
        // while the tap-blocking layer is visible.
        HomeScreens.tap(edit.findViewById(R.id.progressButton));
        runUntil(() -> image.equals(edit.getTemplateDataModel().getExtraData().get("template_effect_photo")));
        // Exactly two calls are expected: the failed one and the retry, with no further automatic
        // attempt.
        assertEquals(requests + 2, api.getRequestCount());
        GpuVideoPlayerView player = edit.findViewById(R.id.playerView);
        runUntil(() -> ReflectionHelpers.getField(player.getVideoWrapper(), "filter") != null);
        assertEquals("100%", edit.getActivityBinding().tvRequestProgress.getText().toString());
    }

    @Test
    public void aFrameTrackLookupLayerReadsItsTrackFileAndThePreviewPlays() throws Exception {
        // An 8×8 grey PNG serves as the layer's lookup image.
        File lut = new File(RuntimeEnvironment.getApplication().getCacheDir(), "lut.png");
        EditMedia.ffmpeg("-y", "-f", "lavfi", "-i", "color=c=gray:s=8x8", "-frames:v", "1", lut.getAbsolutePath());
        Map<String, Object> template = new LinkedHashMap<>();
        // The constructor arguments are passed as strings. The two RES: ones name entries added to
        // the zip below.
        template.put("config_v2.json", "{\"glLayer\":[{\"filter\":\"GPUFrameTrackLookupFilter\",\"strategy\":0,"
                + "\"constructorArgs\":[\"25\",\"RES:track.json\",\"RES:lut.png\"]}]}");
        template.put("track.json", "[0.0,0.5,1.0]");
        template.put("lut.png", lut);
        TemplateServers.colourizes();
        TemplateEditActivity edit = open("track_me", template);

        GpuVideoPlayerView player = edit.findViewById(R.id.playerView);
        // Waiting on isFinishing as well ends the wait early if the page gives up the template, so
        // the assert below reports the toast instead of timing out.
        runUntil(() -> edit.isFinishing() || ReflectionHelpers.getField(player.getVideoWrapper(), "filter") != null);
        assertFalse("the page gave up the template: " + ShadowToast.getTextOfLatestToast(), edit.isFinishing());
        FilterGroup result = ReflectionHelpers.getField(player.getVideoWrapper(), "filter");
        assertEquals(1, result.getFilters().size());
        // The GPUFrameTrackLookupFilter layer reaches the player as a FrameSequenceFilter.
        assertTrue(result.getFilters().get(0) instanceof FrameSequenceFilter);
        GPUImage renderer = ReflectionHelpers.getField(player.getVideoWrapper(), "gpuImage");
        renderer.onDrawFrame(null);
        runUntil(() -> edit.getActivityBinding().flRequestProgress.getVisibility() == View.GONE);
    }

    @Test
    public void aFrameAnimationOfOverAThousandFramesShowsItsFramesFromTheThousandthOn() throws Exception {
        File frame = new File(RuntimeEnvironment.getApplication().getCacheDir(), "frame.png");
        EditMedia.ffmpeg("-y", "-f", "lavfi", "-i", "color=c=white:s=2x2", "-frames:v", "1", frame.getAbsolutePath());
        Map<String, Object> template = new LinkedHashMap<>();
        template.put("config_v2.json", "{\"glLayer\":[{\"resolver\":\"FrameAnimFilterResolver\",\"strategy\":0,"
                + "\"imageFrameConfig\":{\"frameCount\":1001,\"frameFps\":25,\"frameDir\":\"RES:frames\"}}]}");
        // This creates 1001 entries, 0000.png to 1000.png, all the same 2×2 white picture. %04d
        // keeps four digits, so the last one is 1000.png.
        for (int i = 0; i <= 1000; i++) {
            template.put(String.format(Locale.ROOT, "frames/%04d.png", i), frame);
        }
        TemplateServers.colourizes();
        TemplateEditActivity edit = open("frames_me", template);

        GpuVideoPlayerView player = edit.findViewById(R.id.playerView);
        runUntil(() -> ReflectionHelpers.getField(player.getVideoWrapper(), "filter") != null);
        FilterGroup result = ReflectionHelpers.getField(player.getVideoWrapper(), "filter");
        List<GpuLayer> frames = ((BlendListFilter) result.getFilters().get(0)).getLayers();
        // One layer per frame is expected, from the frameCount of 1001.
        assertEquals(1001, frames.size());
        // each frame shows its own picture, 40 ms apart: 0999.png, then 1000.png from 40 s on
        assertTrue(frames.get(999).getBitmapPath(), frames.get(999).getBitmapPath().endsWith("/frames/0999.png"));
        // At 25 fps each frame lasts 40 ms, so frame 1000 starts at 1000 × 40 = 40000 ms.
        assertEquals(40000, frames.get(1000).getStartTime());
        // String.valueOf turns a null path into the text "null", so a missing path fails this
        // assert with a message instead of throwing.
        assertTrue(String.valueOf(frames.get(1000).getBitmapPath()),
                String.valueOf(frames.get(1000).getBitmapPath()).endsWith("/frames/1000.png"));
    }
}
