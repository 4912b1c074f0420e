/*
 * Extends AdOpt with the two calls an interstitial needs: showing the loaded ad object from an
 * activity and closing it again, leaving both to each ad network's subclass.
 */
package com.cs.bd.infoflow.sdk.core.ad;

import android.app.Activity;
import android.content.Context;

public abstract class AbsInterstitialAdOpt extends AdOpt {
    
    public AbsInterstitialAdOpt(String tag, AdTypeSpec...adTypeSpecs) {
        super(tag, adTypeSpecs);
    }

    public AbsInterstitialAdOpt(String tag, boolean supportPlugin, boolean supportLocal, AdTypeSpec...adTypeSpecs) {
        super(tag, supportPlugin, supportLocal, adTypeSpecs);
    }

    public abstract void show(Activity activity, Context context, Object adObject);

    public abstract void close(Object adObject);
}
