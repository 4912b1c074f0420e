// Stand-in for the maker's HTTP library (com.base.http), which is not served by any registry; it hands requests on to OkHttp.
package com.base.http;

import android.content.Context;

/** Ad-event reports of the HTTP library; it holds the app context for them. */
public class AdEventReporter {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }
}
