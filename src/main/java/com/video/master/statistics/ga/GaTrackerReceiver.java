/*
 * Reads the referrer extra from the broadcast and, when one is present, stores whether its parsed
 * identity equals one fixed value, then passes the raw referrer to GaInstallTracker and the buy
 * channel library. GaInstallTracker.init must have run, since the static calls here use its
 * instance.
 */
package com.video.master.statistics.ga;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cs.bd.buychannel.BuyChannelApi;
import com.video.master.application.AppCore;
import com.video.master.application.EventBusHelper;
import com.video.master.application.event.AppInitializedEvent;
import com.video.master.statistics.bean.ReferrerBean;
import com.video.master.utils.log.DebugLog;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Handles an install referrer broadcast. It parses the referrer, stores an identity flag once the
 * app is ready, and passes the referrer on for storage, install tracking and the buy channel.
 */
public class GaTrackerReceiver extends BroadcastReceiver {
    private void buildReferrerMap(String referrer) {
        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(referrer)) {
            map.put("GaReferrer", referrer);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            DebugLog.debug("GA", "GaTrackerReceiver: intent = " + intent.toString());
            String referral = intent.getStringExtra("referrer");
            DebugLog.debug("GA", "GaTrackerReceiver: referrer = " + referral);
            buildReferrerMap(referral);
            // A missing extra ends the work here after logging; an empty string still goes on.
            if (referral != null) {
                final ReferrerBean referrerBean = new ReferrerBean(referral);
                referrerBean.parse();
                final AppCore appCore = AppCore.getInstance();
                // When AppCore is absent or not ready, the identity flag is written on the first
                // initialization event instead; both paths store the same comparison.
                if (appCore == null || !appCore.isReady()) {
                    EventBusHelper.register(new Object() {
                        @Subscribe(threadMode = ThreadMode.MAIN)
                        public void onEvent(AppInitializedEvent event) {
                            EventBusHelper.unregisterIfRegistered(this);
                            appCore.getPrefs().putBoolean("key_is_fb_check_identity", referrerBean.getIdentity().equals("wbqchchjlxh"));
                        }
                    });
                } else {
                    appCore.getPrefs().putBoolean("key_is_fb_check_identity", referrerBean.getIdentity().equals("wbqchchjlxh"));
                }
                // These calls run at once whether or not the app is ready; GaInstallTracker puts
                // off its own work until initialization.
                GaInstallTracker.setReferrer(referral);
                BuyChannelApi.setReferrer(context, referral);
                DebugLog.debug("GA", "buyUserChannel: " + referrerBean.getChannel());
                // Clears and sets the tracked flag, either at once or after the app initializes.
                GaInstallTracker.reportInstall();
            }
        }
    }
}
