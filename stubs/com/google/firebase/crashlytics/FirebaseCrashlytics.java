// Stand-in for Firebase (com.google.firebase), a Google service that is not rebuilt here.
// Crash reports go to the log instead of a server.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    private volatile boolean mEnabled = true;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public void log(String message) {
        if (mEnabled) {
            Log.i("Crashlytics", String.valueOf(message));
        }
    }

    public void recordException(Throwable throwable) {
        if (mEnabled && throwable != null) {
            Log.w("Crashlytics", "non-fatal", throwable);
        }
    }
}
