/*
 * A lazily created singleton that passes each activity's resume and pause on to
 * ActivityStateManager.
 */
package com.video.master.hideapplogo;

/**
 * 记录app的Activity是否在前台：每个Activity的onResume/onPause都报到这里
 */
public class HideAppLogoManager {
    private static HideAppLogoManager instance;

    private HideAppLogoManager() {
    }

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized HideAppLogoManager getInstance() {
        if (instance == null) {
            instance = new HideAppLogoManager();
        }
        return instance;
    }

    /**
     * Calls should pair with onActivityPause.
     */
    public void onActivityResume() {
        ActivityStateManager.getInstance().enterActivity();
    }

    public void onActivityPause() {
        ActivityStateManager.getInstance().exitActivity();
    }
}
