/*
 * Static helpers that post reward outcomes on the event bus and hold one pending unlock callback.
 * RewardState says whether a reward was granted and whether it came from a user-watched ad
 * (postRewardEvent, fromUser true) or from a theme reset (notifyThemeChanged, fromUser false,
 * rewarded false). The callback given to setOppCallback is notified once by finishOpp and then
 * cleared.
 */
package com.video.master.ad.view;

import android.content.Context;

import com.video.adsdk.config.AdPosition;
import com.video.master.application.EventBusHelper;
import com.video.master.config.TextHolder;
import com.video.master.reward.RewardAdStat;
import com.video.master.subscribe.data.SubscribeEntrance;
import com.video.master.subscribe.opp.OppCallbackHolder;
import com.video.master.subscribe.opp.OppEntrance;
import com.video.master.subscribe.ui.UnlockPremiumChooseActivity;

public class AdRewardHelper {
    /**
     * Static, so one pending callback is shared app-wide; a later setOppCallback replaces an
     * earlier one that was never finished.
     */
    private static OppCallbackHolder oppCallback;

    /**
     * Event payload; rewarded starts false and is set only through setRewarded or direct field
     * access.
     */
    public static class RewardState {

        public RewardState(boolean fromUser) {
            this.fromUser = fromUser;
        }
        public boolean rewarded;

        public void setRewarded(boolean rewarded) {
            this.rewarded = rewarded;
        }

        public boolean fromUser;
    }

    /**
     * 发送奖励状态事件，必要时先发送 none_theme 事件
     */
    public static void notifyThemeChanged(boolean forPaster) {
        // For a paster, only the RewardState is posted; otherwise the none_theme text event is
        // posted before it.
        if (!forPaster) {
            EventBusHelper.postEvent(TextHolder.of("none_theme"));
        }
        EventBusHelper.postEvent(new RewardState(false));
    }

    public static void finishOpp() {
        if (oppCallback != null) {
            oppCallback.notifySuccess(OppEntrance.UNLOCK_WITH_AD);
            // Nulled after notifying, so a repeated finishOpp call does nothing.
            oppCallback = null;
        }
    }

    public static void setOppCallback(OppCallbackHolder callback) {
        AdRewardHelper.oppCallback = callback;
    }

    public static void postRewardEvent(boolean isSuccess) {
        RewardState rewardState = new RewardState(true);
        rewardState.setRewarded(isSuccess);
        EventBusHelper.postEvent(rewardState);
        // Only a granted reward is reported to the stats; a failed one is posted but not reported.
        if (isSuccess) {
            RewardAdStat.INSTANCE.reportMotivateInvited(AdPosition.REWARD_INNER);
        }
    }

    public static void openUnlockPage(Context context) {
        UnlockPremiumChooseActivity.Companion.start(context, SubscribeEntrance.VIDEO_WATER_MARK);
    }
}
