// Stand-in for the maker's HTTP library (com.base.http), which is not served by any registry; it hands requests on to OkHttp.
package com.base.http.request;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/** One request: method, base URL and path, query, headers and an optional text body. */
public class HttpRequest {
    private final String method;
    private final String baseUrl;
    private final String path;
    private final Map<String, String> headers;
    private final Map<String, String> query;
    private final String body;

    private HttpRequest(Builder b) {
        method = b.method;
        baseUrl = b.baseUrl;
        path = b.path;
        headers = new LinkedHashMap<>(b.headers);
        query = new LinkedHashMap<>(b.query);
        body = b.body;
    }

    /** The OkHttp request; throws IllegalArgumentException when the base URL is not a URL. */
    public Request toOkHttpRequest() {
        HttpUrl base = HttpUrl.get(baseUrl);
        HttpUrl.Builder url = base.newBuilder();
        if (path != null && !path.isEmpty()) {
            url.addPathSegments(path.startsWith("/") ? path.substring(1) : path);
        }
        for (Map.Entry<String, String> e : query.entrySet()) {
            url.addQueryParameter(e.getKey(), e.getValue());
        }
        Request.Builder rb = new Request.Builder().url(url.build());
        for (Map.Entry<String, String> e : headers.entrySet()) {
            rb.header(e.getKey(), e.getValue() == null ? "" : e.getValue());
        }
        RequestBody requestBody = null;
        if (body != null || "POST".equals(method)) {
            String type = headers.containsKey("Content-Type") ? headers.get("Content-Type") : "application/json";
            requestBody = RequestBody.create(body == null ? "" : body, MediaType.parse(type));
        }
        return rb.method(method, requestBody).build();
    }

    public static class Builder {
        private final String method;
        private String baseUrl;
        private String path;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private final Map<String, String> query = new LinkedHashMap<>();
        private String body;

        public Builder(String method) {
            this.method = method;
        }

        public Builder setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder setPath(String path) {
            this.path = path;
            return this;
        }

        /** The credential header goes out only when enabled. */
        public Builder addAuthHeader(boolean enabled, String name, String value) {
            if (enabled) {
                headers.put(name, value);
            }
            return this;
        }

        public Builder addHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public Builder addQuery(String name, String value) {
            query.put(name, value);
            return this;
        }

        public Builder setBody(String body) {
            this.body = body;
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}
