// Stand-in for the maker's HTTP library (com.base.http), which is not served by any registry; it hands requests on to OkHttp.
package com.base.http.task;

import com.base.http.HttpCallback;
import com.base.http.request.HttpRequest;
import com.base.http.response.HttpResponse;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** A request with its callback, run by HttpDispatcher. */
public class HttpTask {
    private final HttpRequest request;
    private final HttpCallback callback;

    public HttpTask(HttpRequest request, HttpCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    public void enqueue(OkHttpClient client) {
        okhttp3.Request okRequest;
        try {
            okRequest = request.toOkHttpRequest();
        } catch (RuntimeException e) {
            if (callback != null) {
                callback.onFailure(e);
            }
            return;
        }
        client.newCall(okRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody body = response.body()) {
                    String text = body == null ? "" : body.string();
                    if (callback != null) {
                        callback.onResponse(new HttpResponse(response.code(), text));
                    }
                }
            }
        });
    }
}
