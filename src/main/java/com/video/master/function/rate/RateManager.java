/*
 * Process-wide singleton: the holder class creates the single instance on the first getInstance
 * call. The constructor only reads the preferences, filterBeans returns its list unchanged, and
 * showRateGuide, setRated and reportRating have empty bodies.
 */
package com.video.master.function.rate;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.video.master.application.AppCore;
import com.video.master.image.filter.FilterBean;

import java.util.List;

@Deprecated
public class RateManager {

    private static class InstanceHolder {
        private static final RateManager instance = new RateManager();
    }

    public static final RateManager getInstance() {
        return InstanceHolder.instance;
    }

    private RateManager() {
        AppCore.getInstance().getPrefs();
    }

    public List<FilterBean> filterBeans(List<FilterBean> beans) {
        return beans;
    }

    public void showRateGuide(Activity hostAct, boolean highRating) {
    }

    public void setRated(boolean rated) {
    }

    @SuppressLint("CheckResult")
    public void reportRating(String grade) { }

}
