/*
 * Holds seven integer ad settings for one module as an A/B test item, each stored and returned
 * unchanged by a plain setter and getter pair. No setter checks its range, so negative or zero
 * values are kept exactly as given. The class implements Serializable, so an instance can be
 * written out and restored whole through standard Java serialization.
 */
package com.video.master.remote.abtest.bean;

import com.video.master.abtest.config.AbTestItem;

import java.io.Serializable;

public class ChannalCfgBean extends AbTestItem implements Serializable {

    /**
     * Every field is a primitive int, so a value that was never set reads as 0, never null.
     */
    private int adModuleId;
    private int showTotalTimesOneDay;
    private int state01Times;
    private int state02Times;
    private int state03Times;
    private int showProtectTime;
    private int adCacheTime;

    public int getAdCacheTime() {
        return adCacheTime;
    }

    public int getAdModuleId() {
        return adModuleId;
    }

    public int getShowProtectTime() {
        return showProtectTime;
    }

    public int getShowTotalTimesOneDay() {
        return showTotalTimesOneDay;
    }

    public int getState01Times() {
        return state01Times;
    }

    public int getState02Times() {
        return state02Times;
    }

    public int getState03Times() {
        return state03Times;
    }

    public void setAdCacheTime(int adCacheTime) {
        this.adCacheTime = adCacheTime;
    }

    public void setAdModuleId( int adModuleId ) {
        this.adModuleId = adModuleId;
    }

    public void setShowProtectTime( int showProtectTime ) {
        this.showProtectTime = showProtectTime;
    }

    public void setShowTotalTimesOneDay( int showTotalTimesOneDay ) {
        this.showTotalTimesOneDay = showTotalTimesOneDay;
    }

    public void setState01Times( int state01Times ) {
        this.state01Times = state01Times;
    }

    public void setState02Times( int state02Times ) {
        this.state02Times = state02Times;
    }

    public void setState03Times( int state03Times ) {
        this.state03Times = state03Times;
    }

    @Override
    public String toString() {
        // Each value is labelled with an m-prefixed name such as mAdModuleId, in field declaration
        // order, so log searches must use these labels rather than the field names.
        return "RecommendCfgBean{" +
                "mAdModuleId=" + adModuleId +
                ", mShowTotalTimesOneDay=" + showTotalTimesOneDay +
                ", mState01Times=" + state01Times +
                ", mState02Times=" + state02Times +
                ", mState03Times=" + state03Times +
                ", mShowProtectTime=" + showProtectTime +
                ", mAdCacheTime=" + adCacheTime +
                '}';
    }
}
