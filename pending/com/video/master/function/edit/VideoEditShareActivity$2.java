package com.video.master.function.edit;

import android.view.View;

import com.video.master.ad.manager.AdManager;
import com.video.master.utils.log.Logger;

/**
 * Load listener set by loadAd; it is cleared in onDestroy.
 */
class VideoEditShareActivity$2 implements AdManager.AdListener {
    final/* synthetic */ VideoEditShareActivity this$0;
    
    VideoEditShareActivity$2(final VideoEditShareActivity this$0) {
        this.this$0 = this$0;
    }
    
    @Override
    public void onAdLoaded() {
        Logger.info("VideoEditShareActivity", "\u5e7f\u544a\u52a0\u8f7d\u6210\u529f");
        // Rechecks the preference, which may have changed while the load was running.
        if (!this.this$0.isAdEnabled()) {
            return;
        }
        this.this$0.ads = this.this$0.adManager.getAds();
        this.this$0.showAd();
    }
    
    @Override
    public void onAdFailed() {
        Logger.info("VideoEditShareActivity", "\u5e7f\u544a\u52a0\u8f7d\u5931\u8d25");
        // Hides an ad view only if one was already inflated.
        if (this.this$0.adView != null) {
            this.this$0.adView.setVisibility(View.GONE);
        }
    }
}
