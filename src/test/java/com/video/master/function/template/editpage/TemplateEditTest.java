package com.video.master.function.template.editpage;

import static com.video.master.function.template.TemplateFiles.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.video.master.R;
import com.video.master.function.edit.EditMedia;
import com.video.master.function.edit.share.VideoEditShareActivity;
import com.video.master.function.template.TemplateFiles;
import com.video.master.function.template.editpage.module.GpuVideoPlayerView;
import com.video.master.function.template.editpage.module.TemplateOuterController;
import com.video.master.function.template.entity.TemplateListData;
import com.video.master.gpuimage.GPUImage;
import com.video.master.gpuimage.filter.FilterGroup;
import com.video.master.utils.StoragePaths;
import com.video.master.utils.oss.OssUploader;
import com.video.master.wowhttp.okhttp.ApiEndpoints;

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
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/** The template edit page as the album opens it: the template's zip, its workflow on the servers, the save. */
@RunWith(RobolectricTestRunner.class)
public class TemplateEditTest {
    private static final String PHASES = "com.video.master.function.template.editpage.contract.phase.";
    /** Uploads the user's photo to the bucket, then has the server colourize it. */
    private static final String WORKFLOW = "{\"workflow\":[{\"name\":\"colorize\",\"phases\":["
            + "{\"phase\":\"" + PHASES + "UploadPhotoPhase\",\"input\":[\"SRC:0\",\"colorize\"],\"output\":[\"upload_image\"]},"
            + "{\"phase\":\"" + PHASES + "PhaseCompact$HttpColorizePhase\",\"input\":[\"KEY:upload_image\",\"1\"],"
            + "\"output\":[\"template_effect_photo\"]}]}],\"cacheControl\":{\"enable\":false}}";

    private static MockWebServer api;
    private static MockWebServer files;
    private static byte[] zip;

    @BeforeClass
    public static void startServers() throws Exception {
        // ApiEndpoints reads its hosts and port once (README, "Settings that point at this machine")
        if (System.getProperty("wowhttp.port") == null) {
            try (ServerSocket free = new ServerSocket(0)) {
                System.setProperty("wowhttp.port", String.valueOf(free.getLocalPort()));
            }
        }
        HttpUrl colourize = HttpUrl.get(ApiEndpoints.INSTANCE.getColourizeUrl());
        api = new MockWebServer();
        api.start(InetAddress.getByName(colourize.host()), colourize.port());
        files = new MockWebServer();
        files.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if ("PUT".equals(request.getMethod())) {
                    return new MockResponse().setHeader("ETag", "\"stored\"");
                }
                if ("HEAD".equals(request.getMethod())) {
                    return new MockResponse().setHeader("Content-Length", zip.length);
                }
                return new MockResponse().setBody(new Buffer().write(zip));
            }
        });
        files.start();
    }

    @AfterClass
    public static void stopServers() throws Exception {
        api.shutdown();
        files.shutdown();
    }

    private static TemplateEditActivity open(String name) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Object> entries = new LinkedHashMap<>();
        entries.put("config.json", "{\"picNumber\":1}");
        entries.put("workflow_control.json", WORKFLOW);
        // one plain GL layer over the video
        entries.put("config_v2.json", "{\"glLayer\":[{\"filter\":\"GPUImageFilter\",\"strategy\":0}]}");
        entries.put("video.mp4", EditMedia.video(app.getCacheDir(), "template.mp4", 2));
        zip = TemplateFiles.zip(entries);
        TemplateFiles.startDownloads(app);
        OssUploader.Companion.setEndpoint(files.url("/bucket/").toString());

        TemplateListData data = new TemplateListData();
        data.setModuleName(name);
        data.setResourceName(name);
        data.setResourceZipUrl(files.url("/" + name + ".zip").toString());
        data.setNeedRequest(true);
        data.setSupportPhotoCount(1);
        ArrayList<String> photos = new ArrayList<>(Collections.singletonList(
                EditMedia.photo(app.getCacheDir(), "me.jpg", 0xff808080).getAbsolutePath()));
        // as the album hands the picked photo on
        Activity album = Robolectric.buildActivity(Activity.class).setup().get();
        TemplateEditActivity.start(album, data, photos, photos, null, null, false, false, false, 0);
        Intent intent = shadowOf(album).getNextStartedActivity();
        return Robolectric.buildActivity(TemplateEditActivity.class, intent).setup().get();
    }

    @Test
    public void theTemplateIsUnpackedColourizedOnTheServersAndSavedToTheSharePage() throws Exception {
        String image = files.url("/colourized.jpg").toString();
        api.enqueue(new MockResponse().setBody("{\"image\":\"" + image + "\",\"super_clear_result\":true}"));
        TemplateEditActivity edit = open("colour_me");

        runUntil(() -> image.equals(edit.getTemplateDataModel().getExtraData().get("template_effect_photo")));
        assertTrue(new File(StoragePaths.templateFileDir(), "colour_me/video.mp4").isFile());
        String upload = files.url("/bucket/").toString();
        assertTrue(api.takeRequest().getBody().readUtf8().contains("\"url\":\"" + upload));
        // The result's filter goes to the player; the GL thread would draw it and then report the
        // preview ready. The host runs no GL thread: the test draws that frame.
        GpuVideoPlayerView player = edit.findViewById(R.id.playerView);
        runUntil(() -> ReflectionHelpers.getField(player.getVideoWrapper(), "filter") != null);
        FilterGroup result = ReflectionHelpers.getField(player.getVideoWrapper(), "filter");
        assertEquals(1, result.getFilters().size());
        assertEquals("100%", edit.getActivityBinding().tvRequestProgress.getText().toString());
        GPUImage renderer = ReflectionHelpers.getField(player.getVideoWrapper(), "gpuImage");
        renderer.onDrawFrame(null);
        runUntil(() -> edit.getActivityBinding().flRequestProgress.getVisibility() == View.GONE);
        assertEquals(View.GONE, edit.getActivityBinding().interceptClickLayer.getVisibility());

        // Save: the workflow runs again for the export, which goes on to the video composer
        int requests = api.getRequestCount();
        api.enqueue(new MockResponse().setBody("{\"image\":\"" + image + "\",\"super_clear_result\":true}"));
        TextView save = edit.findViewById(R.id.editVideoText);
        assertEquals(edit.getString(R.string.template_save_video), save.getText().toString());
        save.performClick();
        runUntil(() -> api.getRequestCount() == requests + 1 && "Generate Failed.".equals(ShadowToast.getTextOfLatestToast()));
        // The composer decodes and encodes with MediaCodec and EGL, which the host has not; its result goes on.
        TemplateOuterController controller = ReflectionHelpers.getField(edit, "outerController");
        File saved = new File(StoragePaths.templateFileDir(), "colour_me/video.mp4");
        new TemplateOuterController.ComposeCallback(false, controller).onComplete(saved);
        runUntil(() -> {
            Intent next = shadowOf(edit).peekNextStartedActivity();
            return next != null && VideoEditShareActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }

    @Test
    public void aFailedServerAnswerOffersToRetry() throws Exception {
        int requests = api.getRequestCount();
        api.enqueue(new MockResponse().setResponseCode(500));
        TemplateEditActivity edit = open("colour_fail");

        runUntil(() -> api.getRequestCount() == requests + 1 && ShadowToast.getTextOfLatestToast() != null);
        assertEquals(edit.getString(R.string.network_unavailable), ShadowToast.getTextOfLatestToast());
        TextView retry = edit.findViewById(R.id.sticker_choose_download_text);
        assertEquals(edit.getString(R.string.template_video_download_retry), retry.getText().toString());
        assertTrue(edit.getDownloadFragment().getView().isShown());
    }
}
