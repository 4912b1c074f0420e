/*
 * Routes every AdViewMaker call for an ad object to one of several makers, choosing again on each
 * call through makerFor. The view, refresh switch and framing flags for one object therefore all
 * come from the same maker, as long as that maker's canHandle answer for the object stays the
 * same.
 */
package com.cs.bd.infoflow.sdk.core.ad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

/** Hands each ad object to the first of its makers that is the opt handling it, else to the first maker. */
public class MultiAdViewMaker implements AdViewMaker {
    private final AdViewMaker[] makers;

    /**
     * At least one maker is required, because with none makerFor falls through to makers[0] and
     * throws.
     */
    public MultiAdViewMaker(AdViewMaker... makers) {
        this.makers = makers;
    }

    /**
     * A maker that is not an AdOpt is never picked by the loop; it can only be reached as the
     * fallback at index 0.
     */
    protected AdViewMaker makerFor(Object adObject) {
        for (AdViewMaker maker : makers) {
            if (maker instanceof AdOpt && ((AdOpt) maker).canHandle(adObject)) {
                return maker;
            }
        }
        return makers[0];
    }

    @Override
    public View makeView(Context context, LayoutInflater inflater, @Nullable ViewGroup container, Object adObject) {
        return makerFor(adObject).makeView(context, inflater, container, adObject);
    }

    @Override
    public void setRefresh(Object adObject, @Nullable View adView, boolean refresh) {
        makerFor(adObject).setRefresh(adObject, adView, refresh);
    }

    @Override
    public boolean needAdBandage(Object adObject) {
        return makerFor(adObject).needAdBandage(adObject);
    }

    @Override
    public boolean needHorizontalMargin(Object adObject) {
        return makerFor(adObject).needHorizontalMargin(adObject);
    }
}
