/*
 * Singleton opt that claims NativeAd objects from the Facebook audience SDK through canHandle's
 * type check and destroys them when AdRequester releases them.
 */
package com.cs.bd.infoflow.sdk.core.ad;

import android.content.Context;

import com.cs.bd.infoflow.sdk.core.wrapper.ad.IAdHelper;
import com.facebook.ads.NativeAd;

public class FbNativeAdOpt extends AdOpt {
    public static final String TAG = "FbNativeAdOpt";
    public static final FbNativeAdOpt INSTANCE = new FbNativeAdOpt();

    private FbNativeAdOpt() {
        super(TAG, new AdTypeSpec(2, 3));
    }

    @Override
    public void prepare(Context context, IAdHelper.IAdLoader adLoader) throws Throwable {
        tellClass(NativeAd.class);
    }

    @Override
    public boolean canHandle(Object adObject) {
        // Matching is by type only, so any NativeAd returned for this spec is taken.
        return adObject instanceof NativeAd;
    }


    @Override
    public void destroy(Object adObject) {
        super.destroy(adObject);

        ((NativeAd) adObject).destroy();
    }
}
