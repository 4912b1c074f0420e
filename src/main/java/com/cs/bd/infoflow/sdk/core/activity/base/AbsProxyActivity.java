/*
 * Runs an activity's life cycle through an ActivityProxy, so each screen's logic lives in a proxy
 * and not in the activity.
 */
package com.cs.bd.infoflow.sdk.core.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

/** An activity that hands its life cycle to the proxy that it makes. */
public abstract class AbsProxyActivity extends Activity {

    /**
     * Called again at every life-cycle step, so it must return the same instance each time, or
     * state set in onCreate is lost.
     */
    @NonNull
    public abstract ActivityProxy getProxy();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super runs first on create and resume, and last on pause and destroy, so the proxy
        // always works while the activity is live.
        super.onCreate(savedInstanceState);
        getProxy().onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is stored first, so a later getIntent, in the proxy or elsewhere, sees it
        // and not the launch intent.
        setIntent(intent);
        getProxy().onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getProxy().onResume();
    }

    @Override
    protected void onPause() {
        getProxy().onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        getProxy().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The default back action runs only when the proxy returns false.
        if (!getProxy().onBackPressed()) {
            super.onBackPressed();
        }
    }
}
