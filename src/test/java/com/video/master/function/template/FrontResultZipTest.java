/*
 * A Robolectric test that opens the cartoon result screen for a front template the way
 * TemplateEditActivity.start opens it, and checks that the template's zip is fetched from the
 * server set in a system property. A MockWebServer serves one in-memory zip, holding a config and
 * a 2 s video, to any path ending in .zip and answers 404 otherwise. The test then waits until
 * video.mp4 is unpacked into the template folder, and checks the path of the first request.
 */
package com.video.master.function.template;

import static com.video.master.function.template.TemplateFiles.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.video.master.R;
import com.video.master.function.edit.EditMedia;
import com.video.master.ad.rewards.result.FrontCartoonResultActivity;
import com.video.master.function.template.editpage.TemplateEditActivity;
import com.video.master.function.template.entity.TemplateConst;
import com.video.master.function.template.entity.TemplateListData;
import com.video.master.utils.JsonUtils;
import com.video.master.utils.StoragePaths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/** A collected front template's result screen, as TemplateEditActivity.start opens it: its zip comes from the setting's server. */
@RunWith(RobolectricTestRunner.class)
public class FrontResultZipTest {

    @After
    public void forgetSetting() {
        // Clearing the property keeps later tests from using a server that has already been shut
        // down.
        System.clearProperty("template.resource_base_url");
    }

    @Test
    public void theCartoonResultLoadsItsTemplateZipFromTheSettingsServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Object> entries = new LinkedHashMap<>();
        entries.put("config.json", "{\"picNumber\":1}");
        entries.put("video.mp4", EditMedia.video(app.getCacheDir(), "front.mp4", 2));
        byte[] zip = TemplateFiles.zip(entries);
        // The download library's providers and the free space of the app's folders are set up
        // before any download starts.
        TemplateFiles.startDownloads(app);
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Any request not ending in .zip gets 404, so only the zip can be fetched.
                if (!request.getPath().endsWith(".zip")) {
                    return new MockResponse().setResponseCode(404);
                }
                // A HEAD request gets only the length header; any other method gets the whole zip
                // as its body.
                return "HEAD".equals(request.getMethod()) ? new MockResponse().setHeader("Content-Length", zip.length)
                        : new MockResponse().setBody(new Buffer().write(zip));
            }
        });
        server.start();
        try {
            // The trailing slash is removed from the server's URL; the app then adds its own path
            // after the base URL.
            System.setProperty("template.resource_base_url", server.url("/").toString().replaceAll("/$", ""));
            // The first front template fixes the resource name checked below and the zip path the
            // request must end with.
            TemplateListData data = JsonUtils.fromJson(TemplateConst.INSTANCE.getFrontTemplateArr()[0], TemplateListData.class);
            ArrayList<String> photos = new ArrayList<>(Collections.singletonList(
                    EditMedia.photo(app.getCacheDir(), "me.jpg", 0xff808080).getAbsolutePath()));
            Activity album = Robolectric.buildActivity(Activity.class).setup().get();
            TemplateEditActivity.start(album, data, photos, photos, null, null, false, false, true, 2);
            Intent intent = shadowOf(album).getNextStartedActivity();
            assertEquals(FrontCartoonResultActivity.class.getName(), intent.getComponent().getClassName());

            FrontCartoonResultActivity result = Robolectric.buildActivity(FrontCartoonResultActivity.class, intent).setup().get();
            assertEquals(app.getString(R.string.template_save_video), ((TextView) result.findViewById(R.id.save_tv)).getText().toString());
            assertEquals(app.getString(R.string.template_edit_video), ((TextView) result.findViewById(R.id.edit_tv)).getText().toString());
            File unpacked = new File(StoragePaths.templateFileDir(), data.getResourceName() + "/video.mp4");
            // runUntil fails with an AssertionError if video.mp4 is not unpacked within 400
            // rounds.
            runUntil(unpacked::isFile);
            // takeRequest returns the earliest recorded request, so the first call the app made
            // must be for this template's zip.
            assertTrue(server.takeRequest().getPath().endsWith("/soft/file/module/content/n9LIB23z.zip"));
        } finally {
            // shutdown runs in finally, so the server stops even when an assert fails.
            server.shutdown();
        }
    }
}
