/*
 * Robolectric tests of face swap. The entrance loads its tabs and templates from a mock server. A
 * template goes through its details and the album's face slot to the edit page, and a list opened
 * again shows what is served now. The server's address reaches the app through the
 * server_config.base_url system property. The OneFace shadow replaces FaceDetector.detectFaces for
 * every test in the class. After each test the property is cleared and VideoListManager's static
 * instance is set to null, so the next test does not see the previous album scan. Each screen is
 * built from the intent that the one before it started, read from that screen's shadow.
 */
package com.video.master.function.joke;

import static com.video.master.function.template.TemplateFiles.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.video.master.R;
import com.video.master.function.edit.EditMedia;
import com.video.master.function.home.ThumbnailBean;
import com.video.master.function.joke.entry.FaceSwapEntranceActivity;
import com.video.master.function.magicvideo.tensorflow.FaceDetector;
import com.video.master.function.magicvideo.tensorflow.FaceRect;
import com.video.master.function.template.editpage.TemplateEditActivity;
import com.video.master.function.template.entity.FaceSwapUserSelection;
import com.video.master.function.template.entity.TemplateListData;
import com.video.master.function.videolist.VideoListFragmentActivity;
import com.video.master.function.videolist.VideoListManager;
import com.video.master.function.videolist.view.VideoListBottomBar;
import com.video.master.stuck.StuckContentActivity;
import com.video.master.stuck.StuckVideoView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Face swap: its tabs from the served list, a template's details, the album's face slots, the edit page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FaceSwapTest.OneFace.class)
public class FaceSwapTest {

    /**
     * The face model's answer for a photo: one face in its middle. The model is not in this build
     * (README), so the test gives what it would find.
     */
    @Implements(FaceDetector.class)
    public static class OneFace {
        /**
         * Returns one face covering the middle half of the bitmap; for a 100x80 photo that is left
         * 25, top 20, right 75, bottom 60, with integer division.
         */
        @Implementation
        public static List<FaceRect> detectFaces(Bitmap bitmap) {
            FaceRect face = new FaceRect(bitmap.getWidth(), bitmap.getHeight());
            face.left = bitmap.getWidth() / 4;
            face.top = bitmap.getHeight() / 4;
            face.right = bitmap.getWidth() * 3 / 4;
            face.bottom = bitmap.getHeight() * 3 / 4;
            return Collections.singletonList(face);
        }
    }

    @After
    public void forgetSettingAndScan() {
        // The property outlives the test, so it is cleared to keep later tests off this server's
        // address.
        System.clearProperty("server_config.base_url");
        ReflectionHelpers.setStaticField(VideoListManager.class, "instance", null);
    }

    @Test
    public void aServedFaceSwapTemplateTakesAPhotoWithAFaceToTheEditPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The photo sits in DCIM/Camera on external storage, where the album scan finds it; its
        // path is compared later with the selected bean's path.
        File photo = EditMedia.photo(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera"), "me.jpg", 0xffd0a080);
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String base = server.url("/files").toString();
                // Only requests whose module_id is 33490 get the list; any other request gets 404.
                if (!"33490".equals(request.getRequestUrl().queryParameter("module_id"))) {
                    return new MockResponse().setResponseCode(404);
                }
                // one tab with one template of one face
                String template = "{\"id\":5,\"name\":\"hero\",\"icon\":\"" + base + "/hero.jpg\",\"description\":"
                        + JSONObject.quote("{\"intro\":\"Be the Hero\",\"Pnum\":1,\"classify\":9,\"artclass\":20,\"need_request\":true}")
                        + ",\"contents\":[{\"id\":6,\"url\":\"" + base + "/hero.zip\"},"
                        + "{\"id\":7,\"name\":\"face_swap_1\",\"icon\":\"" + base + "/face1.jpg\",\"url\":\"" + base + "/face1.jpg\"}]}";
                // The module holds one tab, id 41 named Movies, containing this single template.
                return new MockResponse().setBody("{\"id\":33490,\"contents\":[{\"id\":41,\"name\":\"Movies\",\"contents\":[" + template + "]}]}");
            }
        });
        server.start();
        try {
            // The trailing slash is cut from the server's root URL before it is stored as the
            // base.
            System.setProperty("server_config.base_url", server.url("/").toString().replaceAll("/$", ""));
            FaceSwapEntranceActivity entrance = Robolectric.buildActivity(FaceSwapEntranceActivity.class).setup().get();
            // The cards are loaded after setup returns, so the test waits until exactly one card
            // is bound.
            runUntil(() -> {
                RecyclerView cards = entrance.findViewById(R.id.recycler_view);
                return cards != null && cards.getChildCount() == 1;
            });
            RecyclerView tabs = entrance.findViewById(R.id.stuck_recycler_view);
            assertEquals("Movies", ((TextView) tabs.getChildAt(0).findViewById(R.id.tv_category)).getText().toString());
            RecyclerView cards = entrance.findViewById(R.id.recycler_view);
            StuckVideoView card = cards.getChildAt(0).findViewById(R.id.stuck_video_view);
            assertEquals("Be the Hero", ((TextView) card.findViewById(R.id.tv_music)).getText().toString());

            card.performClick();
            Intent details = shadowOf(entrance).getNextStartedActivity();
            assertEquals(StuckContentActivity.class.getName(), details.getComponent().getClassName());
            StuckContentActivity content = Robolectric.buildActivity(StuckContentActivity.class, details).setup().get();
            // Choosing the style starts the album, and the album's mode is expected to be 2 from
            // the key_require_selection_mode extra.
            content.findViewById(R.id.btn_select_style).performClick();
            Intent pick = shadowOf(content).getNextStartedActivity();
            assertEquals(2, pick.getIntExtra("key_require_selection_mode", -1));

            // the album with the template's face slot in its bottom bar
            VideoListFragmentActivity album = Robolectric.buildActivity(VideoListFragmentActivity.class, pick).setup().get();
            // The album's scan of external storage ends later, so the test waits for at least one
            // photo in the first page's grid.
            runUntil(() -> photos(album).getChildCount() >= 1);
            RecyclerView photos = photos(album);
            photos.getChildAt(0).findViewById(R.id.main_act_gallery_item_selected).performClick();
            View confirm = album.findViewById(R.id.videolist_bottom_multi_confirm);
            // Confirm becomes enabled after the selection, not within the click, so it is polled.
            runUntil(confirm::isEnabled);
            // bottomBar is private, so it is read by reflection to reach the face swap delegate's
            // selected beans.
            VideoListBottomBar bar = ReflectionHelpers.getField(album, "bottomBar");
            List<ThumbnailBean> chosen = bar.getMultiFaceSwapDelegate().getSelectedBeans();
            assertEquals(photo.getAbsolutePath(), chosen.get(0).getPath());

            confirm.performClick();
            // peek keeps the intent queued, so the next line can still take it with
            // getNextStartedActivity.
            runUntil(() -> shadowOf(album).peekNextStartedActivity() != null);
            Intent edit = shadowOf(album).getNextStartedActivity();
            assertEquals(TemplateEditActivity.class.getName(), edit.getComponent().getClassName());
            TemplateListData template = edit.getParcelableExtra("key_template_list_data");
            assertEquals("hero", template.getModuleName());
            // the photo takes the template's face
            FaceSwapUserSelection selection = edit.getParcelableExtra("key_face_swap_selection");
            // One face entry is expected for the photo, matching the single rectangle that OneFace
            // returns.
            assertEquals(1, selection.getFaceInfo().size());
            assertNotNull(selection.getFaceInfo().get(0));
            TemplateEditActivity page = Robolectric.buildActivity(TemplateEditActivity.class, edit).setup().get();
            assertEquals("hero", page.getTemplateId());
            // The edit page's download fragment is expected to be showing once the page opens.
            assertEquals(View.VISIBLE, page.getDownloadFragment().getView().getVisibility());
        } finally {
            server.shutdown();
        }
    }

    /**
     * The list opened again once the served tabs have changed: the page first gets the tabs it had,
     * then the served ones, and shows the served tab's templates.
     */
    @Test
    public void theFaceSwapListOpenedAgainShowsTheTemplatesServedNow() throws Exception {
        // An array, so that the anonymous dispatcher can read values the test changes later: index
        // 0 is the tab name and index 1 the template's intro.
        String[] served = {"Movies", "Be the Hero"};
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String base = server.url("/files").toString();
                String template = "{\"id\":5,\"name\":\"hero\",\"icon\":\"" + base + "/hero.jpg\",\"description\":"
                        + JSONObject.quote("{\"intro\":\"" + served[1] + "\",\"Pnum\":1,\"classify\":9,\"artclass\":20}")
                        + ",\"contents\":[{\"id\":6,\"url\":\"" + base + "/hero.zip\"}]}";
                return new MockResponse().setBody("{\"id\":33490,\"contents\":[{\"id\":41,\"name\":\"" + served[0] + "\",\"contents\":[" + template + "]}]}");
            }
        });
        server.start();
        try {
            System.setProperty("server_config.base_url", server.url("/").toString().replaceAll("/$", ""));
            ActivityController<FaceSwapEntranceActivity> first = Robolectric.buildActivity(FaceSwapEntranceActivity.class).setup();
            runUntil(() -> "Be the Hero".equals(firstCard(first.get())));
            // The first page is destroyed before the served values change, so only the second page
            // sees the new answer.
            first.pause().stop().destroy();

            served[0] = "Sports";
            served[1] = "Be the Champion";
            FaceSwapEntranceActivity entrance = Robolectric.buildActivity(FaceSwapEntranceActivity.class).setup().get();
            RecyclerView tabs = entrance.findViewById(R.id.stuck_recycler_view);
            // The page may first show the tabs it had, so the wait lasts until there is one tab
            // and it reads Sports.
            runUntil(() -> tabs.getChildCount() == 1
                    && "Sports".equals(((TextView) tabs.getChildAt(0).findViewById(R.id.tv_category)).getText().toString()));
            // One more looper second lets the served tab's cards bind before the first card is
            // read.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals("Be the Champion", firstCard(entrance));
        } finally {
            server.shutdown();
        }
    }

    /** The intro on the first template card of the shown page, or null before it shows. */
    private static String firstCard(FaceSwapEntranceActivity entrance) {
        RecyclerView cards = entrance.findViewById(R.id.recycler_view);
        // Returns null while the list is missing or empty, so runUntil can poll it before the page
        // has bound any card.
        return cards == null || cards.getChildCount() == 0 ? null
                : ((TextView) cards.getChildAt(0).findViewById(R.id.tv_music)).getText().toString();
    }

    /**
     * The grid of the album's first pager page, found inside the pager's first child view.
     */
    private static RecyclerView photos(VideoListFragmentActivity album) {
        ViewPager pager = album.findViewById(R.id.activity_video_list_viewpager);
        return pager.getChildAt(0).findViewById(R.id.fragment_video_list_recycle_view);
    }
}
