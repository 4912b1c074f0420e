// Stand-in for AppLovin MAX (an ad service, not rebuilt): loads answer "no ad" as a failed network load would, unless a test serves one.
package com.applovin.mediation;

public interface MaxRewardedAdListener extends MaxAdListener {
    void onRewardedVideoStarted(MaxAd ad);

    void onRewardedVideoCompleted(MaxAd ad);

    void onUserRewarded(MaxAd ad, MaxReward reward);
}
