// Stand-in for Google Mobile Ads (an ad service, not rebuilt): loads answer "no ad" as a failed network load would, unless a test serves an ad.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        if (listener != null) {
            listener.onInitializationComplete(new InitializationStatus(Collections.<String, Object>emptyMap()));
        }
    }
}
