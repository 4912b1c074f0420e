/*
 * Serves a module list of two templates, dance and cartoon, from a local MockWebServer and follows
 * them through the creative video entrance and its details page. startServer builds a short video
 * whose bytes answer every .mp4 request, starts the template downloads, pauses the choreographer
 * and sets server_config.base_url to the server; stopServer clears the property and shuts the
 * server down. The test waits for both cards and checks their sizes and text, then clicks the
 * second card. It builds the details activity from the intent that click started, waits for
 * cartoon.mp4 to reach its player, and checks the intent the style button starts.
 */
package com.video.master.stuck;

import static com.video.master.function.template.TemplateFiles.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.video.master.R;
import com.video.master.function.edit.EditMedia;
import com.video.master.function.template.TemplateFiles;
import com.video.master.function.joke.entry.FaceJokeEntranceActivity;
import com.video.master.function.template.entity.TemplateListData;
import com.video.master.utils.StoragePaths;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import java.util.ArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/** The template lists as a user meets them: served on this machine, shown as cards, opened to their details. */
@RunWith(RobolectricTestRunner.class)
public class TemplateFeedTest {
    /**
     * Reset by startServer before each test; video is the body of every .mp4 GET and its length
     * the Content-Length of every .mp4 HEAD.
     */
    private MockWebServer server;
    private Application app;
    private byte[] video;

    /** One template of a module list: its zip, looping preview (with its ratio) and detail video, and its description. */
    static String template(String base, String name, String ratio, String description) {
        // For a base ending in /files and name cartoon, contents ids 2, 3 and 4 point at
        // cartoon.zip, cartoon.mp43 and cartoon.mp4; description and extra are JSON.quote'd, so
        // each arrives as a string holding JSON, not as an object.
        return "{\"id\":1,\"name\":\"" + name + "\",\"icon\":\"" + base + "/" + name + ".jpg\",\"description\":"
                + JSONObject.quote(description) + ",\"contents\":["
                + "{\"id\":2,\"url\":\"" + base + "/" + name + ".zip\"},"
                + "{\"id\":3,\"url\":\"" + base + "/" + name + ".mp43\",\"extra\":" + JSONObject.quote("{\"ratio\":\"" + ratio + "\"}") + "},"
                + "{\"id\":4,\"url\":\"" + base + "/" + name + ".mp4\"}]}";
    }

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The file's bytes are read once here and replayed for every .mp4 request.
        video = Files.readAllBytes(EditMedia.video(app.getCacheDir(), "detail.mp4", 2).toPath());
        TemplateFiles.startDownloads(app);
        // the details page's loading ring turns for as long as the video loads: frames come as the clock moves
        ShadowChoreographer.setPaused(true);
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Computed per request from the running server, so the listed URLs carry its
                // actual port.
                String base = server.url("/files").toString();
                // the creative video tab's list
                if ("32654".equals(request.getRequestUrl().queryParameter("module_id"))) {
                    return new MockResponse().setBody("{\"id\":32654,\"contents\":["
                            + template(base, "dance", "1:2", "{\"intro\":\"Dance Party\",\"Pnum\":1,\"time\":8,\"user\":\"ann\"}") + ","
                            + template(base, "cartoon", "3:2", "{\"intro\":\"Cartoon Me\",\"Pnum\":1,\"time\":10,"
                            + "\"classify\":21,\"artclass\":21,\"need_request\":true}") + "]}");
                }
                if (request.getPath().endsWith(".mp4")) {
                    // A HEAD gets only the length header, so the size can be learned without the
                    // body; a GET gets the whole video.
                    return "HEAD".equals(request.getMethod()) ? new MockResponse().setHeader("Content-Length", video.length)
                            : new MockResponse().setBody(new Buffer().write(video));
                }
                // Everything else, including the .jpg icons, the .zip files and the .mp43 previews
                // (which do not end in .mp4), gets 404.
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // The trailing slash of server.url("/") is removed before the value is set as the base
        // URL.
        System.setProperty("server_config.base_url", server.url("/").toString().replaceAll("/$", ""));
    }

    @After
    public void stopServer() throws Exception {
        System.clearProperty("server_config.base_url");
        server.shutdown();
    }

    private static File playing(RecyclerView gallery, int position) {
        RecyclerView.ViewHolder holder = gallery.findViewHolderForAdapterPosition(position);
        // Reads the private field path of the holder's video_view by reflection; the method
        // returns null while the position has no bound holder or no path, so runUntil can keep
        // polling it.
        String path = holder == null ? null : ReflectionHelpers.getField(holder.itemView.findViewById(R.id.video_view), "path");
        return path == null ? null : new File(path);
    }

    @Test
    public void servedTemplatesShowAsCardsAndOneOpensInTheDetailsWhereItsPhotosArePicked() throws Exception {
        FaceJokeEntranceActivity entrance = Robolectric.buildActivity(FaceJokeEntranceActivity.class).setup().get();
        // Waits until the list has laid out both served templates as children.
        runUntil(() -> {
            RecyclerView list = entrance.findViewById(R.id.recycler_view);
            return list != null && list.getChildCount() == 2;
        });
        RecyclerView list = entrance.findViewById(R.id.recycler_view);
        // a card takes its preview's ratio, height to width
        View danceCard = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card_view);
        // Integer division: a card 361 pixels wide expects a height of 180, so the layout must
        // round down the same way.
        assertEquals(danceCard.getWidth() / 2, danceCard.getHeight());
        StuckVideoView card = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.stuck_video_view);
        assertEquals("Cartoon Me", ((TextView) card.findViewById(R.id.tv_music)).getText().toString());
        // Cartoon's 3:2 ratio gives a card taller than wide.
        assertTrue(card.findViewById(R.id.card_view).getHeight() > card.findViewById(R.id.card_view).getWidth());

        card.performClick();
        // The click only records the intent; the details activity is built from it below.
        Intent details = shadowOf(entrance).getNextStartedActivity();
        assertEquals(StuckContentActivity.class.getName(), details.getComponent().getClassName());
        ArrayList<TemplateListData> templates = details.getParcelableArrayListExtra("TemplateListData_tag");
        // The whole list travels in the intent, with position 1 marking the clicked cartoon card.
        assertEquals(1, details.getIntExtra("position_tag", -1));
        assertEquals(server.url("/files/cartoon.mp4").toString(), templates.get(1).getDetailVideoUrl());

        // Granted before the details page is built, so its start-up already sees them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StuckContentActivity content = Robolectric.buildActivity(StuckContentActivity.class, details).setup().get();
        assertEquals(entrance.getString(R.string.creative_video_title),
                ((TextView) content.findViewById(R.id.tv_title)).getText().toString());
        // the shown template's video is fetched and handed to its player
        RecyclerView gallery = content.findViewById(R.id.recycler_view);
        // Polls until holder 1's player holds cartoon.mp4 in the template video dir, the file
        // fetched from the dispatcher's .mp4 answer.
        runUntil(() -> new File(StoragePaths.templateMp4Dir(), "cartoon.mp4").equals(playing(gallery, 1)));
        // its card tells the video's length and the photos that it takes
        View shown = gallery.findViewHolderForAdapterPosition(1).itemView;
        // 10s and 1 photo come from the cartoon description's time 10 and Pnum 1.
        assertEquals("10s", ((TextView) shown.findViewById(R.id.tv_times)).getText().toString());
        assertEquals("1 photo", ((TextView) shown.findViewById(R.id.tv_pic)).getText().toString());
        content.findViewById(R.id.btn_select_style).performClick();
        Intent album = shadowOf(content).getNextStartedActivity();
        // Named as a string because the album activity's class is not imported here.
        assertEquals("com.video.master.function.videolist.VideoListFragmentActivity", album.getComponent().getClassName());
        // a smooth cartoon template (art class 21) takes one video, checked for length
        assertEquals(3, album.getIntExtra("key_require_selection_mode", -1));
        // The picked template travels as a parcelable; its module name is the served name cartoon.
        TemplateListData picked = album.getParcelableExtra("key_template_list_data");
        assertEquals("cartoon", picked.getModuleName());
    }
}
