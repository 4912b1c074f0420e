/*
 * A full-screen host that renders a pending own splash ad and relays its events. The ad and the
 * outside listener are handed over through static fields that onCreate reads. The activity renders
 * the ad into a match-parent FrameLayout, forwards load-failure, shown, clicked and closed events
 * to the listener, and finishes itself on failure or close.
 */
package com.video.master.ad.own.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.video.master.ad.own.listener.AdEventListener;

public class OwnAdActivity extends FragmentActivity {

    @SuppressLint("StaticFieldLeak")
    public static MediaOwnSplashAd pendingAd;
    public static AdEventListener adListener;

    private FrameLayout container;

    /**
     * Back is swallowed, so the ad can only be left through its close or failure events.
     */
    @Override
    public void onBackPressed() {
        // can not back
    }

    @Override
    public void finish() {
        super.finish();
        adListener = null;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = new FrameLayout(this);
        container.setLayoutParams(new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(container);

        // A missing ad, or one already rendered, is reported as a load failure and the activity
        // closes at once.
        if (pendingAd != null && !pendingAd.getAdRenderSuccess()) {
            pendingAd.render(container, new AdEventListener() {
                @Override
                public void onAdLoadFailed() {
                    if (adListener != null) {
                        adListener.onAdLoadFailed();
                    }
                    OwnAdActivity.this.finish();
                }

                @Override
                public void onAdShown() {
                    if (adListener != null) {
                        adListener.onAdShown();
                    }
                }

                @Override
                public void onAdClicked() {
                    if (adListener != null) {
                        adListener.onAdClicked();
                    }
                }

                @Override
                public void onAdClosed() {
                    if (adListener != null) {
                        adListener.onAdClosed();
                    }
                    OwnAdActivity.this.finish();
                }
            });
            pendingAd = null;
        } else {
            pendingAd = null;
            if (adListener != null) {
                adListener.onAdLoadFailed();
            }
            finish();
        }
    }
}
