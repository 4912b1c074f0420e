// Stand-in for Google Mobile Ads (an ad service, not rebuilt): the older ad types that the info-flow ad code names; no load hands one out.
package com.google.android.gms.ads;

/** The older interstitial (before the interstitial package); shown in AdActivity. */
public class InterstitialAd {
    private AdListener adListener;

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void show() {
        if (adListener != null) {
            adListener.onAdOpened();
            adListener.onAdClosed();
        }
    }
}
