// Stand-in for the MoPub SDK (an ad service, not rebuilt): the types that the info-flow ad code names; no load hands one out.
package com.mopub.mobileads;

import android.content.Context;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {
    public MoPubView(Context context) {
        super(context);
    }

    public int getAdHeight() {
        return getHeight();
    }

    /** No ad is loaded into the view, so there is nothing to refresh. */
    public void setAutorefreshEnabled(boolean enabled) {
    }

    public void destroy() {
        removeAllViews();
    }
}
