/*
 * Loads a GDT rewarded video ad. It tries the constructor without appId, then the one with it,
 * then sets the wrapper's delegate and calls loadAD. This loader does no Activity check and passes
 * the raw context from the SDK params. The wrapper latches the load event so a delegate set after
 * the SDK reports still receives onADLoad.
 */
package com.cs.bd.ad.sdk.adsrc.gdt;

import com.cs.bd.ad.sdk.adsrc.AdLoader;
import com.cs.bd.ad.sdk.adsrc.AdSrcCfg;
import com.cs.bd.ad.sdk.adsrc.IAdLoadListener;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;

public class GdtRewardVideoLoader implements AdLoader {
    @Override
    public void load(AdSrcCfg cfg, IAdLoadListener listener) {
        String appId = cfg.getAppId();
        String placementId = cfg.getPlacementId();
        RewardVideoAdListenerWrapper wrapper = new RewardVideoAdListenerWrapper();
        RewardVideoAD rewardVideoAD = null;
        try {
            // 不带 appId 的构造方法失败时，回退到带 appId 的构造方法
            rewardVideoAD = new RewardVideoAD(cfg.getAdSdkParams().mContext, placementId, wrapper);
        } catch (Throwable e) {
            rewardVideoAD = new RewardVideoAD(cfg.getAdSdkParams().mContext, appId, placementId, wrapper);
        }
        wrapper.setDelegate(new RewardVideoADListener() {
        });
        rewardVideoAD.loadAD();
    }

    static class RewardVideoAdListenerWrapper implements RewardVideoADListener {
        private RewardVideoADListener delegate;
        private boolean received;

        void setDelegate(RewardVideoADListener listener) {
            this.delegate = listener;
            if (received) {
                dispatchReceive();
            }
        }

        /**
         * Marks the load as seen, then forwards onADLoad only if a delegate is present. Otherwise
         * setDelegate replays it when the delegate arrives.
         */
        public void dispatchReceive() {
            received = true;
            RewardVideoADListener target = delegate;
            if (target != null) {
                target.onADLoad();
            }
        }
    }
}
