/*
 * Keeps a single process-wide counter that goes up each time enterActivity is called and down with
 * exitActivity, logging the new value each time. Callers are expected to pair the calls; the count
 * itself is never read back here.
 */
package com.video.master.hideapplogo;

import com.video.master.utils.log.DebugLog;

/**
 * 管理当前app的Activity的状态.
 */
public class ActivityStateManager {
    private static ActivityStateManager instance;

    private int activityCount;

    private ActivityStateManager() {

    }

    /**
     * Created lazily on the first call and reused after that.
     */
    public static ActivityStateManager getInstance() {
        if (instance == null) {
            instance = new ActivityStateManager();
        }
        return instance;
    }

    /**
     * 标记进入一个Activity
     */
    public void enterActivity() {
        this.activityCount++;
        DebugLog.d("ActivityStateManager", "enterActivity  =  " + activityCount);
    }

    /**
     * 标记退出一个Activity
     */
    public void exitActivity() {
        this.activityCount--;
        DebugLog.d("ActivityStateManager", "exitActivity  =  " + activityCount);
    }
}
