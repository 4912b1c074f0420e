package com.video.master.function.home;

import android.view.View;

/** The home screen's own cards: the VIP card, the "new" (coming soon) card, and a refresh. */
public interface HomeNavigator {
    void onNewLayoutClick(View v);

    void onVipLayoutClick(View v);

    void onHomeRefresh();
}
