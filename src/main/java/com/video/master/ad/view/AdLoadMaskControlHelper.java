/*
 * Bridges a reward-ad request from the edit page to a loading dialog. showAdLoading shows a cached
 * reward ad at once; otherwise it sets rewardRequested, shows AdLoadingDialog and starts a load.
 * onRewardAdEvent, delivered on the main thread by the event bus, acts only on REWARD_INNER events
 * while rewardRequested is set. FAILED or LOADED clears the flag and dismisses the dialog, and
 * LOADED also shows the ad in the held view. The constructor registers with the activity lifecycle
 * and the bus, and ON_DESTROY drops the bus registration.
 */
package com.video.master.ad.view;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.video.adsdk.config.AdPosition;
import com.video.adsdk.engine.AdCore;
import com.video.adsdk.engine.AdEvent;
import com.video.adsdk.view.AdDelegateView;
import com.video.master.application.EventBusHelper;
import com.video.master.function.edit.GlobalRewardInnerAdManager;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 视频编辑页广告加载蒙层帮助类
 *
 */
public class AdLoadMaskControlHelper implements LifecycleEventObserver {
    /**
     * 弱引用
     */
    private final WeakReference<FragmentActivity> activityRef;
    /**
     * Held weakly like the activity; the reward ad is shown into this view, both from a cache hit
     * and after a LOADED event.
     */
    private final WeakReference<AdDelegateView> viewRef;
    /**
     * 是否处理奖励广告的加载结果
     */
    private boolean rewardRequested = false;

    public AdLoadMaskControlHelper(FragmentActivity activity, AdDelegateView view) {
        this.activityRef = new WeakReference<>(activity);
        this.viewRef = new WeakReference<>(view);
        // Observing the lifecycle is what lets onStateChanged unregister from the bus on
        // ON_DESTROY; without it the registration made on the next line would outlive the
        // activity.
        activity.getLifecycle().addObserver(this);
        EventBusHelper.register(this);
    }

    /**
     * 设置是否处理奖励广告的加载结果
     */
    public void setRewardRequested(boolean rewardRequested) {
        // ThemeRewardMask sets this true when its mask shows and false when it hides, so load
        // results are handled only while the mask is up.
        this.rewardRequested = rewardRequested;
    }

    public void showAdLoading() {
        FragmentActivity activity = activityRef.get();
        AdDelegateView view = viewRef.get();
        // If either host was collected, a HostDetachException is recorded for crash reporting and
        // nothing else happens: no dialog, no load.
        if (view == null || activity == null) {
            FirebaseCrashlytics.getInstance().recordException(new HostDetachException());
            return;
        }
        if (GlobalRewardInnerAdManager.INSTANCE.isRewardAdValid()) {
            GlobalRewardInnerAdManager.INSTANCE.showRewardAd(view);
        } else {
            rewardRequested = true;//没有缓存广告，正在加载奖励广告中
            // The dialog stays up until onRewardAdEvent sees FAILED or LOADED for REWARD_INNER;
            // other event types leave it open.
            AdLoadingDialog.Companion.show(activity.getSupportFragmentManager());
            GlobalRewardInnerAdManager.INSTANCE.loadRewardAdIfNeeded();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRewardAdEvent(AdEvent event) {
        // Events for every ad position arrive as AdEvent, so only the inner reward position is
        // handled here.
        if (event.getAdId() != AdPosition.REWARD_INNER) {
            return;
        }
        // Drops results nobody is waiting for, such as a load finishing after
        // setRewardRequested(false) or without a prior showAdLoading.
        if (!rewardRequested) {
            return;
        }
        if (event.getEventType() == AdCore.EventType.FAILED) {
            rewardRequested = false;
            FragmentActivity activity = activityRef.get();
            if (activity != null) {
                AdLoadingDialog.Companion.dismiss(activity.getSupportFragmentManager());
            }
        } else if (event.getEventType() == AdCore.EventType.LOADED) {
            // Cleared before showing, so a second LOADED event for the same request does not show
            // the ad again.
            rewardRequested = false;
            FragmentActivity activity = activityRef.get();
            if (activity != null) {
                AdLoadingDialog.Companion.dismiss(activity.getSupportFragmentManager());
            }
            AdDelegateView view = viewRef.get();
            if (view != null) {
                GlobalRewardInnerAdManager.INSTANCE.showRewardAd(view);
            }
        }
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        // Only ON_DESTROY matters; the lifecycle observer itself is not removed here.
        if (event == Lifecycle.Event.ON_DESTROY) {
            EventBusHelper.unregisterIfRegistered(this);
        }
    }
}
