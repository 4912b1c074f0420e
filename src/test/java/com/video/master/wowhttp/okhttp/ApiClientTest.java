/*
 * Tests ApiClient's requests against TemplateServers.colourizeServer, one MockWebServer shared by
 * the whole class and shut down after the last test. Each test enqueues the one response it needs.
 * The shared callback puts either the parsed ColorizeDataBean or the Result.ErrorMsg into a queue,
 * and the test polls it for up to ten seconds. The tests cover four things: the shape of the
 * colourize request and its X-Signature, an animal-face request signed over the plain JSON of its
 * request object, a 403 passed on with its code, and an unparsable body passed on as an error. The
 * signature is recomputed here as HMAC-SHA256 over method, path, query and JSON joined by
 * newlines.
 */
package com.video.master.wowhttp.okhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.video.master.function.template.TemplateServers;
import com.video.master.utils.ValueUtilsKtKt;
import com.video.master.wowhttp.bean.AnimalFaceRequest;
import com.video.master.wowhttp.bean.ColorizeDataBean;
import com.video.master.wowhttp.okhttp.callback.Result;
import com.video.master.wowhttp.okhttp.callback.ResultCallback;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private static MockWebServer server;
    /**
     * JUnit creates a new instance for each test, so each test starts with an empty queue.
     */
    private final BlockingQueue<Object> answers = new LinkedBlockingQueue<>();
    private final ResultCallback<ColorizeDataBean> callback = new ResultCallback<ColorizeDataBean>() {
        @Override
        public void onSuccess(ColorizeDataBean result) {
            answers.add(result);
        }

        @Override
        public void onFailed(Result.ErrorMsg errorMsg) {
            answers.add(errorMsg);
        }
    };

    @BeforeClass
    public static void startServer() throws Exception {
        server = TemplateServers.colourizeServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.shutdown();
    }

    @Test
    public void colourizeIsSignedAndSentAndItsAnswerParsed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The response is queued before the call so it is ready when the request arrives.
        server.enqueue(new MockResponse().setBody("{\"image\":\"http://img/out.png\",\"super_clear_result\":true}"));

        ApiClient.Companion.getInstance().requestColorize(app, "http://img/in.jpg", 1, true, callback);

        // A failure would put an ErrorMsg here, and the cast would then fail the test.
        ColorizeDataBean answer = (ColorizeDataBean) answers.poll(10, TimeUnit.SECONDS);
        assertEquals("http://img/out.png", answer.getImage());
        assertTrue(answer.getSuper_clear_result());
        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("/api/v1/colourize", request.getRequestUrl().encodedPath());
        assertEquals("YOUR_API_KEY", request.getRequestUrl().queryParameter("api_key"));
        assertEquals(app.getPackageName(), request.getHeader("X-Source"));
        String body = request.getBody().readUtf8();
        assertTrue(body, body.contains("\"url\":\"http://img/in.jpg\"") && body.contains("\"super_clear\":true"));
        // The text that is signed: method, path, raw query and body, each on its own line.
        String signed = "POST\n/api/v1/colourize\n" + request.getRequestUrl().query() + "\n" + body;
        assertEquals(signature(ApiClient.Companion.getSecretKey(), signed), request.getHeader("X-Signature"));
    }

    @Test
    public void anAnimalFaceRequestIsSignedOverTheJsonThatItsEncryptedBodyCarries() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The report endpoint's host and port are taken from ApiEndpoints, so a server bound there
        // receives the request.
        HttpUrl report = HttpUrl.get(ApiEndpoints.INSTANCE.getReportUrl());
        MockWebServer faccore = new MockWebServer();
        faccore.start(InetAddress.getByName(report.host()), report.port());
        // Only the request is checked, so the answer is a bare 500.
        faccore.enqueue(new MockResponse().setResponseCode(500));
        AnimalFaceRequest face = new AnimalFaceRequest(0, "http://img/in.jpg", "video", 50, 0.5f, 7, 7, 0, 25);

        // The raw ResultCallback cast lets the callback typed for ColorizeDataBean be passed where
        // another result type is expected.
        ApiClient.Companion.getInstance().requestAnimalFace(app, face, (ResultCallback) callback);

        // Waiting for either answer ensures the request has been sent before it is taken. The
        // answer itself is not checked.
        answers.poll(10, TimeUnit.SECONDS);
        RecordedRequest request = faccore.takeRequest();
        // The server is shut down before the assertion, so a failing check still frees the port.
        faccore.shutdown();
        // The signature covers the JSON of the request object, not the encrypted bytes of the
        // body, and it uses the public key.
        String signed = "POST\n/api/v1/cartoon/report/generate\n" + request.getRequestUrl().query() + "\n" + ValueUtilsKtKt.toJson(face);
        assertEquals(signature(ApiClient.Companion.getPublicKey(), signed), request.getHeader("X-Signature"));
    }

    /** The X-Signature that a request signed with this key over these lines carries: HMAC-SHA256, URL-safe Base64. */
    private static String signature(String key, String signed) throws Exception {
        // Recomputes the signature independently, so a change to the client's signing scheme makes
        // the X-Signature comparisons fail.
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(signed.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void aRefusedRequestReachesTheCallerWithItsHttpCode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server.enqueue(new MockResponse().setResponseCode(403).setBody("denied"));

        ApiClient.Companion.getInstance().requestColorize(app, "http://img/in.jpg", 1, false, callback);

        Result.ErrorMsg error = (Result.ErrorMsg) answers.poll(10, TimeUnit.SECONDS);
        // The HTTP status of the refused request is passed through as the error code.
        assertEquals(403, error.getErrorCode());
    }

    @Test
    public void anAnswerThatCannotBeParsedReachesTheCallerAsAnError() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server.enqueue(new MockResponse().setBody("not json"));

        ApiClient.Companion.getInstance().requestColorize(app, "http://img/in.jpg", 1, false, callback);

        Object answer = answers.poll(10, TimeUnit.SECONDS);
        // The failure message shows the answer that came instead, if it was not an ErrorMsg.
        assertTrue(String.valueOf(answer), answer instanceof Result.ErrorMsg);
        // Taking the recorded request empties it from the shared server, so another test's
        // takeRequest gets its own request.
        server.takeRequest();
    }
}
