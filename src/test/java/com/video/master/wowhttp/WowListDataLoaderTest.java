/*
 * Tests WowListDataLoader.loadModuleList against a MockWebServer holding two queued answers, used
 * in order by two calls on the shared singleton. The first answer is a module list with one module
 * holding one resource. It must parse into WowHttpModuleResBean and WowHttpResourceBean and be
 * saved verbatim as neon.json, and its request must carry client info in the URL. The second
 * answer has an empty contents array. It must reach onFailure, and no cache file may be written
 * for it. The callback puts each answer into a BlockingQueue, so the test waits up to ten seconds
 * per answer instead of sleeping blindly.
 */
package com.video.master.wowhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.video.master.wowhttp.bean.WowHttpModuleResBean;
import com.video.master.wowhttp.bean.WowHttpResourceBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class WowListDataLoaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void moduleListIsFetchedParsedAndCached() throws Exception {
        // One module (id 11, "Neon") holding one resource (id 21) with a url, all inside a
        // top-level object with id 7.
        String json = "{\"id\":7,\"contents\":[{\"id\":11,\"name\":\"Neon\",\"contents\":"
                + "[{\"id\":21,\"name\":\"glow\",\"url\":\"http://files/glow.zip\"}]}]}";
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(json));
        // Queued second, so it answers the second loadModuleList call below.
        server.enqueue(new MockResponse().setBody("{\"id\":7,\"contents\":[]}"));
        server.start();
        try {
            BlockingQueue<Object> answers = new LinkedBlockingQueue<>();
            WowListDataLoader.ModuleListCallback<WowHttpModuleResBean> callback =
                    new WowListDataLoader.ModuleListCallback<WowHttpModuleResBean>() {
                        @Override
                        public void onSuccess(boolean isFromLocal, List<WowHttpModuleResBean> contents) {
                            answers.add(contents);
                        }

                        @Override
                        public void onFailure() {
                            answers.add("failure");
                        }
                    };
            String dir = folder.getRoot().getAbsolutePath();
            // The URL holds a %s placeholder, which the loader fills with the encoded client info.
            // The cache file name is the last string argument.
            WowListDataLoader.getInstance().loadModuleList(WowHttpModuleResBean.class, WowHttpResourceBean.class,
                    server.url("/module").toString() + "?client=%s", dir, "neon.json", callback);

            // poll returns null after ten seconds with no answer, and the cast and get then fail
            // the test.
            List<?> contents = (List<?>) answers.poll(10, TimeUnit.SECONDS);
            WowHttpModuleResBean<?> module = (WowHttpModuleResBean<?>) contents.get(0);
            assertEquals("Neon", module.getName());
            assertEquals("http://files/glow.zip", ((WowHttpResourceBean) module.getContents().get(0)).getUrl());
            // the client info (Base64 of its JSON) fills the URL's placeholder
            String client = server.takeRequest().getRequestUrl().queryParameter("client");
            // The MIME decoder tolerates line breaks inside the Base64 text. The decoded client
            // JSON must hold an "aid" field.
            assertTrue(client, new String(Base64.getMimeDecoder().decode(client), StandardCharsets.UTF_8).contains("\"aid\""));
            File cached = new File(dir, "neon.json");
            // (the loader writes the cache on its own thread after answering: wait till it is whole)
            for (int i = 0; i < 100 && cached.length() < json.length(); i++) {
                Thread.sleep(20);
            }
            // The cache holds exactly the served text, not a re-serialised form of the parsed
            // beans.
            assertEquals(json, new String(Files.readAllBytes(cached.toPath()), StandardCharsets.UTF_8));

            // an answer without modules is a failure, and is not cached
            WowListDataLoader.getInstance().loadModuleList(WowHttpModuleResBean.class, WowHttpResourceBean.class,
                    server.url("/module").toString() + "?client=%s", dir, "empty.json", callback);
            // This call gets the queued answer with an empty contents array, which the loader
            // reports as a failure.
            assertEquals("failure", answers.poll(10, TimeUnit.SECONDS));
            // A failed answer leaves no cache file.
            assertTrue(!new File(dir, "empty.json").exists());
        } finally {
            server.shutdown();
        }
    }
}
