// Stand-in for Facebook Audience Network (an ad service, not rebuilt): the types that the info-flow ad code names; no load hands one out.
package com.facebook.ads;

public class NativeAd {
    /** Nothing was loaded, so nothing is held to release. */
    public void destroy() {
    }
}
