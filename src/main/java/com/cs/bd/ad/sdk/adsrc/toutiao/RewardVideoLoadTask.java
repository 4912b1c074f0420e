package com.cs.bd.ad.sdk.adsrc.toutiao;

import com.cs.bd.ad.sdk.adsrc.AdSrcCfg;

/** The source that a Pangle Reward video ad came from; its listener reports to the request's listener. */
class RewardVideoLoadTask {
    final AdSrcCfg cfg;

    RewardVideoLoadTask(AdSrcCfg cfg) {
        this.cfg = cfg;
    }
}
