// Stand-in for Google Mobile Ads (an ad service, not rebuilt): loads answer "no ad" as a failed network load would, unless a test serves an ad.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
