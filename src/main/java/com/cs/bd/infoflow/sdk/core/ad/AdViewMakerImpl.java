/*
 * Default AdViewMaker answers: every ad object asks for the ad bandage and a horizontal margin.
 */
package com.cs.bd.infoflow.sdk.core.ad;

public abstract class AdViewMakerImpl implements AdViewMaker {
    @Override
    public boolean needAdBandage(Object adObject) {
        return true;
    }

    @Override
    public boolean needHorizontalMargin(Object adObject) {
        return true;
    }
}
