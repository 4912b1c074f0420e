/*
 * Holds an activity and its top_ad_layout view, looked up once in the constructor, so the content
 * view must already be set.
 */
package com.video.master.ad.view;

import android.app.Activity;
import android.view.View;

import com.video.master.R;

public class TopAdHolder {
    private Activity activity;
    private View topAdLayout;

    public TopAdHolder(Activity activity) {
        this.activity = activity;
        this.topAdLayout = activity.findViewById(R.id.top_ad_layout);
    }
}
