/*
 * Holds one screen's logic, with life-cycle hooks that do nothing by default.
 */
package com.cs.bd.infoflow.sdk.core.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** One screen's logic, run inside a ProxyActivity. */
public abstract class ActivityProxy {
    private Activity activity;
    private AbsProxyActivity host;

    /**
     * Must run before onCreate, because getActivity and getHost return null until it does.
     */
    public void attach(Activity activity, AbsProxyActivity host) {
        this.activity = activity;
        this.host = host;
    }

    public Activity getActivity() {
        return activity;
    }

    public AbsProxyActivity getHost() {
        return host;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    /** True when the proxy handled the back press itself. */
    public boolean onBackPressed() {
        // False lets the host activity do its default back action, which usually closes it.
        return false;
    }
}
