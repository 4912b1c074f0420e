package com.cs.bd.ad.sdk.adsrc.toutiao;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.cs.bd.ad.sdk.adsrc.AdLoader;
import com.cs.bd.ad.sdk.adsrc.AdSrcCfg;
import com.cs.bd.ad.sdk.adsrc.IAdLoadListener;

/**
 * Pangle source adapter: the slot carries the source's placement id; each kind of ad loads it in
 * startLoad.
 */
public abstract class TTLoader implements AdLoader {

    @Override
    public void load(AdSrcCfg cfg, IAdLoadListener listener) {
        AdSlot.Builder builder = new AdSlot.Builder().setCodeId(cfg.getPlacementId());
        startLoad(builder, cfg, listener);
    }

    protected abstract void startLoad(AdSlot.Builder builder, AdSrcCfg cfg, IAdLoadListener listener);
}
