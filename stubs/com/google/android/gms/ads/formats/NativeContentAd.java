// Stand-in for Google Mobile Ads (an ad service, not rebuilt): the older ad types that the info-flow ad code names; no load hands one out.
package com.google.android.gms.ads.formats;

public abstract class NativeContentAd {
    public abstract void destroy();
}
