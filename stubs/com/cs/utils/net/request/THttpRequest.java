// Stand-in for the maker's network library (com.cs.utils.net), which is not served by any registry.
package com.cs.utils.net.request;

/** The request that an answer or a failure belongs to. */
public class THttpRequest {
    private final String url;

    public THttpRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
