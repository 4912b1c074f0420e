// Stand-in for Google Mobile Ads (an ad service, not rebuilt): the older ad types that the info-flow ad code names; no load hands one out.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeContentAdView extends FrameLayout {
    public NativeContentAdView(Context context) {
        super(context);
    }
}
