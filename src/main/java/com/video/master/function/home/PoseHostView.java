package com.video.master.function.home;

import android.content.Context;

import com.library.gppay.bean.PurchaseState;

/**
 * Callbacks the pose camera screen's host provides. SelfPoseActivity implements it.
 */
public interface PoseHostView {
    void onPoseReady();

    void onPoseProgress(float ratio);

    PurchaseState getPurchaseState();

    Context getContext();

    /** Brings back the controls that were hidden while a panel over the camera was open. */
    void showBottomLayout();
}
