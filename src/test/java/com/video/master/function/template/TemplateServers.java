package com.video.master.function.template;

import android.app.Application;

import com.video.master.function.edit.EditMedia;
import com.video.master.utils.oss.OssUploader;
import com.video.master.wowhttp.okhttp.ApiEndpoints;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * For the template tests: the servers that a template's workflow reaches, on this machine (README,
 * "Settings that point at this machine"): the files server (template zips, the bucket's uploads) and
 * the colourize API where ApiEndpoints points.
 */
public final class TemplateServers {
    private static final String PHASES = "com.video.master.function.template.editpage.contract.phase.";
    /** Uploads the user's photo to the bucket, then has the server colourize it. */
    private static final String WORKFLOW = "{\"workflow\":[{\"name\":\"colorize\",\"phases\":["
            + "{\"phase\":\"" + PHASES + "UploadPhotoPhase\",\"input\":[\"SRC:0\",\"colorize\"],\"output\":[\"upload_image\"]},"
            + "{\"phase\":\"" + PHASES + "PhaseCompact$HttpColorizePhase\",\"input\":[\"KEY:upload_image\",\"1\"],"
            + "\"output\":[\"template_effect_photo\"]}]}],\"cacheControl\":{\"enable\":false}}";

    public static MockWebServer api;
    public static MockWebServer files;
    private static volatile byte[] zip;

    private TemplateServers() {
    }

    /** A started server where ApiEndpoints sends its colourize requests. */
    public static MockWebServer colourizeServer() throws Exception {
        // ApiEndpoints reads its settings once, when it loads (the cloud API host is 127.0.0.2
        // unless set): the server listens where the client sends.
        if (System.getProperty("wowhttp.port") == null) {
            try (ServerSocket free = new ServerSocket(0)) {
                System.setProperty("wowhttp.port", String.valueOf(free.getLocalPort()));
            }
        }
        HttpUrl colourize = HttpUrl.get(ApiEndpoints.INSTANCE.getColourizeUrl());
        MockWebServer server = new MockWebServer();
        server.start(InetAddress.getByName(colourize.host()), colourize.port());
        return server;
    }

    public static void start() throws Exception {
        api = colourizeServer();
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

    public static void stop() throws Exception {
        api.shutdown();
        files.shutdown();
    }

    /**
     * Every zip asked of the files server is from now on a template of the colourize workflow with
     * one plain GL layer over a two-second video; uploads go to the files server's bucket.
     */
    public static void serveTemplate(Application app) throws Exception {
        serveTemplate(app, Collections.emptyMap());
    }

    /** As serveTemplate(app), with these entries added to the zip or in place of its own (config_v2.json, say). */
    public static void serveTemplate(Application app, Map<String, Object> more) throws Exception {
        Map<String, Object> entries = new LinkedHashMap<>();
        entries.put("config.json", "{\"picNumber\":1}");
        entries.put("workflow_control.json", WORKFLOW);
        entries.put("config_v2.json", "{\"glLayer\":[{\"filter\":\"GPUImageFilter\",\"strategy\":0}]}");
        entries.put("video.mp4", EditMedia.video(app.getCacheDir(), "template.mp4", 2));
        entries.putAll(more);
        zip = TemplateFiles.zip(entries);
        TemplateFiles.startDownloads(app);
        OssUploader.Companion.setEndpoint(files.url("/bucket/").toString());
    }

    /** The colourize server's next answer: it worked, and the colourized photo is on the files server. */
    public static String colourizes() {
        String image = files.url("/colourized.jpg").toString();
        api.enqueue(new MockResponse().setBody("{\"image\":\"" + image + "\",\"super_clear_result\":true}"));
        return image;
    }
}
