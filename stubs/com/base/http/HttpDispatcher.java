// Stand-in for the maker's HTTP library (com.base.http), which is not served by any registry; it hands requests on to OkHttp.
package com.base.http;

import com.base.http.task.HttpTask;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class HttpDispatcher {
    private static final HttpDispatcher INSTANCE = new HttpDispatcher();
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    public static HttpDispatcher getInstance() {
        return INSTANCE;
    }

    public void enqueue(HttpTask task) {
        task.enqueue(client);
    }
}
