package com.cs.bd.ad.sdk.adsrc.toutiao;

import com.cs.bd.ad.sdk.adsrc.AdSrcCfg;

/** The source that a Pangle Interstitial video ad came from; its listener reports to the request's listener. */
class InterstitialVideoLoadTask {
    final AdSrcCfg cfg;

    InterstitialVideoLoadTask(AdSrcCfg cfg) {
        this.cfg = cfg;
    }
}
