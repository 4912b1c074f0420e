// Stand-in for the maker's HTTP library (com.base.http), which is not served by any registry; it hands requests on to OkHttp.
package com.base.http;

import com.base.http.request.HttpRequest;

public class HttpRequests {
    public static HttpRequest.Builder get() {
        return new HttpRequest.Builder("GET");
    }

    public static HttpRequest.Builder post() {
        return new HttpRequest.Builder("POST");
    }
}
