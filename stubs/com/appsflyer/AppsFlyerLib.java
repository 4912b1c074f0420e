// Stand-in for the AppsFlyer SDK (an attribution service, not rebuilt): no event is sent anywhere.
package com.appsflyer;

import android.content.Context;

import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    /** The attribution server is not had: the event is dropped. */
    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
    }
}
