package com.cs.bd.dyload.download;

import java.util.LinkedHashMap;
import java.util.Map;

/** The extra request headers of one download, in the order added; a field added again keeps the last value. */
public class HttpRequestProperties {
    private final Map<String, String> headers = new LinkedHashMap<>();

    public void addHeader(String field, String value) {
        headers.put(field, value);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
