// Stand-in for the AppsFlyer SDK (an attribution service, not rebuilt): events are kept in memory, none is sent.
package com.appsflyer;

public final class AFInAppEventType {
    public static final String PURCHASE = "af_purchase";

    private AFInAppEventType() {
    }
}
