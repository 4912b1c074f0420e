/*
 * Singleton opt for banner ad objects that are AdView instances. canHandle claims them and the
 * AdView itself is used as the displayed view. Refresh on and off map to resume and pause, and
 * release calls destroy on the AdView. It asks for the bandage but no horizontal margin.
 */
package com.cs.bd.infoflow.sdk.core.ad;

import android.content.Context;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cs.bd.infoflow.sdk.core.wrapper.ad.IAdHelper;
import com.google.android.gms.ads.AdView;

public class AdmobBannerAdOpt extends AdOpt implements AdViewMaker {
    public static final String TAG = "AdmobBannerAdOpt";
    public static final AdmobBannerAdOpt INSTANCE = new AdmobBannerAdOpt();

    /**
     * It registers two ad type specs, so both kinds of request can return an AdView that this opt
     * handles.
     */
    private AdmobBannerAdOpt() {
        super(TAG, new AdTypeSpec(8, 1),
                new AdTypeSpec(8, 5));
    }


    @Override
    public void prepare(Context context, IAdHelper.IAdLoader adLoader) throws Throwable {
        tellClass(AdView.class);
    }

    @Override
    public boolean canHandle(Object adObject) {
        return adObject instanceof AdView;
    }

    @Override
    public View makeView(Context context, LayoutInflater inflater, @Nullable ViewGroup container, Object adObject) {
        // No wrapper is built; the cast throws if an object this opt did not claim is passed in.
        return (AdView) adObject;
    }

    @Override
    public void setRefresh(Object adObject, @Nullable View adView, boolean refresh) {
        // Turning refresh on resumes the AdView, and turning it off pauses it.
        super.setRefresh(adObject, adView, refresh);
        AdView bannerView = (AdView) adObject;
        if (refresh) {
            bannerView.resume();
        } else {
            bannerView.pause();
        }

    }

    @Override
    public void destroy(Object adObject) {
        super.destroy(adObject);

        AdView adView = (AdView) adObject;
        adView.destroy();
    }

    @Override
    public boolean needAdBandage(Object adObject) {
        return true;
    }

    /**
     * Unlike the default, a banner gets no horizontal margin.
     */
    @Override
    public boolean needHorizontalMargin(Object adObject) {
        return false;
    }
}
