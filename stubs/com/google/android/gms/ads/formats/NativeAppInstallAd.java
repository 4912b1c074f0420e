// Stand-in for Google Mobile Ads (an ad service, not rebuilt): the older ad types that the info-flow ad code names; no load hands one out.
package com.google.android.gms.ads.formats;

public abstract class NativeAppInstallAd {
    public abstract void destroy();
}
