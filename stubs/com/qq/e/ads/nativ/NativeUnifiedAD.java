// Stand-in for the GDT ad SDK (an ad service, not rebuilt): a load answers "no ad" (error 5004), as a failed network load would.
package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.comm.util.NoAd;

public class NativeUnifiedAD {
    private final NativeADUnifiedListener listener;

    public NativeUnifiedAD(Context context, String appId, String placementId, NativeADUnifiedListener listener) {
        this.listener = listener;
    }

    public void loadData(int count) {
        NoAd.report(listener::onNoAD);
    }
}
