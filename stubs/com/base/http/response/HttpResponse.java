// Stand-in for the maker's HTTP library (com.base.http), which is not served by any registry; it hands requests on to OkHttp.
package com.base.http.response;

public class HttpResponse {
    private final int code;
    private final String body;

    public HttpResponse(int code, String body) {
        this.code = code;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public String getBody() {
        return body;
    }
}
