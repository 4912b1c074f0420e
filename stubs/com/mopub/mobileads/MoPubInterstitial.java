// Stand-in for the MoPub SDK (an ad service, not rebuilt): the types that the info-flow ad code names; no load hands one out.
package com.mopub.mobileads;

public class MoPubInterstitial {
    /** Shows only a ready ad; the stand-in hands none out, so there is nothing to show. */
    public boolean show() {
        return false;
    }

    /** Nothing was loaded, so nothing is held to release. */
    public void destroy() {
    }
}
