/*
 * Holds optional extra HTTP headers that DownloadHandler adds to a task's first request.
 */
package com.cs.bd.subscribe.download;

import java.util.List;

public class RequestConfig {
    static class Header {
        String name;
        String value;
    }

    protected List<Header> headers;
}
