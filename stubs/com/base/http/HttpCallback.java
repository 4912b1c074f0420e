// Stand-in for the maker's HTTP library (com.base.http), which is not served by any registry; it hands requests on to OkHttp.
package com.base.http;

import com.base.http.response.HttpResponse;

/** Called on a worker thread with the answer, or the failure, of one request. */
public interface HttpCallback {
    void onFailure(Exception e);

    void onResponse(HttpResponse response);
}
