/*
 * Keeps two preference values about the install: a flag that the install has been tracked and the
 * stored install referrer string. init must run first, because the static entry points call the
 * instance it creates. Each action that needs the app to be ready either runs at once or waits for
 * one AppInitializedEvent through a subscriber that unregisters itself. Construction marks the
 * install tracked 30 seconds after readiness, and a later reportInstall clears the flag and sets
 * it again.
 */
package com.video.master.statistics.ga;

import android.content.Context;
import android.text.TextUtils;

import com.video.master.application.AppCore;
import com.video.master.application.EventBusHelper;
import com.video.master.application.ThreadUtils;
import com.video.master.application.event.AppInitializedEvent;
import com.video.master.preference.PreferenceStore;
import com.video.master.utils.log.DebugLog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GaInstallTracker {
    private static final String TAG;
    private static GaInstallTracker instance;
    private Context context;
    private PreferenceStore prefs;

    static {
        TAG = "a";
    }

    private GaInstallTracker(Context context) {
        this.context = context.getApplicationContext();
        this.prefs = PreferenceStore.getDefault(context);
        // A missing AppCore counts as not ready, so tracking waits for the initialization event.
        if (AppCore.getInstance() == null || !AppCore.getInstance().isReady()) {
            EventBusHelper.register(new Object() {
                @Subscribe(threadMode = ThreadMode.MAIN)
                public void onEvent(AppInitializedEvent event) {
                    EventBusHelper.unregisterIfRegistered(this);
                    GaInstallTracker.this.trackInstalledDelayed();
                }
            });
        } else {
            trackInstalledDelayed();
        }
    }

    private void trackInstalledDelayed() {
        ThreadUtils.runOnMainDelayed(new Runnable() {
            @Override
            public void run() {
                DebugLog.debug(GaInstallTracker.TAG, "delayTrackInstalled -> run");
                GaInstallTracker.this.trackInstalled();
            }
        }, 30000L);
    }

    private void reTrackInstalled() {
        DebugLog.debug(TAG, "doReReTrackInstalled");
        // Clearing the flag first makes trackInstalled see an untracked install and set the flag
        // again.
        setInstallTracked(false);
        trackInstalled();
    }

    private void storeReferrer(String referrer) {
        this.prefs.putString("key_google_play_install_referrer", referrer);
        this.prefs.commitAsync();
    }

    private boolean hasTrackedInstall() {
        return this.prefs.getBoolean("key_ga_had_track_installed", false);
    }

    public static void reportInstall() {
        // Requires init to have run, since instance is null before that.
        instance.checkAndTrack();
    }

    private void checkAndTrack() {
        if (AppCore.getInstance() != null && AppCore.getInstance().isReady()) {
            reTrackInstalled();
        } else {
            EventBusHelper.register(new Object() {
                @Subscribe(threadMode = ThreadMode.MAIN)
                public void onEvent(AppInitializedEvent event) {
                    EventBusHelper.unregisterIfRegistered(this);
                    GaInstallTracker.this.reTrackInstalled();
                }
            });
        }
    }

    public static void setReferrer(String referrer) {
        instance.handleReferrer(referrer);
    }

    private void handleReferrer(final String referrer) {
        // A null or empty referrer is ignored and nothing is stored.
        if (TextUtils.isEmpty(referrer)) {
            return;
        }
        if (AppCore.getInstance() != null && AppCore.getInstance().isReady()) {
            storeReferrer(referrer);
        } else {
            // The subscriber captures referrer, so the value is still at hand when the deferred
            // store runs.
            EventBusHelper.register(new Object() {
                @Subscribe(threadMode = ThreadMode.MAIN)
                public void onEvent(AppInitializedEvent event) {
                    EventBusHelper.unregisterIfRegistered(this);
                    GaInstallTracker.this.storeReferrer(referrer);
                }
            });
        }
    }

    private void setInstallTracked(boolean isTracked) {
        this.prefs.putBoolean("key_ga_had_track_installed", isTracked);
        this.prefs.commitAsync();
    }

    public static void init(Context context) {
        instance = new GaInstallTracker(context);
    }

    private void trackInstalled() {
        DebugLog.debug(TAG, "trackInstalled");
        // Writes only when the flag is unset, so repeated calls write nothing.
        if (!hasTrackedInstall()) {
            setInstallTracked(true);
        }
    }
}
