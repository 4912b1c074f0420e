/*
 * Runs the material store and the super-power store against a local MockWebServer, so that their
 * lists, zips and videos come from this machine. Before each test, serve() builds a small zip and
 * reads a raw video. It installs a dispatcher that answers the two list queries with JSON whose
 * URLs point back at the server and serves those bytes for any .zip or .mp4 path, then points the
 * app at the server through the server_config.base_url system property. stop() clears a cache and
 * the property and shuts the server down. Tests load the magic list, open a detail or store
 * screen, click its download button and then poll with waitFor(), which also moves the main looper
 * so that download callbacks get delivered.
 */
package com.video.master.function.materialstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Parcel;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.video.master.R;
import com.video.master.function.edit.GlobalRewardInnerAdManager;
import com.video.master.function.edit.magic.MagicBeanManager;
import com.video.master.function.home.HomeScreens;
import com.video.master.function.home.home2.HomeFunction2Activity;
import com.video.master.function.materialstore.manager.MaterialStoreManager;
import com.video.master.function.materialstore.materialmodel.bean.MagicMaterialBean;
import com.video.master.function.shot.supershot.SuperShotActivity;
import com.video.master.function.superpower.SuperPowerMaterialManager;
import com.video.master.function.superpower.SuperPowerStoreActivity;
import com.video.master.utils.StoragePaths;
import com.video.master.wowhttp.WowListDataLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/** The stores, their lists served from this machine: the material store and the super-power store. */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {
    /**
     * The Robolectric application, used for resources, strings and granting permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test, so each test starts and shuts down a server of
     * its own.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void serve() throws Exception {
        HomeScreens.device();
        // Both byte arrays are built once per test and captured by the dispatcher, which serves
        // the same zip for every .zip path and the same video for every .mp4 path, whatever the
        // file name.
        final byte[] zip = zip();
        final byte[] video = raw(R.raw.advance_editor);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Read inside dispatch, from the running server; it ends with a slash, so base +
                // "sparkle.zip" is a full URL back to this server.
                String base = server.url("").toString();
                String path = request.getPath();
                // startsWith on the path plus query matches any query that begins with
                // module=magic, whatever parameters follow it.
                if (path.startsWith("/api/v1/website/navigations/module?module=magic")) {
                    // description and extra are JSON strings nested in the JSON, hence the doubled
                    // escapes; Sparkle's extra carries price "1" and Aurora has no extra, which
                    // the tests read as free and paid.
                    return new MockResponse().setBody("{\"id\":1,\"contents\":[{\"id\":5001,\"name\":\"Sparkle\","
                            + "\"description\":\"{\\\"category\\\":\\\"light\\\",\\\"desc\\\":\\\"Sparkles follow your finger\\\"}\","
                            + "\"extra\":\"{\\\"price\\\":\\\"1\\\"}\",\"contents\":["
                            + "{\"id\":1,\"name\":\"material\",\"url\":\"" + base + "sparkle.zip\"},"
                            + "{\"id\":2,\"name\":\"show\",\"url\":\"" + base + "sparkle.mp4\",\"icon\":\"" + base + "cover.png\",\"images\":\"\"}]},"
                            // a paid one: no price of "1"
                            + "{\"id\":5002,\"name\":\"Aurora\",\"description\":\"{\\\"category\\\":\\\"light\\\",\\\"desc\\\":\\\"Waves of light\\\"}\",\"contents\":["
                            + "{\"id\":1,\"name\":\"material\",\"url\":\"" + base + "aurora.zip\"},"
                            + "{\"id\":2,\"name\":\"show\",\"url\":\"" + base + "aurora.mp4\",\"icon\":\"" + base + "cover.png\",\"images\":\"\"}]}]}");
                }
                // The super-power store's list: a single effect, Fireball, whose description
                // carries an intro rather than a category and desc.
                if (path.startsWith("/api/v1/website/navigations/module?product_id=1556&module_id=5984")) {
                    return new MockResponse().setBody("{\"id\":2,\"contents\":[{\"id\":9001,\"name\":\"Fireball\","
                            + "\"description\":\"{\\\"intro\\\":\\\"Throw a fireball\\\"}\",\"contents\":["
                            + "{\"id\":1,\"name\":\"material\",\"url\":\"" + base + "fireball.zip\"},"
                            + "{\"id\":2,\"name\":\"show\",\"url\":\"" + base + "fireball.mp4\",\"icon\":\"" + base + "cover.png\"}]}]}");
                }
                // A HEAD gets only a Content-Length, the zip's length for .zip paths and the
                // video's length for any other path, with no body.
                if ("HEAD".equals(request.getMethod())) {
                    return new MockResponse().setHeader("Content-Length", path.endsWith(".zip") ? zip.length : video.length);
                }
                if (path.endsWith(".zip")) {
                    // The Content-Length matches the body, so a client that reads the length
                    // learns the full size.
                    return new MockResponse().setHeader("Content-Length", zip.length).setBody(new Buffer().write(zip));
                }
                if (path.endsWith(".mp4")) {
                    return new MockResponse().setHeader("Content-Length", video.length).setBody(new Buffer().write(video));
                }
                // Any other path, including the cover.png icons the lists name, gets a 404.
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        String base = server.url("").toString();
        System.setProperty("server_config.base_url", base.substring(0, base.length() - 1));
    }

    @After
    public void stop() throws IOException {
        // home, opened by one test, keeps the magic pens of this server's list in memory
        MagicBeanManager.getInstance().clearCache();
        // Cleared so that a later test in the same process doesn't reach this server after it has
        // shut down.
        System.clearProperty("server_config.base_url");
        server.shutdown();
    }

    /** The material store's list as the server answers it: Sparkle (free) and Aurora (paid). */
    private static List<MagicMaterialBean> magicMaterials() throws InterruptedException {
        // The callback may run on another thread, so the list passes through a blocking queue, and
        // only the first delivery is taken.
        BlockingQueue<List<MagicMaterialBean>> lists = new LinkedBlockingQueue<>();
        MaterialStoreManager.getInstance().loadMagicMaterials(true, new WowListDataLoader.ModuleListCallback<MagicMaterialBean>() {
            @Override
            public void onSuccess(boolean isFromLocal, List<MagicMaterialBean> contents) {
                lists.add(contents);
            }

            @Override
            public void onFailure() {
            }
        });
        List<MagicMaterialBean> materials = lists.poll(10, TimeUnit.SECONDS);
        // Two items, Sparkle then Aurora, in the order the server lists them.
        assertEquals(2, materials.size());
        return materials;
    }

    @Test
    public void theMaterialStoreShowsAServedMaterialAndDownloadsIt() throws Exception {
        // Loads the list into the manager before the detail opens; the returned list isn't needed
        // here.
        magicMaterials();

        // The store's detail, opened on its first material.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MaterialStoreDetailActivity.startForResult(caller, null, true, 0f, false, false);
        // Under Robolectric the start is only recorded on the caller; the recorded Intent is taken
        // here and opened through HomeScreens.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        MaterialStoreDetailActivity detail = HomeScreens.open(MaterialStoreDetailActivity.class, intent).get();
        assertEquals("Sparkle", ((TextView) detail.findViewById(R.id.shop_detail_content_title)).getText().toString());
        assertEquals("Sparkles follow your finger", ((TextView) detail.findViewById(R.id.shop_detail_content)).getText().toString());

        MaterialProgressRoundButton download = detail.findViewById(R.id.scroll_shop_download_button);
        download.performClick();
        // The download runs on its own threads, so the button's finished state is polled rather
        // than checked at once.
        waitFor(download::isFinished);
        // Index 0 is Sparkle, the first material served.
        MagicMaterialBean sparkle = MaterialStoreManager.getInstance().getMagicMaterials().get(0);
        assertTrue(MaterialStoreManager.getInstance().isDownloaded(sparkle));
    }

    /**
     * A paid material's detail: its button reads as the pay path that a tap takes (no reward is
     * pending, so the tap unlocks it and it downloads).
     */
    @Test
    public void aPaidMaterialsDetailShowsItsPayWord() throws Exception {
        // as a newly started app: no locked item's tap has left its reward pending (the tests share
        // the app's statics)
        GlobalRewardInnerAdManager.INSTANCE.setPendingRewardPreset(null);
        // Index 1 is Aurora, the one with no price of "1".
        MagicMaterialBean aurora = magicMaterials().get(1);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MaterialStoreDetailActivity.startForResult(caller, aurora, true, 0f, false, false);
        MaterialStoreDetailActivity detail = HomeScreens.open(MaterialStoreDetailActivity.class,
                shadowOf(caller).getNextStartedActivity()).get();
        assertEquals("Aurora", ((TextView) detail.findViewById(R.id.shop_detail_content_title)).getText().toString());

        MaterialProgressRoundButton button = detail.findViewById(R.id.scroll_shop_download_button);
        TextView pay = detail.findViewById(R.id.scroll_shop_pay_text);
        assertTrue(pay.isShown());
        assertEquals("Unlock", pay.getText().toString());
        // A nonzero width and height show that the pay label was laid out, not just given its
        // text.
        assertTrue(pay.getWidth() > 0 && pay.getHeight() > 0);
        HomeScreens.tap(button);
        waitFor(button::isFinished);
        assertTrue(MaterialStoreManager.getInstance().isDownloaded(aurora));
        // Once the download is done, the same label switches to the use-in-video text.
        assertEquals(app.getString(R.string.material_store_use_in_video), pay.getText().toString());
    }

    /**
     * A listed material handed to its detail in a Parcel, as Android hands an Intent to the activity it
     * starts, keeps its category: its download unpacks into the category's folder, where the store
     * looks for it.
     */
    @Test
    public void aMaterialHandedToItsDetailInAParcelDownloadsIntoItsCategory() throws Exception {
        MagicMaterialBean sparkle = magicMaterials().get(0);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // as the magic panel opens a store material's detail
        MaterialStoreDetailActivity.start(caller, sparkle, true);
        // Android hands the Intent to the started page in a Parcel
        Parcel parcel = Parcel.obtain();
        // The Intent is written into the Parcel and the read position is reset to 0; without the
        // reset, createFromParcel would start reading after the written data.
        shadowOf(caller).getNextStartedActivity().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        // Recycled only after the Intent has been rebuilt from it.
        parcel.recycle();
        MaterialStoreDetailActivity detail = HomeScreens.open(MaterialStoreDetailActivity.class, delivered).get();

        MaterialProgressRoundButton download = detail.findViewById(R.id.scroll_shop_download_button);
        download.performClick();
        waitFor(download::isFinished);
        // unpacked into <magic folder><category>/<id>, where the store looks for it
        assertTrue("the magic folder holds " + Arrays.toString(new File(StoragePaths.getMagicDir()).list()),
                MaterialStoreManager.getInstance().isDownloaded(sparkle));
    }

    /**
     * Opened from home's Power card, once home has the effects' list (it asks for it as it opens):
     * the store shows the first effect and its download button downloads it.
     */
    @Test
    public void theSuperPowerStoreOpenedFromHomeShowsTheFirstEffectAndDownloadsIt() throws Exception {
        // Granted before home opens, so home starts with these permissions already held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeFunction2Activity home = HomeScreens.home().get();
        // The store shows the first effect of the loaded list, so the card is clicked only after
        // home has loaded it.
        waitFor(() -> !SuperPowerMaterialManager.getInstance().getMaterialList().isEmpty());
        home.findViewById(R.id.cardViewPower).performClick();
        SuperPowerStoreActivity store = HomeScreens.open(SuperPowerStoreActivity.class, shadowOf(home).getNextStartedActivity()).get();
        assertEquals("Fireball", ((TextView) store.findViewById(R.id.mSuperName)).getText().toString());
        assertEquals("Throw a fireball", ((TextView) store.findViewById(R.id.mSuperIntroduction)).getText().toString());

        // The label is the download view's second child, while clicks go to the container view.
        TextView button = (TextView) ((android.view.ViewGroup) store.findViewById(R.id.mSuperDownloadView)).getChildAt(1);
        assertEquals(app.getString(R.string.super_power_download), button.getText().toString());
        store.findViewById(R.id.mSuperDownloadView).performClick();
        // The label changes from the download text to the use text once the effect has downloaded.
        waitFor(() -> app.getString(R.string.super_power_use).equals(button.getText().toString()));
    }

    @Test
    public void theSuperPowerStoreListsDownloadsAndUsesAnEffect() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SuperPowerStoreActivity store = HomeScreens.open(SuperPowerStoreActivity.class, SuperPowerStoreActivity.createIntent(app)).get();
        // the list fragment's RecyclerView, which the <fragment> tag gives the fragment's id
        RecyclerView list = (RecyclerView) store.getSupportFragmentManager()
                .findFragmentById(R.id.activity_super_fragment_list).requireView();
        // The list fills asynchronously; it holds one item, Fireball.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        TextView name = store.findViewById(R.id.mSuperName);
        assertEquals("Fireball", name.getText().toString());

        TextView button = (TextView) ((android.view.ViewGroup) store.findViewById(R.id.mSuperDownloadView)).getChildAt(1);
        assertEquals(app.getString(R.string.super_power_download), button.getText().toString());
        store.findViewById(R.id.mSuperDownloadView).performClick();
        waitFor(() -> app.getString(R.string.super_power_use).equals(button.getText().toString()));

        // A second click on the same view, now in its use state, starts the shot screen instead of
        // downloading.
        store.findViewById(R.id.mSuperDownloadView).performClick();
        Intent shot = shadowOf(store).getNextStartedActivity();
        assertEquals(SuperShotActivity.class.getName(), shot.getComponent().getClassName());
        // The shot Intent carries a list with one path bean.
        assertEquals(1, shot.getParcelableArrayListExtra("SuperShotPathBean").size());
    }

    /** Waits for the downloads (on their own threads), the app's clock moving as they report back. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds, each of 20 ms sleep plus 20 ms of main-looper time, which gives
        // about ten seconds of wall clock, and the loop ends as soon as the condition holds.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            // The sleep lets the download threads run; idling the main looper moves the app's
            // clock and runs the callbacks they post.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        // Checked once more, so a condition met in the last round passes and one never met fails
        // here.
        assertTrue(condition.getAsBoolean());
    }

    /** An effect's zip: one shot with its animation frames, music and holder picture. */
    private static byte[] zip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // try-with-resources closes the ZipOutputStream, which writes the archive's central
        // directory, before toByteArray runs; bytes taken inside the block would be an incomplete
        // archive.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : new String[]{"shot1/animBg/0.png", "shot1/music", "shot1/holder.png"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(new byte[]{1, 2, 3});
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private byte[] raw(int id) throws IOException {
        try (InputStream in = app.getResources().openRawResource(id)) {
            // Reads the whole raw resource into memory; the stream is closed by
            // try-with-resources.
            return in.readAllBytes();
        }
    }
}
