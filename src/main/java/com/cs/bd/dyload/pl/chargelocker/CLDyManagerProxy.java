package com.cs.bd.dyload.pl.chargelocker;

import android.content.Context;

/**
 * The charge-locker plugin as the maker's dynamic loader would hand it over. That loader (it
 * downloads the plugin APK and loads its classes) is not part of this build, so init reports the
 * load as failed to the observer and getIChargeLocker stays null: ChargeLockerAPI then answers
 * with its defaults.
 */
public class CLDyManagerProxy {
    public static final String PLUGIN_PACKAGE = "com.cs.bd.clapp";
    /** The loader's error code for a plugin file it does not have. */
    public static final int ERROR_NO_PLUGIN_FILE = 1;

    public static void init(Context context, CLProductType productType, ConvenientDyObserver observer) {
        observer.onPluginLoadStart(PLUGIN_PACKAGE);
        observer.onPluginLoadFailed(PLUGIN_PACKAGE, ERROR_NO_PLUGIN_FILE, null);
    }

    public static IChargeLocker getIChargeLocker(Context context) {
        return null;
    }
}
